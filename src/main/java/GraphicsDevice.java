/*
 * Holds a Canvas and an off-screen image of the same size. Screens and transitions draw into the
 * image through the painter, and flush copies it to the canvas. bind adds the canvas to a
 * container and forwards its key, mouse and size events to ScreenManager. The scheduled list is
 * shared across threads and locked on the object given to setMutex, which must be set before
 * schedule, isBusy or paint run. showText opens a modal input dialog and returns the entered text
 * through ScreenManager.setText.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Vector;
import javax.swing.JOptionPane;

/**
 * The AWT device: a Canvas view added to the application's container, drawn from a back buffer.
 * Input on the view is handed on to ScreenManager.
 */
public class GraphicsDevice
{
    //shared with ScreenManager; guards the scheduled items
    private static Object mutex;
    /**
     * Indexed by getSystemColor; an index outside 0 to 4 throws ArrayIndexOutOfBoundsException.
     */
    private static final Color[] systemColors = {SystemColor.window, SystemColor.windowText,
            SystemColor.textHighlight, SystemColor.textHighlightText, SystemColor.windowBorder};
    private final Canvas view;
    private BufferedImage buffer;
    /**
     * Always the Graphics of the current buffer; makeBuffer replaces both together.
     */
    private Graphics graphics;
    /**
     * Read only by makeBuffer, so a change takes effect on the next rebuild.
     */
    private int imageType = BufferedImage.TYPE_INT_RGB;
    private OffsetPainter painter;
    private ScreenBase current;
    /**
     * Items waiting to be painted, each held at most once; guarded by mutex.
     */
    private Vector scheduled = new Vector();

    GraphicsDevice()
    {
        view = new Canvas()
        {
            //an uncovered view shows the last frame
            public void paint(Graphics g)
            {
                g.drawImage(buffer, 0, 0, null);
            }
        };
        // set explicitly, so that the window gives the view its first focus
        view.setFocusable(true);
        // The preferred size lets a container's pack lay out 240 by 320; the buffer starts at the
        // same size.
        view.setPreferredSize(new Dimension(240, 320));
        view.setSize(240, 320);
        makeBuffer(240, 320);
    }

    public static void setMutex(Object lock)
    {
        mutex = lock;
    }

    //adds the view to the application's container and hands its input on to ScreenManager
    public void bind(Object container)
    {
        ((Container) container).add(view);
        view.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                ScreenManager.getInstance().keyPressed(e.getKeyCode());
            }

