/*
 * Checks under Robolectric how two frame stages set their output size and transform matrix: a
 * rotation given in degrees, and a fixed-size frame that fits its input inside a square output.
 */
package android.glmediakit.glimage;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GLFrameGeometryTest {

    @Test
    public void quarterTurnsSwapTheOutputSize() {
        GLFrameRotate rotate = new GLFrameRotate(90);
        rotate.setInputSize(1280, 720);
        assertEquals(720, rotate.getOutputWidth());
        assertEquals(1280, rotate.getOutputHeight());
        // x goes to y
        float[] m = rotate.getTransformMatrix();
        assertEquals(0f, m[0], 1e-6f);
        assertEquals(1f, m[1], 1e-6f);

        // A half turn does not swap the sides, so the width stays 1280.
        rotate.setAngle(180);
        assertEquals(1280, rotate.getOutputWidth());
    }

    @Test
    public void fixedSizeFrameLetterboxesKeepingTheInputAspect() {
        GLFixedSizeFrame frame = new GLFixedSizeFrame();
        frame.setOutputSize(720, 720);

        frame.setInputSize(1920, 1080);
        frame.onPreDraw();
        // A 1920x1080 input in a 720x720 output keeps the full width (scale 1) and shrinks the
        // height to 1080/1920 = 0.5625, which leaves bars above and below; the portrait case below
        // swaps the two scales.
        assertEquals(1f, frame.getTransformMatrix()[0], 1e-6f);
        assertEquals(0.5625f, frame.getTransformMatrix()[5], 1e-6f);

        frame.setInputSize(1080, 1920);
        frame.onPreDraw();
        assertEquals(0.5625f, frame.getTransformMatrix()[0], 1e-6f);
        assertEquals(1f, frame.getTransformMatrix()[5], 1e-6f);
    }
}
