/*
 * Gives screens no-op input and life-cycle hooks, a size and a repaint flag. invalidate(true)
 * raises the flag, paint clears it after filling the background, and isRunning reports it, so the
 * device keeps a screen scheduled as an item until it has drawn. Key codes are statics shared by
 * all screens. parent and the enter and exit transitions are plain holders that other code reads.
 */
import java.awt.Color;
import java.awt.Graphics;

/**
 * A screen that ScreenManager shows. Subclasses override the hooks and draw after super.paint.
 */
public class ScreenBase implements Animatable
{
    //key codes of the device, set by ScreenManager.initialize
    public static int leftSoftKey;
    /**
     * With leftSoftKey above, these are F1, F2, the context-menu key, Backspace, Enter and Escape
     * on the AWT device, in declaration order.
     */
    public static int rightSoftKey;
    public static int rightSoftKeyAlt;
    public static int clearKey;
    public static int selectKey;
    public static int backKey;

    //the screen beneath, set by popups
    protected ScreenBase parent;
    private int width;
    private int height;
    private boolean attached;
    private boolean repaintPending;
    private ScreenTransition enterTransition;
    private ScreenTransition exitTransition;

    public void pointerPressed(int x, int y)
    {
    }

    public void pointerReleased(int x, int y)
    {
    }

    public void pointerDragged(int x, int y)
    {
    }

    //multi-pointer forms hand the first pair on
    public void pointersPressed(int[] x, int[] y)
    {
        // Only the first pointer is used; empty arrays throw ArrayIndexOutOfBoundsException.
        pointerPressed(x[0], y[0]);
    }

    public void pointersReleased(int[] x, int[] y)
    {
        pointerReleased(x[0], y[0]);
    }

    public void keyPressed(int keyCode)
    {
    }

    public void keyReleased(int keyCode)
    {
    }

    public void keyRepeated(int keyCode)
    {
    }

    public void tick()
    {
    }

    public void onHide()
    {
    }

    public void deactivate()
    {
    }

    public void layout()
    {
    }

    public void sizeChanged(int w, int h)
    {
        width = w;
        height = h;
        // Flags a repaint before layout runs, so the next paint shows the new layout.
        invalidate(true);
        layout();
    }

    public void attach()
    {
        attached = true;
    }

    public void detach()
    {
        attached = false;
    }

    public boolean isAttached()
    {
        return attached;
    }

    public void setVisible(boolean visible)
    {
    }

    public void setSize(Size size)
    {
        // Unlike sizeChanged, this neither flags a repaint nor calls layout.
        width = size.width;
        height = size.height;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    public void invalidate(boolean repaint)
    {
        if(repaint)
        {
            // false leaves the flag as it is; only paint clears it.
            repaintPending = true;
        }
    }

    public boolean isRepaintPending()
    {
        return repaintPending;
    }

    //fills the screen with the background colour; subclasses draw after it
    public void paint(OffsetPainter painter)
    {
        Graphics g = painter.getGraphics();
        g.setColor(new Color(ScreenManager.getInstance().getSystemColor(0)));
        g.fillRect(0, 0, width, height);
        // Cleared after drawing, so a screen with a raised flag is painted once per request.
        repaintPending = false;
    }

    //a screen runs while its repaint is pending
    public boolean isRunning()
    {
        return repaintPending;
    }

    public ScreenBase getParent()
    {
        return parent;
    }

    public ScreenTransition getEnterTransition()
    {
        return enterTransition;
    }

    public ScreenTransition getExitTransition()
    {
        return exitTransition;
    }

    public void setEnterTransition(ScreenTransition transition)
    {
        enterTransition = transition;
    }

    public void setExitTransition(ScreenTransition transition)
    {
        exitTransition = transition;
    }
}
