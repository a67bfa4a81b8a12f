/*
 * Checks TrailEffect by drawing into a Recorder, a Graphics subclass that logs each fillRect as a
 * dot with the colour then set, and each drawImage as a sprite head. setUp reseeds the shared
 * generator with seed 7 and installs a sprite with no image, which draw can use because Recorder
 * never touches the image. The tests cover where the heads start, how many draws a run lasts, dot
 * size, colour fading past half the trail, and the bounds of randomInt.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.Test;

public class TrailEffectTest
{
    /** Records dots as {x, y, width, height, colour} and sprite heads as {x, y}. */
    static final class Recorder extends Graphics
    {
        /**
         * Holds the last setColor value, so every dot captures the colour that was current when it
         * was filled.
         */
        int color;
        final List<int[]> dots = new ArrayList<int[]>();
        final List<int[]> heads = new ArrayList<int[]>();

        public void setColor(int rgb) { color = rgb; }
        public void fillRect(int x, int y, int w, int h) { dots.add(new int[] {x, y, w, h, color}); }
        public void drawImage(Image image, int x, int y, int anchor) { heads.add(new int[] {x, y}); }
    }

    @Before
    public void setUp()
    {
        // A fixed seed makes the random start columns and colours the same on every run.
        Game.random = new Random(7);
        Game.sparkSprite = new Sprite(null);
    }

    /**
     * Every pass gets a fresh Recorder, so the result holds only the last draw's output. A count
     * of 0 returns null.
     */
    private static Recorder draws(TrailEffect effect, int count)
    {
        Recorder recorder = null;
        for (int n = 0; n < count; n++)
        {
            recorder = new Recorder();
            effect.draw(recorder);
        }
        return recorder;
    }

    @Test
    public void firstDrawPutsAllHeadsAtTheOriginOfTheStylesColumn()
    {
        for (int style = 0; style < 4; style++)
        {
            TrailEffect effect = new TrailEffect(style);
            effect.start(160, 40, false);
            Recorder recorder = draws(effect, 1);
            assertEquals(30, recorder.heads.size());
            int x = recorder.heads.get(0)[0];
            // Even styles must start in x 41..124 and odd styles in x 125..208. All 30 heads share
            // that x and sit at y 280.
            int left = style % 2 == 0 ? 41 : 125;
            assertTrue("style " + style + " x " + x, x >= left && x <= left + 83);
            for (int[] head : recorder.heads)
            {
                assertEquals(x, head[0]);
                assertEquals(280, head[1]);
            }
        }
    }

    @Test
    public void runEndsAfterItsFrameLoopAndDoneOrIdleEffectsDrawNothing()
    {
        TrailEffect effect = new TrailEffect(0);
        assertTrue(effect.done);
        assertTrue(draws(effect, 1).heads.isEmpty());

        // Frames 1..15 take a draw each, 15..31 two a draw, 31..40 three, then 41..46 one each.
        effect.start(160, 40, false);
        // These 31 draws leave the run one draw short of done. The 32nd draw ends it.
        Recorder last = draws(effect, 15 + 8 + 3 + 5);
        assertFalse(effect.done);
        assertEquals(30, last.heads.size());
        last = draws(effect, 1);
        assertTrue(effect.done);
        // A finished run emits nothing, and it stays empty on later draws until start is called
        // again.
        assertTrue(last.heads.isEmpty() && last.dots.isEmpty());
        last = draws(effect, 1);
        assertTrue(last.heads.isEmpty() && last.dots.isEmpty());
    }

    private static void assertDotSize(Recorder recorder, int size)
    {
        // Without this check, an empty draw would pass the size loop vacuously.
        assertFalse(recorder.dots.isEmpty());
        for (int[] dot : recorder.dots)
        {
            assertEquals(size, dot[2]);
            assertEquals(size, dot[3]);
        }
    }

    @Test
    public void smallDotsAreOnePixelForTheFirstTenStepsOnly()
    {
        for (int pass = 0; pass < 2; pass++)
        {
            TrailEffect effect = new TrailEffect(1);
            // Pass 0 starts with true, which should give 1-pixel dots in the early steps. Pass 1
            // starts with false and expects 2-pixel dots throughout. The second call continues the
            // same effect, so it checks the 25th draw.
            effect.start(160, 40, pass == 0);
            // Draw 12 shows steps 5..10, draw 25 steps 28..33.
            assertDotSize(draws(effect, 12), pass == 0 ? 1 : 2);
            assertDotSize(draws(effect, 13), 2);
        }
    }

    @Test
    public void dotsPastHalfTheLengthFadeTowardThePalette()
    {
        TrailEffect effect = new TrailEffect(2);
        effect.start(160, 40, false);
        // With the 19 draws here, the next draw is the 20th.
        draws(effect, 19);
        // Frame is 23: this draw shows steps 17..22, 30 dots a step; steps 21 and 22 are past 40 / 2.
        Recorder recorder = draws(effect, 1);
        // That is 6 steps (17 to 22) times 30 dots.
        assertEquals(6 * 30, recorder.dots.size());
        for (int k = 0; k < recorder.dots.size(); k++)
        {
            int step = 17 + k / 30;
            int raw = 0;
            for (int c = 0; c < 3; c++)
            {
                // Each entry is masked to 0..255 and packed as red, green, blue into 0xRRGGBB.
                raw = (raw << 8) | (effect.colorHistory[step][c] & 255);
            }
            // Drops any alpha bits the colour may carry, so the comparison uses RGB only.
            int color = recorder.dots.get(k)[4] & 0xFFFFFF;
            if (step <= 20)
            {
                assertEquals(raw, color);
                continue;
            }
            // A faded dot must differ from its stored colour, and each channel must lie between
            // the stored value and the background's, inclusive.
            assertNotEquals(raw, color);
            for (int shift = 0; shift < 24; shift += 8)
            {
                int from = raw >> shift & 255;
                int to = TrailEffect.palette[0] >> shift & 255;
                int got = color >> shift & 255;
                assertTrue("step " + step, got >= Math.min(from, to) && got <= Math.max(from, to));
            }
        }
    }

    @Test
    public void randomIntStaysBelowItsBoundAndZeroGivesZero()
    {
        // A bound of zero must return 0 rather than throw.
        assertEquals(0, TrailEffect.randomInt(0));
        for (int n = 0; n < 1000; n++)
        {
            int value = TrailEffect.randomInt(7);
            assertTrue(value >= 0 && value < 7);
        }
    }
}
