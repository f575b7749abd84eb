/*
 * Wraps one Graphics so that a transition can draw a screen shifted sideways. paint translates,
 * lets the item draw through this same painter, then translates back.
 */
import java.awt.Graphics;

/**
 * Draws items into the device's Graphics with a horizontal offset.
 */
public class OffsetPainter
{
    private Graphics graphics;

    public OffsetPainter(Graphics graphics)
    {
        this.graphics = graphics;
    }

    public void setGraphics(Graphics graphics)
    {
        this.graphics = graphics;
    }

    //the Graphics to draw on, shifted by the current offset
    public Graphics getGraphics()
    {
        return graphics;
    }

    //paints the item x pixels to the right, then restores the offset
    public void paint(Animatable item, int x)
    {
        graphics.translate(x, 0);
        try
        {
            item.paint(this);
        } finally
        {
            // Runs in finally, so a failing item still restores the origin; nested calls add their
            // shifts.
            graphics.translate(-x, 0);
        }
    }
}
