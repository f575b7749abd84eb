/*
 * Builds two Demo screens linked to each other through other: one lists the rows of a parsed
 * table, the other holds an editable Text. main sets up the manager on a frame, fills and links
 * the screens, gives each a 300 ms exit slide and shows the list. keyPressed switches screens,
 * raises an alert or opens the editor. paint draws the rows, the text and a key hint over the base
 * background.
 */
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Example: one screen lists the rows of the table file named on the command line, the other
 * shows a text. F1 slides to the other screen, Enter edits the text, F2 shows an alert.
 */
public class Demo extends ScreenBase
{
    private Vector lines = new Vector();
    /**
     * Set only on the edit screen; where it is null, Enter does nothing and no text lines are
     * drawn.
     */
    private Text text;
    private Demo other;

    public void keyPressed(int keyCode)
    {
        if(keyCode == leftSoftKey)
        {
            ScreenManager.getInstance().setCurrent(other, false);
        } else if(keyCode == rightSoftKey)
        {
            PopupScreen.showAlert("Demo", "An alert over the screen. Enter, Escape or a click closes it.",
                    "OK", "Cancel");
        } else if(keyCode == selectKey && text != null)
        {
            // Edits at most 40 characters, starting from the current string; the result comes back
            // through ScreenManager.setText.
            ScreenManager.getInstance().showText(text, 0, 40, text.getString());
        }
    }

    public void paint(OffsetPainter painter)
    {
        super.paint(painter);
        Graphics g = painter.getGraphics();
        g.setColor(new Color(ScreenManager.getInstance().getSystemColor(1)));
        int y = 20;
        for(int i = 0; i < lines.size(); i++)
        {
            g.drawString((String) lines.elementAt(i), 8, y);
            // Rows sit 18 pixels apart from y 20: with three rows the text lands at 74 and the
            // Enter hint at 92.
            y += 18;
        }
        if(text != null)
        {
            g.drawString("Text: " + text.getString(), 8, y);
            g.drawString("Enter: edit the text", 8, y + 18);
        }
        g.drawString("F1: other screen   F2: alert", 8, getHeight() - 10);
    }

    public static void main(String[] args)
    {
        Frame frame = new Frame("Demo");
        frame.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                System.exit(0);
            }
        });
        ScreenManager.initialize(frame);
        frame.pack();
        frame.setVisible(true);

        TableParser parser = new TableParser(args[0]);
        Hashtable table = parser.parse();
        Demo rows = new Demo();
        for(int i = 0; i < parser.rows.size(); i++)
        {
            Object key = parser.rows.elementAt(i);
            rows.lines.addElement(key + ": " + table.get(key));
        }
        Demo edit = new Demo();
        edit.text = new Text(edit);
        edit.text.setString("hello");
        // Each screen points at the other, so F1 keeps flipping between the two.
        rows.other = edit;
        edit.other = rows;
        rows.setExitTransition(new ScreenTransition(300));
        edit.setExitTransition(new ScreenTransition(300));
        ScreenManager.getInstance().setCurrent(rows, false);
    }
}
