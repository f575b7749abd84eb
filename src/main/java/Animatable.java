/**
 * Something the device paints: a screen or a screen transition.
 */
public interface Animatable
{
    /**
     * GraphicsDevice.paint keeps a scheduled item until this turns false.
     */
    boolean isRunning();

    void paint(OffsetPainter painter);
}
