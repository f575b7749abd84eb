/*
 * Tests how exit transitions delay screen switches and how popup alerts sit over the current
 * screen. All tests share one static manager on a fresh Panel. In the first test, the new screen
 * is attached while the old one stays current for the transition's length. Key events sent during
 * that time still reach the new screen, and switches asked for meanwhile wait for the transition
 * to finish. The popup tests check that an alert reports the screen beneath it, and that leaving
 * it runs the parent's exit transition.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Panel;

import org.junit.BeforeClass;
import org.junit.Test;

public class TransitionPopupTest
{
    static ScreenManager manager = ScreenManager.getInstance();

    @BeforeClass
    public static void start()
    {
        ScreenManager.initialize(new Panel());
    }

    @Test
    public void exitTransitionRunsBeforeTheSwitch()
    {
        RecordingScreen from = RecordingScreen.show();
        from.setExitTransition(new ScreenTransition(1000));
        RecordingScreen to = new RecordingScreen();
        manager.setCurrent(to, false);
        RecordingScreen.waitFor(() -> to.isAttached());
        // While the 1000 ms transition runs, the new screen is already attached, but the old one
        // is still current and has not been hidden.
        assertSame(from, RecordingScreen.current());
        assertFalse(from.calls.contains("hide"));
        // The key pair is sent during the transition. The checks below show that both events end
        // up logged by the new screen.
        manager.keyPressed(65);
        manager.keyReleased(65);
        RecordingScreen.waitFor(() -> RecordingScreen.current() == to);
        assertTrue(from.calls.contains("hide"));
        assertFalse(to.calls.contains("hide"));
        RecordingScreen.waitFor(() -> to.calls.contains("released 65"));
        assertTrue(to.calls.contains("pressed 65"));

        // a switch asked for while a transition runs waits for it
        to.setExitTransition(new ScreenTransition(1000));
        RecordingScreen next = new RecordingScreen();
        RecordingScreen last = new RecordingScreen();
        long asked = System.currentTimeMillis();
        // Both requests are made inside callAndWait while the exit transition of to runs. Right
        // after the call, last is not yet current. It becomes current only once at least 1000 ms
        // have passed since the request.
        manager.callAndWait(() ->
        {
            manager.setCurrent(next, false);
            manager.setCurrent(last, false);
        });
        assertNotSame(last, RecordingScreen.current());
        RecordingScreen.waitFor(() -> RecordingScreen.current() == last);
        assertTrue(System.currentTimeMillis() - asked >= 1000);
    }

    @Test
    public void alertAnsweredShowsTheScreenBeneath()
    {
        RecordingScreen screen = RecordingScreen.show();
        PopupScreen.showAlert("Title", "Text", "OK", "Cancel");
        RecordingScreen.waitFor(() -> RecordingScreen.current() instanceof PopupScreen);
        // While the alert is current, both getVisibleScreen and peekScreen still report the screen
        // beneath it.
        assertSame(screen, manager.getVisibleScreen());
        assertSame(screen, manager.peekScreen());

        // The press alone answers the alert, because the wait passes before the release is sent.
        manager.keyPressed(ScreenBase.selectKey);
        RecordingScreen.waitFor(() -> RecordingScreen.current() == screen);
        manager.keyReleased(ScreenBase.selectKey);
    }

    @Test
    public void newScreenLeavesAlertThroughItsParent()
    {
        RecordingScreen screen = RecordingScreen.show();
        screen.setExitTransition(new ScreenTransition(100));
        PopupScreen.showAlert("Title", "Text", "OK", null);
        RecordingScreen.waitFor(() -> RecordingScreen.current() instanceof PopupScreen);
        PopupScreen alert = (PopupScreen) RecordingScreen.current();
        // The checks follow show() directly, with no wait in between. They expect the parent's
        // hide to have run and the alert to be detached.
        RecordingScreen other = RecordingScreen.show();
        // the parent's exit transition ran, from the parent to the new screen
        assertTrue(screen.calls.contains("hide"));
        assertFalse(alert.isAttached());
    }
}