            public void keyReleased(KeyEvent e)
            {
                ScreenManager.getInstance().keyReleased(e.getKeyCode());
            }
        });
        MouseAdapter mouse = new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                // A mouse is one pointer, so each coordinate goes into a one-element array.
                ScreenManager.getInstance().pointerPressed(new int[]{e.getX()}, new int[]{e.getY()});
            }

            public void mouseReleased(MouseEvent e)
            {
                ScreenManager.getInstance().pointerReleased(new int[]{e.getX()}, new int[]{e.getY()});
            }

            public void mouseDragged(MouseEvent e)
            {
                ScreenManager.getInstance().pointerDragged(new int[]{e.getX()}, new int[]{e.getY()});
            }
        };
        view.addMouseListener(mouse);
        // One adapter serves both listeners, so drags arrive as well as presses.
        view.addMouseMotionListener(mouse);
        view.addComponentListener(new ComponentAdapter()
        {
            public void componentResized(ComponentEvent e)
            {
                // The buffer is remade before the manager hears the new size, so screens that lay
                // out and repaint draw onto an image that fits.
                makeBuffer(view.getWidth(), view.getHeight());
                ScreenManager.getInstance().sizeChanged(view.getWidth(), view.getHeight());
            }

            public void componentHidden(ComponentEvent e)
            {
                ScreenManager.getInstance().hideNotify();
            }

            public void componentShown(ComponentEvent e)
            {
                ScreenManager.getInstance().showNotify();
            }
        });
        view.requestFocus();
    }

    //a new back buffer of that size, holding what the old one showed
    private void makeBuffer(int width, int height)
    {
        // Growing from 240 by 320 to 480 by 320 copies the old frame into the left half; shrinking
        // crops it.
        BufferedImage image = new BufferedImage(width, height, imageType);
        Graphics g = image.getGraphics();
        if(buffer != null)
        {
            g.drawImage(buffer, 0, 0, null);
        }
        buffer = image;
        graphics = g;
    }

    public Graphics getGraphics()
    {
        return graphics;
    }

    public void setPainter(OffsetPainter painter)
    {
        this.painter = painter;
    }

    //element 0 is the key's code, a second one an alternate
    public int[] getSoftKeyCodes(int softKey)
    {
        if(softKey == 0)
        {
            return new int[]{KeyEvent.VK_F1};
        }
        // Any soft key other than 0 is treated as the right one: F2, with the context-menu key as
        // the alternate.
        return new int[]{KeyEvent.VK_F2, KeyEvent.VK_CONTEXT_MENU};
    }

    public int getClearKey()
    {
        return KeyEvent.VK_BACK_SPACE;
    }

    public int getSelectKey()
    {
        return KeyEvent.VK_ENTER;
    }

    public int getBackKey()
    {
        return KeyEvent.VK_ESCAPE;
    }

    public int getWidth()
    {
        return buffer.getWidth();
    }

    public int getHeight()
    {
        return buffer.getHeight();
    }

    public int getMemoryLimit()
    {
        // maxMemory is a long; values past Integer.MAX_VALUE are clamped to it.
        return (int) Math.min(Runtime.getRuntime().maxMemory(), Integer.MAX_VALUE);
    }

    //paints through the back buffer
    public boolean supportsFastPaint()
    {
        return false;
    }

    //16: 565 RGB, 8: indexed, else 24-bit RGB
    public void setDepth(int bitsPerPixel)
    {
        if(bitsPerPixel == 16)
        {
            imageType = BufferedImage.TYPE_USHORT_565_RGB;
        } else if(bitsPerPixel == 8)
        {
            imageType = BufferedImage.TYPE_BYTE_INDEXED;
        } else
        {
            imageType = BufferedImage.TYPE_INT_RGB;
        }
        // Rebuilt at the same size, so only the pixel format changes and the frame carries over.
        makeBuffer(getWidth(), getHeight());
    }

    public ScreenBase getCurrent()
    {
        return current;
    }

    public void setCurrent(ScreenBase screen)
    {
        current = screen;
    }

    public void schedule(Animatable item)
    {
        synchronized(mutex)
        {
            // Scheduling an item twice leaves one entry, so it is painted once per pass.
            if(!scheduled.contains(item))
            {
                scheduled.addElement(item);
            }
        }
    }

    //true while a scheduled item waits to be painted
    public boolean isBusy()
    {
        synchronized(mutex)
        {
            return scheduled.size() > 0;
        }
    }

    //paints the current screen when it asks for it, then each scheduled item, dropping those done
    public void paint()
    {
        // The current screen goes first, and only when it asked for a repaint; scheduled items
        // then paint on top of it.
        if(current != null && current.isRepaintPending())
        {
            current.paint(painter);
        }
        synchronized(mutex)
        {
            for(int i = 0; i < scheduled.size(); i++)
            {
                Animatable item = (Animatable) scheduled.elementAt(i);
                item.paint(painter);
                if(!item.isRunning())
                {
                    scheduled.removeElementAt(i);
                    // Steps back so the element that moved into slot i is not skipped: with [a, b]
                    // and a finished, b moves to slot 0 and is painted next.
                    i--;
                }
            }
        }
        flush();
    }

    //copies the back buffer onto the view
    public void flush()
    {
        // Nothing is copied while the canvas is off screen; the buffer still holds the frame for
        // the canvas's own paint.
        if(view.isShowing())
        {
            Graphics g = view.getGraphics();
            g.drawImage(buffer, 0, 0, null);
            g.dispose();
            Toolkit.getDefaultToolkit().sync();
        }
    }

    //clears the back buffer, so nothing of the screen left stays under the next one
    public void releaseBackground()
    {
        graphics.setColor(new Color(getSystemColor(0)));
        graphics.fillRect(0, 0, getWidth(), getHeight());
    }

    //a modal editor over the view; OK hands the text back through ScreenManager.setText
    public void showText(Text text, int state, int maxWidth, String value)
    {
        // Blocks the calling thread until the dialog closes; a cancelled dialog gives null, and
        // nothing is handed back.
        String entered = JOptionPane.showInputDialog(view, null, value);
        view.requestFocus();
        if(entered != null)
        {
            if(entered.length() > maxWidth)
            {
                // Cut to maxWidth characters: 50 entered with a limit of 40 keeps the first 40.
                entered = entered.substring(0, maxWidth);
            }
            ScreenManager.setText(text, entered);
        }
    }

    //0 background, 1 foreground, 2 highlighted background, 3 highlighted foreground, 4 border
    public int getSystemColor(int index)
    {
        // The mask keeps the 24 RGB bits and drops the alpha byte.
        return systemColors[index].getRGB() & 0xFFFFFF;
    }
}
