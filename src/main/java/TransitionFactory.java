/**
 * Makes the transition that a screen switch waits in when others are queued before it.
 */
public class TransitionFactory
{
    //lasts no time: it only keeps the switch behind the transitions queued before it
    public static ScreenTransition createDefault()
    {
        // A 0 duration is never running, so the device drops this transition after its first
        // paint.
        return new ScreenTransition(0);
    }
}
