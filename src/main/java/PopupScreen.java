/*
 * Draws a titled box over its parent screen and closes on the first answer. showAlert builds a
 * transient popup whose parent is the screen visible at that moment and makes it current. layout
 * centres a box four fifths wide and half high. Any confirm, soft or back key, or a pointer press,
 * calls answer, which marks the popup closing and makes the parent current again. paint redraws
 * the parent first, then the box with its title bar, the wrapped text and the labels.
 */
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.StringTokenizer;

/**
 * A box shown over the screen beneath it. An alert is transient: once answered it shows its
 * parent again.
 */
public class PopupScreen extends ScreenBase
{
    final String title;
    final String text;
    final String okLabel;
    final String cancelLabel;
    private boolean transientPopup;
    private boolean closing;
    private int boxX;
    private int boxY;
    private int boxWidth;
    private int boxHeight;

    PopupScreen(String title, String text, String okLabel, String cancelLabel)
    {
        this.title = title;
        this.text = text;
        this.okLabel = okLabel;
        this.cancelLabel = cancelLabel;
    }

    //shows an alert over the visible screen, from any thread
    public static void showAlert(String title, String text, String okLabel, String cancelLabel)
    {
        PopupScreen alert = new PopupScreen(title, text, okLabel, cancelLabel);
        alert.parent = ScreenManager.getInstance().getVisibleScreen();
        alert.transientPopup = true;
        ScreenManager.getInstance().setCurrent(alert, false);
    }

    public boolean isTransient()
    {
        return transientPopup;
    }

    //true once answered
    public boolean isClosing()
    {
        return closing;
    }

    public void layout()
    {
        boxWidth = getWidth() * 4 / 5;
        boxHeight = getHeight() / 2;
        boxX = (getWidth() - boxWidth) / 2;
        // On a 240 by 320 screen this gives a 192 by 160 box at 24, 80.
        boxY = (getHeight() - boxHeight) / 2;
    }

    public void keyPressed(int keyCode)
    {
        if(keyCode == selectKey || keyCode == leftSoftKey || keyCode == rightSoftKey
                || keyCode == rightSoftKeyAlt || keyCode == backKey)
        {
            // Every one of these keys answers the same way; other keys are ignored.
            answer();
        }
    }

    public void pointerPressed(int x, int y)
    {
        answer();
    }

    private void answer()
    {
        closing = true;
        // Without a parent the popup only marks itself closing and stays current.
        if(parent != null)
        {
            ScreenManager.getInstance().setCurrent(parent, false);
        }
    }

    public void paint(OffsetPainter painter)
    {
        super.paint(painter);
        if(parent != null)
        {
            // Redrawing the parent each time keeps it visible around the box; it also clears the
            // parent's pending repaint.
            parent.paint(painter);
        }
        Graphics g = painter.getGraphics();
        ScreenManager manager = ScreenManager.getInstance();
        FontMetrics metrics = g.getFontMetrics();
        int lineHeight = metrics.getHeight();
        g.setColor(new Color(manager.getSystemColor(0)));
        g.fillRect(boxX, boxY, boxWidth, boxHeight);
        g.setColor(new Color(manager.getSystemColor(2)));
        g.fillRect(boxX, boxY, boxWidth, lineHeight + 4);
        g.setColor(new Color(manager.getSystemColor(4)));
        g.drawRect(boxX, boxY, boxWidth, boxHeight);
        g.setColor(new Color(manager.getSystemColor(3)));
        g.drawString(title, boxX + 4, boxY + 2 + metrics.getAscent());
        g.setColor(new Color(manager.getSystemColor(1)));
        // the text is wrapped at spaces to the width of the box
        int y = boxY + 4 + lineHeight + metrics.getAscent();
        String line = "";
        StringTokenizer words = new StringTokenizer(text, " ");
        while(words.hasMoreTokens())
        {
            String word = words.nextToken();
            String longer = line.length() == 0 ? word : line + " " + word;
            // A word joins the line while the line still fits the box less 4 pixels of margin on
            // each side. The first word of a line always stays, even if it is wider than the box,
            // and runs of spaces yield no empty words.
            if(line.length() > 0 && metrics.stringWidth(longer) > boxWidth - 8)
            {
                g.drawString(line, boxX + 4, y);
                y += lineHeight;
                line = word;
            } else
            {
                line = longer;
            }
        }
        g.drawString(line, boxX + 4, y);
        int labelY = boxY + boxHeight - 4 - metrics.getDescent();
        g.drawString(okLabel, boxX + 4, labelY);
        if(cancelLabel != null)
        {
            // Right-aligned, 4 pixels from the box's right edge; with no cancel label only OK is
            // drawn.
            g.drawString(cancelLabel, boxX + boxWidth - 4 - metrics.stringWidth(cancelLabel), labelY);
        }
    }
}
