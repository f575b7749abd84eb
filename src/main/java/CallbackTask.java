/**
 * A callback handed to another thread: run for callAndWait (mode 0), run on a thread of its own
 * keeping its error (mode 1), or a setCurrent moved onto the event thread.
 */
public class CallbackTask implements Runnable
{
    private Runnable callback;
    /**
     * 0 lets a callback's exception pass on; 1 keeps it for getError.
     */
    private int mode;
    private ScreenBase screen;
    private boolean shownow;
    private RuntimeException error;
    //polled from another thread by callAndWait
    private volatile boolean done;

    public CallbackTask(Runnable callback, int mode)
    {
        this.callback = callback;
        this.mode = mode;
    }

    public CallbackTask(ScreenBase screen, Object unused, boolean shownow)
    {
        this.screen = screen;
        this.shownow = shownow;
    }

    /**
     * A screen set by the second constructor takes precedence over mode. done is set in finally,
     * so a caller polling isDone stops waiting even when the callback throws.
     */
    public void run()
    {
        try
        {
            if(screen != null)
            {
                ScreenManager.getInstance().setCurrent(screen, shownow);
            } else if(mode == 1)
            {
                try
                {
                    callback.run();
                } catch(RuntimeException e)
                {
                    // Kept rather than thrown, so the thread ends normally and the failure can be
                    // read back once isDone is true.
                    error = e;
                }
            } else
            {
                // an exception goes on to the event loop, which shows the alert
                callback.run();
            }
        } finally
        {
            done = true;
        }
    }

    public RuntimeException getError()
    {
        return error;
    }

    public boolean isDone()
    {
        return done;
    }
}
