/*
 * Drives one display device from one event thread. Input callbacks from any thread encode events
 * as int arrays and append them to queuedEvents under the shared mutex. The event thread's runLoop
 * hands each event to the screen chosen by findNextScreen, then paints, ticks the current screen
 * and runs callbacks queued through callSerially. Screen changes go through setCurrent, which
 * either switches at once or queues ScreenTransition animations that processNextTransition plays
 * one at a time before switching. initialize must run first, since setCurrent throws
 * IllegalStateException until the event thread exists.
 */
import java.util.Vector;

public final class ScreenManager
{
    /**
     * The single instance, created when the class loads; initialize fills in its device, painter
     * and thread.
     */
    private static final ScreenManager instance = new ScreenManager();
    /**
     * Animations waiting to play, head first; created lazily in setCurrent, so it stays null until
     * the first transition is queued.
     */
    private Vector transitionQueue;
    private boolean layoutPending;
    /**
     * Monitor the producers notify after queueing work and the event thread waits on; initialize
     * also hands it to GraphicsDevice.
     */
    final static Object mutex = new Object();
    /**
     * Milliseconds to wait after each transition frame is flushed; zero or below, including the
     * default -1, skips the wait.
     */
    private static int eventDelay = -1;
    /**
     * Each element is an int[] whose first entry is the event type, as switched on in
     * processEvents, followed by its arguments.
     */
    private Vector queuedEvents = new Vector();
    private int lastXCoord;
    private int lastYCoord;
    private boolean keyIsHeld;
    private boolean keyIsDown;
    private long pressTime;
    /**
     * Milliseconds after pressTime at which processEvents clears keyIsDown and pointerEngaged.
     */
    private int keyHoldThreshold = 800;
    private long nextRepeatTime;
    private int lastPressedKey;
    /**
     * Delay before the first keyRepeated after a press; for a press at time 1000 the first repeat
     * is due at 1800, then repeatInterval after each repeat.
     */
    private int repeatInitialDelay = 800;
    private int repeatInterval = 10;
    private boolean pointerEngaged;
    /**
     * Set once a release has been accepted, after which keyReleased skips the releaseKey match;
     * showText resets it.
     */
    private boolean keyComposed;
    private boolean initialized = false;
    //key a release must match until the first release has been accepted
    private int releaseKey;

    private ScreenManager()
    {
    }

