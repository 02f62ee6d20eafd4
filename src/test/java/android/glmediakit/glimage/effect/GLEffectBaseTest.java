/*
 * Checks how an effect takes default uniform values from shader annotations and lets code replace
 * them, and how velocity attributes ramp per beat and then switch the effect off. It also covers
 * toggle attributes with duplicate beats, and the easing curves. RecordingEffect replaces the GL
 * uniform calls, so the uploaded floats can be read back by name without a GL context.
 */
package android.glmediakit.glimage.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.glmediakit.glimage.effect.GLEffectBase.BMAnimationInterpolation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GLEffectBaseTest {
    /**
     * amount has a precision qualifier; level and flash have no annotation and only get values set
     * by code; late sits inside main, so it shows where reading stops.
     */
    private static final String SHADER =
            "precision mediump float;\n" +
                    "uniform lowp float amount; // ## 0.0, 1.0, 0.5\n" +
                    "uniform float time; // ## 0.0, 1.0, 0.3\n" +
                    "uniform float level;\n" +
                    "uniform float flash;\n" +
                    "void main() {\n" +
                    "uniform float late; // ## 0.0, 1.0, 0.7\n" +
                    "}\n";

    /**
     * Gives each uniform its own location and keeps the last float uploaded to it by name.
     */
    static class RecordingEffect extends GLEffectBase {
        final List<String> names = new ArrayList<>();
        /**
         * Each upload overwrites the entry for its name, so after a draw the map holds the last
         * value of each uniform.
         */
        final Map<String, Float> floats = new HashMap<>();

        RecordingEffect() {
            super(RuntimeEnvironment.getApplication(), SHADER);
        }

        @Override
        protected int getUniformLocation(String name) {
            if (!names.contains(name)) {
                names.add(name);
            }
            // A name's place in names serves as its location, so setFloat can turn the location
            // back into the same name.
            return names.indexOf(name);
        }

        @Override
        protected void setFloat(int location, float value) {
            floats.put(names.get(location), value);
        }

        void drawAt(long timestampMs) {
            // The timestamp is set before drawing, so time-based uniforms such as time see it
            // during this draw.
            setTimestamp(timestampMs);
            draw();
        }
    }

    @Test
    public void annotatedUniformsBecomeDefaultsThatCodeCanReplace() {
        RecordingEffect effect = new RecordingEffect();
        effect.setEnabled(true);
        effect.drawAt(2500);

        // "lowp" is skipped and the third annotation value is the default
        assertEquals(0.5f, effect.floats.get("amount"), 0f);
        // reserved names keep their own value: time is the timestamp in seconds
        assertEquals(2.5f, effect.floats.get("time"), 0f);
        // lines after main() are not read
        assertFalse(effect.floats.containsKey("late"));

        // attributes set by code, before the first draw, replace the defaults
        RecordingEffect configured = new RecordingEffect();
        configured.addStaticAttribute("amount", 0.8f);
        configured.setEnabled(true);
        configured.drawAt(0);
        assertEquals(0.8f, configured.floats.get("amount"), 0f);
    }

    @Test
    public void beatAnimatesFromMinToItsValueOverTheDurationThenEnds() {
        RecordingEffect effect = new RecordingEffect();
        // Arguments as this test uses them: min 2, max 6 and default 1, which is restored at the
        // end.
        effect.addVelocityAttribute("level", 2f, 6f, 1f);
        effect.setDuration(2f);
        effect.setReverse(true);

        effect.setTimestamp(1000);
        // A velocity of 0.5 maps into min 2 to max 6 as 2 + 0.5 × 4 = 4, and the beat enables the
        // effect from the 1000 ms timestamp.
        effect.applyVelocity(0.5f);
        assertTrue(effect.isEnabled());

        // a quarter of the way from min 2 to the beat's value 4
        effect.drawAt(1500);
        // 1500 ms is 0.5 s into the 2 s duration, a quarter; the value fits a linear ramp, 2 +
        // 0.25 × (4 − 2) = 2.5.
        assertEquals(2.5f, effect.floats.get("level"), 1e-5f);

        effect.drawAt(3100);
        // 3100 ms is 2.1 s after the beat, past the 2 s duration, so the effect has switched
        // itself off.
        assertFalse(effect.isEnabled());
        // reverse puts the default back once it is over
        effect.setEnabled(true);
        effect.drawAt(3200);
        assertEquals(1f, effect.floats.get("level"), 0f);
    }

    @Test
    public void toggleFlipsPerBeatAndBeatsDuringARunAreDroppedUnlessDuplicatesAllowed() {
        RecordingEffect effect = new RecordingEffect();
        // The trailing true makes flash a toggle between 0 and 1 on each beat rather than a ramp.
        effect.addVelocityAttribute("flash", 0f, 1f, 0f, true);
        effect.allowDuplicated(false);

        effect.applyVelocity(1f);
        effect.applyVelocity(1f);
        effect.drawAt(0);
        // With duplicates off, the first beat flips 0 to 1 and the second, still within the run,
        // is dropped, so the value stays 1.
        assertEquals(1f, effect.floats.get("flash"), 0f);

        effect.allowDuplicated(true);
        effect.applyVelocity(1f);
        effect.drawAt(0);
        // With duplicates allowed, a further beat flips the toggle back from 1 to 0.
        assertEquals(0f, effect.floats.get("flash"), 0f);
    }

    @Test
    public void easingCurves() {
        // Progress 0.5 between 1 and 3 gives 2; squared, 0.5² = 0.25; quadratic out gives 1 − 0.5²
        // = 0.75; cubic out gives 1 − 0.5³ = 0.875.
        assertEquals(2f, BMAnimationInterpolation.Linear.getInterpolation(0.5f, 1f, 3f), 1e-6f);
        assertEquals(0.25f, BMAnimationInterpolation.QuadraticIn.getInterpolation(0.5f, 0f, 1f), 1e-6f);
        assertEquals(0.75f, BMAnimationInterpolation.QuadraticOut.getInterpolation(0.5f, 0f, 1f), 1e-6f);
        assertEquals(0.875f, BMAnimationInterpolation.CubicOut.getInterpolation(0.5f, 0f, 1f), 1e-6f);
        // the in-out curves reach the midpoint halfway
        assertEquals(5f, BMAnimationInterpolation.QuadraticInOut.getInterpolation(0.5f, 0f, 10f), 1e-6f);
        // At full progress the cubic in-out curve reaches the end value, 10.
        assertEquals(10f, BMAnimationInterpolation.CubicInOut.getInterpolation(1f, 0f, 10f), 1e-5f);
    }
}
