/*
 * Runs an animation: on start it loads the spark image into a shared sprite, builds four
 * TrailEffect instances and shows a full-screen canvas. Each paint fills the screen with
 * TrailEffect.palette[0], restarts any effect whose done flag is set and draws all four in index
 * order. A background thread asks for a repaint every 50 ms. sparkSprite must be loaded before the
 * first paint, because the effects draw through it.
 */
import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public final class Game extends MIDlet implements Runnable
  {

    /**
     * Public and replaceable so that a seeded generator can make runs repeatable, as the test does
     * with seed 7.
     */
    public static Random random = new Random();
    public static Sprite sparkSprite;
    private final TrailEffect[] effects = new TrailEffect[4];
    private Canvas canvas;

    protected void startApp() throws MIDletStateChangeException
    {
        try
          {
            sparkSprite = new Sprite(Image.createImage("/spark.png"));
          } catch(IOException e)
          {
            // If the image cannot be read, startup fails with the IOException's message instead of
            // running without a sprite.
            throw new MIDletStateChangeException(e.getMessage());
          }
        for(int i = 0; i < effects.length; i++)
          {
            effects[i] = new TrailEffect(i);
          }
        canvas = new Canvas()
          {
            protected void paint(final Graphics graphics)
            {
                graphics.setColor(TrailEffect.palette[0]);
                graphics.fillRect(0, 0, getWidth(), getHeight());
                for(int i = 0; i < effects.length; i++)
                  {
                    if(effects[i].done)
                      {
                        // The new x lies between 160 and 279, since randomInt(120) gives 0..119.
                        // Effects 0 and 2 get true, and effects 1 and 3 get false.
                        effects[i].start(160 + TrailEffect.randomInt(120), 40, (i & 1) == 0);
                      }
                    effects[i].draw(graphics);
                  }
            }
          };
        canvas.setFullScreenMode(true);
        Display.getDisplay(this).setCurrent(canvas);
        new Thread(this).start();
    }

    public void run()
    {
        while(true)
          {
            canvas.repaint();
            try
              {
                // The 50 ms pause gives about 20 frames a second. An interrupt ends the loop,
                // which otherwise never exits.
                Thread.sleep(50);
              } catch(InterruptedException e)
              {
                return;
              }
          }
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(final boolean unconditional)
    {
    }

  }
