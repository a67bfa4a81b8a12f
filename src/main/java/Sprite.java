import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite
  {

    // Position in 8-bit fixed point: the pixel is (fixedX >> 8, fixedY >> 8).
    public int fixedX;
    public int fixedY;
    private final Image image;

    public Sprite(final Image image)
    {
        this.image = image;
    }

    public final void draw(final Graphics graphics)
    {
        // Centred on the pixel, so fixedX 4736 (18.5 × 256) draws at x 18.
        graphics.drawImage(image, fixedX >> 8, fixedY >> 8, Graphics.HCENTER | Graphics.VCENTER);
    }

  }
