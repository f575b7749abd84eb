/**
 * The event thread: runs ScreenManager's loop.
 */
public class EventThread extends Thread
{
    public EventThread(String name)
    {
        super(name);
    }

    /**
     * The thread's only work is the manager's loop; it ends when that loop returns.
     */
    public void run()
    {
        ScreenManager.getInstance().runLoop();
    }
}
