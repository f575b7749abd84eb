/**
 * A text that a screen shows.
 */
public class Text
{
    private final ScreenBase screen;
    /**
     * Starts empty rather than null.
     */
    private String string = "";

    public Text(ScreenBase screen)
    {
        this.screen = screen;
    }

    public String getString()
    {
        return string;
    }

    public void setString(String string)
    {
        // Only stores the value; call update for the owning screen to repaint it.
        this.string = string;
    }

    //asks the screen showing the text for a repaint
    public void update()
    {
        screen.invalidate(true);
    }
}
