/*
 * Drives the manager from the JUnit thread against one device, made once in start. The tests queue
 * work with callSerially and callAndWait, feed key and pointer events as the device would, and
 * wait through RecordingScreen's helpers for the event thread to act. They check key setup,
 * callback order, that two threads waiting at once don't stall the loop, event delivery and key
 * repeat, error reporting, and the device's size and memory figures.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Panel;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class DeviceTest
{
    static ScreenManager manager = ScreenManager.getInstance();

    @BeforeClass
    public static void start()
    {
        ScreenManager.initialize(new Panel());
    }

    @Test
    public void initializeSetsKeysOnceAndCallbacksRunInOrderOnEventThread()
    {
        GraphicsDevice device = manager.getScreenPort();
        ScreenManager.initialize(new Panel());
        // A second initialize keeps the device it made first.
        assertSame(device, manager.getScreenPort());
        assertEquals(KeyEvent.VK_F1, ScreenBase.leftSoftKey);
        assertEquals(KeyEvent.VK_F2, ScreenBase.rightSoftKey);
        assertEquals(KeyEvent.VK_CONTEXT_MENU, ScreenBase.rightSoftKeyAlt);
        assertEquals(KeyEvent.VK_BACK_SPACE, ScreenBase.clearKey);
        assertEquals(KeyEvent.VK_ENTER, ScreenBase.selectKey);
        assertEquals(KeyEvent.VK_ESCAPE, ScreenBase.backKey);

        Vector order = new Vector();
        manager.callSerially(() -> order.add("first " + manager.isEventThread()));
        manager.callSerially(() -> order.add("second"));
        manager.callAndWait(() -> order.add("waited"));
        // callAndWait returns only after the two earlier callbacks have run, and the first of them
        // ran on the event thread.
        assertEquals(Arrays.asList("first true", "second", "waited"), order);
        assertFalse(manager.isEventThread());

        // on the event thread callAndWait runs the callback at once
        manager.callSerially(() -> manager.callAndWait(() -> order.add("nested")));
        // Waits by polling, since the outer call is only queued; a deadlock here shows as a
        // time-out.
        RecordingScreen.waitFor(() -> order.contains("nested"));
    }

    @Test
    public void callbackPostedAsAnotherCallAndWaitEndsRuns() throws Exception
    {
        RecordingScreen.show();
        for(int round = 0; round < 20; round++)
        {
            // Another thread's callAndWait races this one each round; the later callSerially must
            // still run, which shows the loop did not stall.
            Thread other = new Thread(() -> manager.callAndWait(() -> { }));
            other.start();
            manager.callAndWait(() -> { });
            Vector ran = new Vector();
            manager.callSerially(() -> ran.add("ran"));
            RecordingScreen.waitFor(() -> !ran.isEmpty());
            other.join();
        }
    }

    @Test
    public void keysAndPointerReachTheScreen()
    {
        RecordingScreen screen = RecordingScreen.show();
        manager.keyPressed(65);
        manager.keyReleased(66);
        manager.keyReleased(65);
        manager.pointerPressed(new int[]{5}, new int[]{6});
        RecordingScreen.settle();
        // A release with no matching press is not delivered.
        assertFalse(screen.calls.contains("released 66"));
        assertTrue(screen.calls.contains("released 65"));
        assertTrue(screen.calls.indexOf("pressed 65") < screen.calls.indexOf("released 65"));
        // The array form of the pointer call arrives as a single pointerPressed.
        assertTrue(screen.calls.contains("pointer 5,6"));

        // held past the repeat delay
        manager.keyPressed(70);
        RecordingScreen.waitFor(() -> screen.calls.contains("repeated 70"));
        manager.keyReleased(70);
    }

    @Test
    public void callInNewThreadRethrowsOnTheEventThread()
    {
        RuntimeException[] caught = new RuntimeException[1];
        manager.callAndWait(() ->
        {
            try
            {
                manager.callInNewThread(() ->
                {
                    // The failure thrown in the new thread is caught inside the outer callback,
                    // which runs on the event thread.
                    throw new IllegalStateException("in new thread");
                });
            } catch(IllegalStateException e)
            {
                caught[0] = e;
            }
        });
        assertEquals("in new thread", caught[0].getMessage());
    }

    @Test
    public void drainEventsHandlesWhatIsQueued()
    {
        RecordingScreen screen = RecordingScreen.show();
        boolean[] reached = new boolean[1];
        manager.callAndWait(() ->
        {
            manager.pointerPressed(new int[]{1}, new int[]{2});
            manager.drainEvents();
            // Checked inside the callback: drainEvents must have handled the press before it
            // returned.
            reached[0] = screen.calls.contains("pointer 1,2");
        });
        assertTrue(reached[0]);
    }

    @Test
    public void errorInHandlerShowsAlertAndLoopGoesOn()
    {
        RecordingScreen screen = RecordingScreen.show();
        manager.keyPressed(RecordingScreen.FAIL_KEY);
        RecordingScreen.waitFor(() -> RecordingScreen.current() instanceof PopupScreen);
        // Released so the failing key is not left held for later tests.
        manager.keyReleased(RecordingScreen.FAIL_KEY);
        PopupScreen alert = (PopupScreen) RecordingScreen.current();
        assertEquals("Error", alert.title);
        // The alert reports the handler's failure over the screen that was showing.
        assertSame(screen, alert.getParent());

        // Any pointer press answers the alert and brings the screen back.
        manager.pointerPressed(new int[]{0}, new int[]{0});
        RecordingScreen.waitFor(() -> RecordingScreen.current() == screen);
    }

    @Test
    public void deviceFacts()
    {
        assertEquals(240, manager.getCanvasWidth());
        assertEquals(320, manager.getCanvasHeight());
        assertEquals(Math.min(Runtime.getRuntime().maxMemory(), Integer.MAX_VALUE), manager.getMemoryLimit());
        manager.setScreenDepth(16);
        // Changing the depth to 16 rebuilds the buffer at the same 240 width.
        assertEquals(240, manager.getCanvasWidth());
        manager.setLocked(true);
        manager.setLocked(false);
        assertFalse(manager.isLocked());
    }
}