    //--------------------------------------------------------------------------
    //Note display is a singleton.
    public static void initialize(Object container)
    {
        // Only the first call sets up; later calls return without change, even with a different
        // container.
        if(instance.canvas == null)
        {
            instance.canvas = DeviceFactory.create();
            // Gives the device class the same monitor the event loop uses, so both lock on one
            // object.
            GraphicsDevice.setMutex(mutex);
            instance.canvas.bind(container);
            instance.painter = new OffsetPainter(instance.canvas.getGraphics());
            instance.canvas.setPainter(instance.painter);
            // Takes the first code of each soft key side; a second right-side code is stored only
            // when the device reports more than one.
            ScreenBase.leftSoftKey = instance.canvas.getSoftKeyCodes(0)[0];
            ScreenBase.rightSoftKey = instance.canvas.getSoftKeyCodes(1)[0];
            if(instance.canvas.getSoftKeyCodes(1).length > 1)
            {
                ScreenBase.rightSoftKeyAlt = instance.canvas.getSoftKeyCodes(1)[1];
            }
            ScreenBase.clearKey = instance.canvas.getClearKey();
            ScreenBase.selectKey = instance.canvas.getSelectKey();
            ScreenBase.backKey = instance.canvas.getBackKey();
            instance.canvas.getWidth();
            instance.canvas.getHeight();
            int memory = instance.canvas.getMemoryLimit();
            if(memory > (64 * 1024))
            {
                Runtime.getRuntime().totalMemory();
            }
            
            // The thread is started at most once, with priority one above normal so event handling
            // is scheduled ahead of normal threads.
            if(instance.eventThread == null)
            {
                instance.fastPaint = instance.canvas.supportsFastPaint();
                instance.eventThread = new EventThread( "EDT");
                instance.eventThread.setPriority( Thread.NORM_PRIORITY + 1);
                instance.eventThread.start();
            }
        }
    }
    //--------------------------------------------------------------------------
    public static ScreenManager getInstance()
    {
        return instance;
    }
    //--------------------------------------------------------------------------
    final GraphicsDevice getScreenPort()
    {
        //do not return a new instance it must be the only instance
        //or all restrictions to access by more than one thread will be void  
        return canvas;
    }
    //--------------------------------------------------------------------------
    public final boolean isEventThread()
    {
        // Compares identity with the thread started in initialize; before initialize eventThread
        // is null and this returns false.
        if(eventThread == Thread.currentThread())
        {
            return true;
        }
        return false;
    }
    //--------------------------------------------------------------------------
    final void setScreenDepth(int bitsPerPixel)
    {
        canvas.setDepth(bitsPerPixel);
    }
    //--------------------------------------------------------------------------
    private OffsetPainter painter;
    private GraphicsDevice canvas;
    private Vector pendingTasks=new Vector();
    private Thread eventThread;
    private boolean fastPaint;
    /**
     * Target period of one loop pass in ms; processEvents waits this minus lastEventMillis, but at
     * least 30 ms, so a 5 ms pass still waits max(30, 15) = 30.
     */
    private int eventLoopSleepInterval=20;

    //Run callback on Event Thread in FIFO order
    public final void callSerially(Runnable callback)
    {
        // The callback runs at the end of a later processEvents pass in runPendingTasks; notifyAll
        // wakes the event thread if it sleeps in runLoop.
        synchronized(mutex)
        {
            pendingTasks.addElement(callback);
            mutex.notifyAll();
        }
    }
    //--------------------------------------------------------------------------
    //Block and execute callback on Event Thread if invoked from
    //another thread.
    public final void callAndWait(Runnable callback)
    {
        // On the event thread the callback runs inline, because queueing it and then waiting would
        // leave the event thread waiting on itself.
        if(isEventThread())
        {
            callback.run();
            return;
        }
        // The wrapper lets this thread watch for completion through isDone.
        CallbackTask sync = new CallbackTask(callback, 0);
        callSerially(sync);
        synchronized(mutex)
        {
            //spin until the task reports it is done.
            while(!sync.isDone())
            {
                try
                {
                    // The timed wait rechecks isDone every 50 ms even if no notify arrives;
                    // interrupts are swallowed and the loop continues.
                    mutex.wait(50);
                } catch(InterruptedException ie)
                {
                }
            }
        }
    }
    //--------------------------------------------------------------------------
    //
    final void drainEvents()
    {
        // Only the event thread drains; any other caller returns without waiting.
        if(isEventThread() == false)
        {
            return;
        }

        // isIdle stays false while a key is held, so this keeps processing until the key is
        // released; the second loop then runs until no transition is left.
        while(isIdle() == false)
        {
            processEvents();
        }
        //drain transitions if any !
        while(transitionQueue != null && transitionQueue.size() > 0)
        {
            processEvents();
        }
    }//---------------------------------------------------------------------------

    /**
     * Tolerates a null screen, as a transition may have no source screen.
     */
    private static void hideScreen(ScreenBase hidingScreen)
    {
        if(hidingScreen != null)
        {
            hidingScreen.onHide();
        }
    }
    //---------------------------------------------------------------------------

