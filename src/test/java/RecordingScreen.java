/*
 * A screen that logs each hook as a short string in calls for the tests to search, and that throws
 * on FAIL_KEY to test error handling. The static helpers read the device's current screen, show a
 * new screen and wait until it has painted, poll a condition, and let the event loop catch up.
 */
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import java.util.function.BooleanSupplier;

/**
 * A screen that records the calls that reach it; a key press of FAIL_KEY throws. Also the waits
 * that the tests share.
 */
public class RecordingScreen extends ScreenBase
{
    static final int FAIL_KEY = 999;
    /**
     * Vector is synchronized, so the event thread can add while the test thread reads.
     */
    final Vector calls = new Vector();

    public void keyPressed(int keyCode)
    {
        calls.add("pressed " + keyCode);
        if(keyCode == FAIL_KEY)
        {
            throw new IllegalStateException("handler failed");
        }
    }

    public void keyReleased(int keyCode)
    {
        calls.add("released " + keyCode);
    }

    public void keyRepeated(int keyCode)
    {
        calls.add("repeated " + keyCode);
    }

    public void pointerPressed(int x, int y)
    {
        calls.add("pointer " + x + "," + y);
    }

    public void sizeChanged(int w, int h)
    {
        calls.add("size " + w + "x" + h);
        // Passes on so width, height, the repaint flag and layout still happen; layout adds its
        // own entry after this one.
        super.sizeChanged(w, h);
    }

    public void onHide()
    {
        calls.add("hide");
    }

    public void deactivate()
    {
        calls.add("deactivate");
    }

    public void detach()
    {
        calls.add("detach");
        super.detach();
    }

    public void layout()
    {
        calls.add("layout");
    }

    public void paint(OffsetPainter painter)
    {
        super.paint(painter);
        calls.add("paint");
    }

    static ScreenBase current()
    {
        return ScreenManager.getInstance().getScreenPort().getCurrent();
    }

    //shows the screen from the test thread and waits until it is painted
    static RecordingScreen show()
    {
        RecordingScreen screen = new RecordingScreen();
        ScreenManager.getInstance().setCurrent(screen, false);
        waitFor(() -> current() == screen && screen.calls.contains("paint"));
        return screen;
    }

    static void waitFor(BooleanSupplier condition)
    {
        // Polls every 10 ms and fails with "timed out" after about 5 seconds.
        long end = System.currentTimeMillis() + 5000;
        while(!condition.getAsBoolean())
        {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try
            {
                Thread.sleep(10);
            } catch(InterruptedException e)
            {
                throw new RuntimeException(e);
            }
        }
    }

    //two rounds of the event loop: what was queued before has been handled
    static void settle()
    {
        ScreenManager.getInstance().callAndWait(() -> { });
        // The second empty call also waits behind anything the first round queued.
        ScreenManager.getInstance().callAndWait(() -> { });
    }
}
