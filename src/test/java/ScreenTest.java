/*
 * Tests a ScreenManager singleton bound once to an AWT Panel, covering screen switching, window
 * resizing and text edits. The manager and window are static and shared, so every test starts from
 * whatever screen the previous one left current. Each test therefore begins by calling
 * RecordingScreen.show(). Its assertions read the call log that screen keeps.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Panel;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScreenTest
{
    static ScreenManager manager = ScreenManager.getInstance();
    static Panel window = new Panel();

    @BeforeClass
    public static void start()
    {
        // Runs once before any test. The resize test reaches the view through
        // window.getComponent(0), so it depends on initialize having put a component into the
        // window.
        ScreenManager.initialize(window);
    }

    @Test
    public void setCurrentOffTheEventThreadShowsTheScreen()
    {
        RecordingScreen first = RecordingScreen.show();
        RecordingScreen second = RecordingScreen.show();
        assertTrue(second.isAttached());
        assertEquals(manager.getCanvasWidth(), second.getWidth());
        assertEquals(manager.getCanvasHeight(), second.getHeight());
        assertTrue(second.calls.contains("layout"));
        assertFalse(first.isAttached());
        // The outgoing screen must be deactivated before it is detached, not merely detached.
        assertTrue(first.calls.indexOf("deactivate") < first.calls.indexOf("detach"));
    }

    @Test
    public void resizingTheWindowResizesTheScreen()
    {
        RecordingScreen screen = RecordingScreen.show();
        // the device's view is what the window holds
        window.getComponent(0).setSize(200, 100);
        // The resize reaches the screen asynchronously, so the test polls for the logged call
        // instead of asserting at once.
        RecordingScreen.waitFor(() -> screen.calls.contains("size 200x100"));
        assertEquals(200, manager.getCanvasWidth());
        assertEquals(100, manager.getCanvasHeight());

        // Reporting the size the canvas already has must not log a second size call. settle lets
        // any pending work finish before the count.
        manager.sizeChanged(200, 100);
        RecordingScreen.settle();
        assertEquals(1, screen.calls.stream().filter(call -> call.toString().startsWith("size")).count());
    }

    @Test
    public void setTextSetsTheTextAndAsksForRepaint()
    {
        RecordingScreen screen = RecordingScreen.show();
        RecordingScreen.settle();
        // Confirms that nothing is pending after settle, so the true result below can only come
        // from setText.
        assertFalse(screen.isRepaintPending());
        Text text = new Text(screen);
        ScreenManager.setText(text, "edited");
        assertEquals("edited", text.getString());
        assertTrue(screen.isRepaintPending());
    }
}
