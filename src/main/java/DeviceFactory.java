/**
 * Makes the graphics device that ScreenManager draws on.
 */
public class DeviceFactory
{
    /**
     * Each call builds a separate device, starting with a 240 by 320 view.
     */
    public static GraphicsDevice create()
    {
        return new GraphicsDevice();
    }
}