    private void processNextTransition()
    {
        // Steps only the head item. A running item paints one frame. A finished item is removed;
        // for a ScreenTransition its source screen is hidden and then either the next queued
        // ScreenTransition is started or, if the queue is empty, the target is switched in. A
        // finished item of another kind falls through and paints once more after removal.
        Animatable item = (Animatable) transitionQueue.elementAt(0);
        if(!item.isRunning())
        {
            transitionQueue.removeElementAt(0);
            if(item instanceof ScreenTransition)
            {
                ScreenBase hiding = ((ScreenTransition) item).getFrom();
                hideScreen(hiding);
                if(transitionQueue.size() > 0)
                {
                    Animatable next = (Animatable) transitionQueue.elementAt(0);
                    if(next instanceof ScreenTransition)
                    {
                        ((ScreenTransition) next).start();
                        return;
                    }
                } else
                {
                    ScreenBase shown = ((ScreenTransition) item).getTo();
                    // Switches only when the hidden screen is null or is still the device's
                    // current or visible screen.
                    if(hiding == null || hiding == canvas.getCurrent() || hiding == getVisibleScreen())
                    {
                        switchScreen(shown);
                    }
                    ((ScreenTransition) item).dispose();
                }
                return;
            } 
        }
        // Paints the frame through the shared painter, and flush presents it.
        item.paint(painter);
        canvas.flush();
        //synchronize back after presentation
        if(eventDelay > 0)
        {
            try
            {
                synchronized(mutex)
                {
                    mutex.wait(eventDelay);
                }
            } catch(InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs in two phases. While no screen is current it waits, then runs pending tasks or steps
     * transitions, which is how a first setCurrent queued from another thread gets executed. Then
     * it loops forever, sleeping on the mutex when canSleep allows and otherwise calling
     * processEvents. Each Throwable is printed and shown in an alert; a Throwable in the first
     * phase ends that phase.
     */
    final void runLoop()
    {
        //Wait for an UI to become ready
        try
        {
            synchronized(mutex)
            {
                while(canvas.getCurrent() == null)
                {
                    if(canSleep())
                    {
                        // Untimed wait; it ends on a notify from callSerially, enqueueEvent,
                        // setCurrent or runPendingTasks.
                        mutex.wait();
                    }
                    if(transitionQueue == null || transitionQueue.size() == 0)
                    {
                        runPendingTasks();
                    } else
                    {
                        processNextTransition();
                    }
                }
            }
        } catch(Throwable t)
        {
            t.printStackTrace();
            PopupScreen.showAlert("Error", "An internal application error occurred: " + t.toString(), 
                    "OK", null);
        }

        while(true)
        {
            try
            {
                synchronized(mutex)
                {
                    if(canSleep())
                    {
                        mutex.wait();
                    }
                }
                processEvents();

            } catch(Throwable t)
            {
                t.printStackTrace();
                PopupScreen.showAlert("Error", "An internal application error occurred: " + t.toString(), 
                        "OK", null);
            }
        }
    }

    private void processEvents()
    {
        //if animations scheduled execute them
        try
        {
            // While transitions are queued, each pass only steps the head animation and returns,
            // so input events, painting and pending tasks wait until the transitions finish.
            if(transitionQueue != null && transitionQueue.size() != 0)
            {
                processNextTransition();
                return;
            }
            //simulate the sleeping wait, if transitions do not notify().
            synchronized(mutex)
            {
                // Pads the pass toward eventLoopSleepInterval with a 30 ms minimum; an
                // enqueueEvent notify cuts it short.
                mutex.wait(Math.max(30, eventLoopSleepInterval - lastEventMillis));
            }
        } catch(Exception ex)
        {
            ex.printStackTrace();
        }

        // Start of the measured part of the pass, used for lastEventMillis.
        long t = System.currentTimeMillis();
        while(queuedEvents.size() > 0)
        {
            //First element contains the eventType, followed by its arguments
            int[] event = (int[]) queuedEvents.elementAt(0);
            queuedEvents.removeElementAt(0);
            ScreenBase target = findNextScreen(true);
            switch(event[0])
            {
                case 1:
                {
                    // A single-pointer event is [type, x, y], so each channel yields one
                    // coordinate; only the first pointer is passed on.
                    int[] xCoords = extractChannel(1, event);
                    int[] yCoords = extractChannel(2, event);
                    target.pointerPressed(xCoords[0], yCoords[0]);
                    break;
                }
                case 2:
                {
                    int[] xCoords = extractChannel(1, event);
                    int[] yCoords = extractChannel(2, event);
                    target.pointerReleased(xCoords[0], yCoords[0]);
                    break;
                }
                case 3:
                {
                    int[] xCoords = extractChannel(1, event);
                    int[] yCoords = extractChannel(2, event);
                    target.pointerDragged(xCoords[0], yCoords[0]);
                    break;
                }
                case 4:
                    target.keyPressed(event[1]);
                    break;
                case 5:
                    target.keyReleased(event[1]);
                    break;
                // event[1] and event[2] are the width and height queued by sizeChanged.
                case 7:
                    target.sizeChanged(event[1], event[2]);
                    break;
                case 8:
                    target.pointersPressed(extractChannel(1, event), extractChannel(2, event));
                    break;
                case 11:
                    target.pointersReleased(extractChannel(1, event), extractChannel(2, event));
                    break;
                default:
                    break;
            }
        }
        //Double video buffering:
        //allways draw at the end of the loop, to avoid
        //asynch/untimed GUI-changes
        painter.setGraphics(canvas.getGraphics());
        canvas.paint();

        ScreenBase screen = canvas.getCurrent();
        screen.tick();
        
        long now = System.currentTimeMillis();
        // Once nextRepeatTime is reached keyRepeated fires and the next repeat is scheduled
        // repeatInterval ms later; keyReleased clears keyIsHeld to stop it.
        if(keyIsHeld && nextRepeatTime <= now)
        {
            screen.keyRepeated(lastPressedKey);
            nextRepeatTime = now + repeatInterval;
        }
        // With the 800 ms threshold, a press at time 1000 is cleared on the first pass at or after
        // 1800; clearing pointerEngaged lets canSleep return true again.
        if(keyIsDown && keyHoldThreshold <= (now - pressTime))
        {
            keyIsDown = false;
        }
        if(pointerEngaged && keyHoldThreshold <= (now - pressTime))
        {
            pointerEngaged = false;
        }
        // Callbacks run last, after this pass's events, paint and tick.
        runPendingTasks();
        // Measures handling, painting and tasks but not the wait, so the next wait is shortened by
        // this amount.
        lastEventMillis = System.currentTimeMillis() - t;
    }

    private boolean isQueueEmpty()
    {
        if(pendingTasks.size() == 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Sets the string and then calls update on the same Text.
     */
    public static void setText(Text text, String value)
    {
        text.setString(value);
        text.update();
    }

    private void runPendingTasks()
    {
        //flush all callbacks
        int length = pendingTasks.size();
        if(length > 0)
        {
            Runnable[] tasks = new Runnable[length];
            //put the jobs in a new bucket that must contain exactly the length indicated.
            for(int job = 0; job < length; job++)
            {
                tasks[job] = (Runnable) pendingTasks.elementAt(job);
            }
            pendingTasks.removeAllElements();
            //run every job of the previous round
            for(int job = 0; job < length; job++)
            {
                tasks[job].run();
            }
            synchronized(mutex)
            {
                // Wakes one waiter, such as a callAndWait caller rechecking isDone.
                mutex.notify();
            }
        }
    }

    //--------------------------------------------------------------------------
    public final void callInNewThread(Runnable callback)
    {
        // On the event thread the callback runs in a new thread while this thread keeps calling
        // processEvents until it ends, then the error captured by CallbackTask is rethrown here.
        // Any other thread runs the callback inline.
        if(isEventThread())
        {
            CallbackTask runTask = new CallbackTask(callback, 1);
            Thread exec = new Thread(runTask);
            exec.start();
            while(exec.isAlive())
            {
                try
                {
                    synchronized(mutex)
                    {
                        // Each round waits up to eventLoopSleepInterval and then runs one pass,
                        // which has its own wait as well.
                        mutex.wait(eventLoopSleepInterval);
                    }
                    processEvents();
                } catch(InterruptedException ie)
                {
                    ie.printStackTrace();
                }
            }
            //if any exception occurred during task processing, rethrow to the Event Thread.
            if(runTask.getError() != null)
            {
                throw runTask.getError();
            }
        } else
        {
            callback.run();
        }
    }

    //---------------------------------------------------------------------------
    //NB: call scheduling is in FIFO order; e.g. any pendingTasks will be executed after
    //current screen is set active.
    final void setCurrent(ScreenBase target, boolean shownow)
    {
        if(eventThread == null )
        {
            throw new IllegalStateException("Initialize must be invoked before setCurrent!");
        }
        // Calls from other threads are queued and rerun later on the event thread, after every
        // callback queued before them.
        if(isEventThread() == false)
        {
            //add to end of queue
            CallbackTask scheduleTask = new CallbackTask(target, null, shownow);
            callSerially(scheduleTask);
            return;
        }

        // The old screen is deactivated and detached, and the target is attached and laid out
        // before any transition is queued, so its frames paint a laid-out screen.
        ScreenBase previous = canvas.getCurrent();
        if(previous != null)
        {
            previous.deactivate();
            if(previous.isAttached())
            {
                previous.detach();
            }
        } 
        if(!target.isAttached())
        {
            target.attach();
        }
        target.invalidate(true);
        target.layout();
        synchronized(mutex)
        {
            boolean animating = false;
            // With animations queued, the last transition's target becomes the previous screen and
            // is made current, so the new change starts from where the queued animations end.
            if(transitionQueue != null && transitionQueue.size() > 0)
            {
                //update pointer to current position in case we are animating.
                Object current = transitionQueue.lastElement();
                if(current instanceof ScreenTransition)
                {
                    previous = ((ScreenTransition) current).getTo();
                    canvas.setCurrent(previous);
                }
            }
            // A transient popup is left first: its exit animation, if it has one and a parent, is
            // queued toward the parent, and the parent then counts as the previous screen.
            if(previous != null && previous instanceof PopupScreen && ((PopupScreen) previous).isTransient() != false)
            {
                ScreenTransition leaveAlert = previous.getExitTransition();
                if(leaveAlert != null && previous.getParent() != null)
                {
                    enqueueTransition(leaveAlert.copy(false), previous,
                            previous.getParent());
                }
                //recompute transition between parent of alert and new screen.
                previous = previous.getParent();
                canvas.setCurrent(previous);
            }
            if(target != previous)
            {
                // && binds tighter than ||, so this reads as (previous exists and has an exit
                // transition) or the target has an enter transition.
                if(previous != null && previous.getExitTransition() != null
                        || target.getEnterTransition() != null)
                { 
                    if(transitionQueue == null)
                    {
                        transitionQueue = new Vector();
                    }
                    // No exit animation is queued when the target is a popup, and no entry
                    // animation when there is no previous screen or it is a popup.
                    if(previous != null && !(target instanceof PopupScreen))
                    {
                        //add an exit transition
                        ScreenTransition leave = previous.getExitTransition();
                        if(previous != null && leave != null)
                        {
                            enqueueTransition(leave.copy(shownow), previous, target);
                            animating = true;
                        }
                    }
                    //try with the entry transition
                    if(previous != null && !(previous instanceof PopupScreen))
                    {
                        ScreenTransition enter = target.getEnterTransition();
                        if(enter != null)
                        {
                            enqueueTransition(enter.copy(shownow), previous,
                                    target);
                            animating = true;
                        }
                    }
                }
            }

            // Wakes the event thread so queued transitions start without waiting out a sleep.
            mutex.notifyAll();
            if(!animating)
            {
                // If this change added no animation but others are still queued, a default
                // transition is appended so the switch happens after them in order, not
                // immediately.
                if(transitionQueue != null && transitionQueue.size() != 0)
                {
                    enqueueTransition(TransitionFactory.createDefault(), previous,
                            target);
                }else
                {
                switchScreen(target);
                }
            }
        }
    }

    /**
     * Marks the target visible and binds both screens; only an animation that becomes the head
     * starts here, and later ones are started by processNextTransition when the one before them
     * ends.
     */
    private void enqueueTransition(ScreenTransition animation, ScreenBase initial, 
            ScreenBase post)
    {
        post.setVisible(true);
        animation.setScreens(initial, post);
        transitionQueue.addElement(animation);
        if(transitionQueue.size() == 1)
        {
            animation.start();
        }
    }

    /**
     * Hides the old screen, binds and shows the new one, and, on the event thread only, resizes it
     * to the canvas when its size differs. Resetting releaseKey to 0 drops the release of a key
     * pressed on the old screen unless keyComposed is already set.
     */
    private void switchScreen(ScreenBase next)
    {
        ScreenBase old = canvas.getCurrent();
        if(old != null)
        {
            old.setVisible(false);
        }
        //and bind to the screen to be shown
        canvas.setCurrent(next);
        next.setVisible(true);
        canvas.releaseBackground();
        int sw = next.getWidth(), sh = next.getHeight();
        if(isEventThread())
        {
            if(sw != canvas.getWidth() 
                    || sh != canvas.getHeight())
            {
                next.setSize(new Size(canvas.getWidth(), canvas.getHeight()));
                next.invalidate(true);
                next.layout();
            }
        }
        releaseKey = 0;
        
        queueItem(next);
    }

    /**
     * Static, so it applies to every transition frame.
     */
    public static void setEventDelay(int ms)
    {
        ScreenManager.eventDelay = ms;
    }

    /**
     * Key state is cleared so no repeat fires for an earlier press, and keyComposed is reset so
     * the next release must match releaseKey again; layoutPending is true only during the device
     * call.
     */
    final void showText(Text text, int state, int maxWidth, String value)
    {
        layoutPending=true;
        keyIsHeld=false;
        keyIsDown=false;
        keyComposed=false;
        canvas.showText(text, state, maxWidth, value);
        layoutPending=false;
    }

    /**
     * Appends under the mutex and wakes the event thread.
     */
    private void enqueueEvent(int[] event)
    {
        synchronized(mutex)
        {
            queuedEvents.addElement(event);
            mutex.notifyAll();
        }
    }

//--------------------------------------------------------------------------
    //Encodes the event type followed by interleaved x/y coordinates
    //---------------------------------------------------------------------------
    private static int[] mergeEvent(int[] xCoords, int[] yCoords, int eventType)
    {
        // A single pointer gives [type, x, y]. Otherwise pairs are interleaved: x {10,20}, y
        // {5,6}, type 8 gives {8,10,5,20,6}. yCoords must be at least as long as xCoords.
        if(xCoords.length == 1)
        {
            return new int[]{eventType, xCoords[0], yCoords[0]};
        }
        // One slot for the type plus an x and a y per pointer.
        int[] merge = new int[1 + (xCoords.length << 1)];
        merge[0] = eventType;
        int at = 1;
        for(int i = 0; i < xCoords.length; i++)
        {
            merge[at] = xCoords[i];
            at++;
            merge[at] = yCoords[i];
            at++;
        }
        return merge;
    }

//--------------------------------------------------------------------------
    private static int[] encodeKeyEvent(int keyCode, boolean keyIsDown)
    {
        // Type 4 is a key press and type 5 a release, matching the processEvents cases.
        if(keyIsDown)
        {
            return new int[]{4, keyCode};
        }
        return new int[]{5, keyCode};
    }

    //------------------------------------------------------------------------------------------------
    public final void keyPressed(int keyCode)
    {
        // Presses are dropped until a screen is current. An accepted press starts the hold and
        // repeat timers and becomes the key a release must match.
        if(canvas.getCurrent() == null)
        {//discard not when target screen is attached
            return;
        }
        enqueueEvent(encodeKeyEvent(keyCode, true));
        keyIsHeld = true;
        keyIsDown=true;
        pressTime=System.currentTimeMillis();
        lastPressedKey = keyCode;
        nextRepeatTime = System.currentTimeMillis() + repeatInitialDelay;
        releaseKey = keyCode;
    }//------------------------------------------------------------------------------------------------

    public final void keyReleased(int keyCode)
    {
    	 // The hold flags are cleared even when the release is dropped, which stops repeats. For
    	 // example, pressing and releasing key 5 queues the release and sets keyComposed; after
    	 // that any release passes until showText clears it.
    	 keyIsHeld = false;
         keyIsDown=false;
        if(canvas.getCurrent() == null)
        {
             return;
        }
        if(keyComposed == false && keyCode != releaseKey)
        {
            return;
        }
        keyComposed = true;
        enqueueEvent(encodeKeyEvent(keyCode, false));
    }

//------------------------------------------------------------------------------------------------
    public final void pointerDragged(int arrX[], int arrY[])
    {
        if(canvas.getCurrent() == null)
        {
            return;
        }
        // A drag ends the engaged state, so canSleep can idle between drag events.
        pointerEngaged =false;
        enqueueEvent(mergeEvent(arrX, arrY, 3));
    }

//------------------------------------------------------------------------------------------------
    public final void pointerPressed(int arrX[], int arrY[])
    {
        if(canvas.getCurrent() == null)
        {
            return;
        }
        // pressTime is shared with key handling, so a pointer press also restarts the key-down
        // timeout; only the first pointer's position is recorded.
        pointerEngaged = true;
        pressTime=System.currentTimeMillis();
        lastXCoord = arrX[0];
        lastYCoord = arrY[0];
        enqueueEvent(mergeEvent(arrX, arrY, 1));
    }

    //------------------------------------------------------------------------------------------------
    public final void pointerReleased(int x[], int y[])
    {
        // Cleared before the screen check, so the engaged state ends even when the event is
        // dropped.
        pointerEngaged=false;
        if(canvas.getCurrent() == null)
        {//discard not when target screen is attached
            return;
        }
        enqueueEvent(mergeEvent(x, y, 2));

    }//------------------------------------------------------------------------------------------------
	public final void sizeChanged(int w, int h)
    {

        ScreenBase screen = canvas.getCurrent();
        if(screen == null)
        {
            return;
        }
        // A report equal to the current screen size is dropped; a 240x320 screen receiving 240x320
        // queues nothing.
        if(w == screen.getWidth() 
                && h == screen.getHeight())
        {
            //dont send the event; discard
            return;
        }
        enqueueEvent(new int[] {7, w, h});
    }
    //------------------------------------------------------------------------------------------------
	public final void hideNotify()
    {
        // Queued with no arguments and with no check for a current screen.
        enqueueEvent(new int[]{9});
    }

    //------------------------------------------------------------------------------------------------
	public final void showNotify()
    {
        enqueueEvent(new int[]{10});
    }

    //------------------------------------------------------------------------------------------------
    private boolean isIdle()
    {
        // Read under the mutex, the same lock enqueueEvent and callSerially use when adding.
        boolean idle;
        synchronized(mutex)
        {
            idle = (queuedEvents.size() == 0 && isQueueEmpty() 
                    && keyIsHeld == false);
        }
        return idle;
    }

    //------------------------------------------------------------------------------------------------
    //picks every second value starting at channel (1 = x, 2 = y)
    private static int[] extractChannel(int channel,int[] interleaved)
    {
        // Takes every second entry from the channel index on: for {8,10,5,20,6}, channel 1 gives
        // {10,20} and channel 2 gives {5,6}; for [1, x, y] the length 3/2 = 1 gives {x}.
        int[] extracted=new int[interleaved.length/2];
        int at=0;
        for(int i=channel;i<interleaved.length;i+=2)
        {
            extracted[at] = interleaved[i];
            at++;
        }
        return extracted;
    }

    //------------------------------------------------------------------------------------------------
    private long lastEventMillis;
    /**
     * Returns false while any work is pending: a repaint, a queued transition or event, a busy
     * device, queued callbacks, a held key or an engaged pointer.
     */
    private boolean canSleep()
    {

        ScreenBase active=canvas.getCurrent();
        if((active != null && active.isRepaintPending())
        || (transitionQueue != null && transitionQueue.size() != 0) 
        || queuedEvents.size() != 0 || canvas.isBusy()
        || isQueueEmpty() == false
        || keyIsHeld
        || pointerEngaged)
        {
            return false;
        }

        return true;
    }

    final ScreenBase peekScreen()
    {
        return findNextScreen(false);
    }

    /**
     * Scans every queued transition and keeps the last ScreenTransition target; with none,
     * last=true gives the device's current screen and last=false the visible screen.
     */
    private ScreenBase findNextScreen(boolean last)
    {
        ScreenBase next = null;
        if(transitionQueue != null)
        {
            int size = transitionQueue.size();
            for(int i = 0; i < size; i++)
            {
                Object item = transitionQueue.elementAt(i);
                if(item instanceof ScreenTransition)
                {
                    next = ((ScreenTransition) item).getTo();
                    //hold the pointer, and continue till the end of transitions.
                }
            }
        }
        if(next == null)
        {
            //if none found, return active case
            if(last)
            {
                return canvas.getCurrent();
            }
            return getVisibleScreen();
        } else
        {
            return next;
        }
    }

    /**
     * For a transient or closing popup this returns its parent, else the target of the first
     * queued ScreenTransition, else the popup itself; any other screen is returned as is.
     */
    public final ScreenBase getVisibleScreen()
    {
        ScreenBase active = canvas.getCurrent();
        if(active != null)
        {
            if(active instanceof PopupScreen)
            {
                if(((PopupScreen) active).isTransient() 
                        || ((PopupScreen) active).isClosing() )
                {
                    ScreenBase parent = active.getParent();
                    if(parent != null)
                    {
                        return parent;
                    } 
                    if(transitionQueue != null)
                    {
                        int size = transitionQueue.size();
                        for(int i = 0; i < size; i++)
                        {
                            Object item = transitionQueue.elementAt(i);
                            if(item instanceof ScreenTransition)
                            {
                                return ((ScreenTransition) item).getTo();
                            }
                        }
                    }
                }
            }
        }
        return active;
    }

    public final int getMemoryLimit()
    {
        return canvas.getMemoryLimit();
    }

    public final int getCanvasWidth()
    {
        return canvas.getWidth();
    }

    public final int getCanvasHeight()
    {
        return canvas.getHeight();
    }

    /**
     * Passes the item to the device's scheduler, as switchScreen does with each new screen.
     */
    final void queueItem(Animatable what)
    {
        canvas.schedule(what);
    }

    public final int getSystemColor(int index)
    {
        return canvas.getSystemColor(index);
    }
    //--------------------------------------------------------------------------
    private boolean locked = false;

    /**
     * Only stored and returned here; nothing shown in this class reads it.
     */
    public final boolean isLocked()
    {
        return locked;
    }

    public final void setLocked(boolean locked)
    {
        this.locked = locked;
    }

    public final boolean supportsAlpha()
    {
        return false;
    }

    /**
     * Returns the same instance as getInstance.
     */
    static ScreenManager getSharedInstance()
    {
        return instance;
    }
  
}
