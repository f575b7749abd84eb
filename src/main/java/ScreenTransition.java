/**
 * A horizontal slide from one screen to the next, lasting a number of milliseconds.
 */
public class ScreenTransition implements Animatable
{
    private final int duration;
    /**
     * -1 until start is called; isRunning is false before then.
     */
    private long startTime = -1;
    private ScreenBase from;
    private ScreenBase to;

    public ScreenTransition(int duration)
    {
        this.duration = duration;
    }

    //a new slide of the same duration, or of none when the screen is to show at once
    public ScreenTransition copy(boolean shownow)
    {
        // With shownow true the duration is 0, so the switch paints its end state on the first
        // pass.
        return new ScreenTransition(shownow ? 0 : duration);
    }

    void setScreens(ScreenBase from, ScreenBase to)
    {
        this.from = from;
        this.to = to;
    }

    ScreenBase getFrom()
    {
        return from;
    }

    ScreenBase getTo()
    {
        return to;
    }

    void start()
    {
        startTime = System.currentTimeMillis();
    }

    public boolean isRunning()
    {
        // A 0 duration is never running, so the device drops the transition after one paint.
        return startTime >= 0 && System.currentTimeMillis() - startTime < duration;
    }

    //from slides out to the left as to comes in from the right
    public void paint(OffsetPainter painter)
    {
        int width = ScreenManager.getInstance().getCanvasWidth();
        long passed = System.currentTimeMillis() - startTime;
        // With width 240, duration 300 and 150 ms gone, shift is 120: from is drawn at -120 and to
        // at 120. At or past the end, to sits at 0, which also avoids dividing by a 0 duration.
        int shift = passed >= duration ? width : (int) (width * passed / duration);
        // a screen not shown yet has no size and fills no background of its own
        ScreenManager.getInstance().getScreenPort().releaseBackground();
        if(from != null)
        {
            painter.paint(from, -shift);
        }
        painter.paint(to, width - shift);
    }

    void dispose()
    {
        // Drops both screens, so the finished transition holds neither.
        from = null;
        to = null;
    }
}
