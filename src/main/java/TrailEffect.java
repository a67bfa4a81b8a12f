/*
 * Animates a burst of sparks that fly out from one origin, arc under a gravity term and leave
 * colored trails on a Graphics target. start seeds the spark velocities and a base color and
 * clears done. Each draw call first advances the animation through update and then plots the
 * recent frames of every spark, so update need not be called separately. Positions are recomputed
 * from frame indices rather than stored, while colorHistory records the color that is
 * random-walked at each frame.
 */
import javax.microedition.lcdui.Graphics;

public final class TrailEffect
  {

    public int spread;
    public int sparkCount;
    public int length;
    public int style;
    public boolean done;
    private int originX;
    private int originY;
    private int[] velocityX;
    private int[] velocityY;
    private int red;
    private int green;
    private int blue;
    private int frame;
    /**
     * Indexed by frame, with three channel bytes per frame; bytes are signed, so draw masks them
     * with 255 to get 0..255 back.
     */
    public byte[][] colorHistory;
    /**
     * Only entry 0 is read here: the color that late trail dots blend toward.
     */
    public static int[] palette =
      {
        6031882, 11555, 6199, 986949, 4328514
      };
    public boolean smallDots;
    /**
     * Number of frames behind the head that stay drawn, and also how many frames past length the
     * effect runs before done is set.
     */
    public int trailLength;

    public static int randomInt(final int maxValue)
    {
        if(maxValue == 0)
          {
            return 0;
          }
        // The mask keeps the value in 0..4095 and non-negative, so the result is 0..maxValue-1 for
        // maxValue up to 4096.
        return (Game.random.nextInt() & 0X0FFF) % maxValue;
    }

    private static int blendColor(int color1, int color2, int factor, int maxFactor)
    {
        if(factor < 0)
          {
            factor = 0;
          }
        if(factor > maxFactor)
          {
            factor = maxFactor;
          }
        int red1 = color1 >> 16 & 255;
        int green1 = color1 >> 8 & 255;
        int blue1 = color1 & 255;
        int red2 = color2 >> 16 & 255;
        int green2 = color2 >> 8 & 255;
        int blue2 = color2 & 255;
        // Linear mix per channel: factor 1 of maxFactor 4 moves red 0 toward 200 by 50; the return
        // then adds an opaque alpha byte.
        red1 += ((red2 - red1)  * factor) / maxFactor;
        green1 += ((green2 - green1) * factor) / maxFactor;
        blue1 += ((blue2 - blue1) * factor) / maxFactor;
        return -16777216 + (red1 << 16) + (green1 << 8) + blue1;
    }

    public TrailEffect(final int style)
    {
        // Starts finished so update and draw do nothing until start is called.
        done = true;
        trailLength = 6;
        this.style = style;
    }

    public final void start(final int spread, final int length, final boolean smallDots) {
        this.spread = spread;
        sparkCount = 30;
        this.length = length;
        this.smallDots = smallDots;
        velocityX = new int[sparkCount];
        velocityY = new int[sparkCount];
        colorHistory = new byte[this.length][3];
        // Each channel begins in 128..255.
        red = randomInt(128) + 128;
        green = randomInt(128) + 128;
        blue = randomInt(128) + 128;
        switch (style) {
            case 0:
                originX = 11 + randomInt(84) + 30;
                originY = 18 + randomInt(55) + 10;
                break;
            case 1:
                originX = 11 + randomInt(84) + 114;
                originY = 18 + randomInt(55) + 10;
                break;
            case 2:
                originX = 11 + randomInt(84) + 30;
                originY = 18 + randomInt(55) + 65;
                break;
            case 3:
                originX = 11 + randomInt(84) + 114;
                originY = 18 + randomInt(55) + 65;
                break;
        }

        // the vertical origin is fixed regardless of style
        originY = 280;
        for(int i = 0; i < sparkCount; i++)
          {
             // With spread 16, velocityX falls in -8..7 and velocityY in 32..45 ((0..111)>>3 plus
             // 32), so every spark rises and drifts sideways.
             velocityX[i] = randomInt(this.spread) - (this.spread >> 1);
             velocityY[i] = (randomInt(this.spread * 7) >> 3) + (this.spread << 1);
          }
        frame = 0;
        done = false;
    }

    public final void update() {
        if(done)
          {
            return;
          }
        // The guard is checked before ++frame, so each call advances frame by one plus frame/16
        // steps, speeding up as the effect ages; once frame reaches length, each call increments
        // it once and records no color.
        for(int j = 0; j <= frame >> 4 && ++frame < length; j++)
          {
            int k = randomInt(64) - 32 + red;
            // A step that would leave 0..255 is dropped, which keeps the channel in byte range.
            if(k >= 0 && k < 256)
              {
                 red = k;
              }
            k = randomInt(64) - 32 + green;
            if(k >= 0 && k < 256)
              {
                 green = k;
              }
            k = randomInt(64) - 32 + blue;
            if(k >= 0 && k < 256)
              {
                 blue = k;
              }
            colorHistory[frame][0] = (byte)red;
            colorHistory[frame][1] = (byte)green;
            colorHistory[frame][2] =(byte)blue;
          }

        if(frame >= length + trailLength)
          {
            done = true;
          }
    }

    public final void draw(final Graphics graphics)
    {
        if(length == 0)
          {
            return;
          }
        // The window is taken before update advances frame, so the drawn frames lag the recorded
        // ones by one call.
        int start = frame - trailLength;
        int end = frame;
        if(start < 0)
          {
            start = 0;
          }
        if(end >= length)
          {
            end = length - 1;
          }
        update();
        if(done)
          {
          return;
          }
        for(int i = start; i <= end; i++)
          {
            // Gravity grows with the square of the frame: at i 16 it is 600*256>>12 = 37 pixels,
            // against a rise of 10 for velocityY 40, so y ends 27 below originY.
            final int gravity = (600 * i * i) >> 12;
            for(int j = 0; j < sparkCount; j++)
              {
                final int x = originX + ((velocityX[j] * i) >> 6);
                final int rise = (velocityY[j] * i) >> 6;
                final int y = originY - (rise - gravity);
                if(i == end)
                  {
                    // the head of each spark is drawn with the sprite, in 8-bit fixed point
                    Game.sparkSprite.fixedX =  x << 8;
                    Game.sparkSprite.fixedY =  y << 8;
                    Game.sparkSprite.draw(graphics);

                  } else
                  {
                    int historyRed = colorHistory[i][0] & 255;
                    int historyGreen = (colorHistory[i][1] & 255) << 8;
                    int historyBlue = (colorHistory[i][2] & 255);
                    int color =  (historyRed << 16) + historyGreen + historyBlue ;

                    // In the second half of the trail a dot fades toward palette[0] in proportion
                    // to i/length; with length 40, i 30 is three quarters of the way.
                    if(i > length >> 1)
                      {
                        graphics.setColor(blendColor(color, palette[0], i, length));
                      } else
                      {
                        graphics.setColor(color);
                      }
                    // Early frames use 1-pixel dots only when smallDots was set in start.
                    if(i <= 10 && smallDots)
                    {
                    graphics.fillRect(x, y, 1, 1);
                    } else
                      {
                        graphics.fillRect(x, y, 2 ,2);
                      }
                  }
              }

          }

    }

  }
