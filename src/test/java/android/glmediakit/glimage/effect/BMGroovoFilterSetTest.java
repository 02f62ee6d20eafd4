/*
 * Checks that a filter set fed parsed beat data enables the kick, snare or combined filter whose
 * beat falls on the current timestamp. It also checks that the music's seek time shifts which beat
 * a video timestamp reads. BeatSet subclasses the set only to supply cloneFilterSet, building a
 * new instance on the same context.
 */
package android.glmediakit.glimage.effect;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.groovo.videoeditor.BMAudioData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BMGroovoFilterSetTest {
    private static final String SHADER = "precision mediump float;\nvoid main() {\n}\n";

    private static class BeatSet extends BMGroovoFilterSet {
        BeatSet(Context context) {
            super(context);
        }

        @Override
        public BMGroovoFilterSet cloneFilterSet() {
            return new BeatSet(mContext);
        }
    }

    @Test
    public void eachBeatTriggersTheFilterOfItsTypeAtTheMusicTime() {
        Context context = RuntimeEnvironment.getApplication();
        // kick and snare together at 1 s, a snare alone at 2 s
        BMAudioData audio = new BMAudioData() {
            {
                // Timings and velocities are strings paired by index; the snare list is out of
                // order, and its 1.0 entry falling on the kick's 1.0 is what makes 1000 ms a
                // combined beat in the asserts below.
                generateAudioData("{\"bpm\":\"120\",\"kick_timing_s\":[\"1.0\"],\"kick_velocity\":[\"0.8\"],"
                        + "\"snare_timing_s\":[\"2.0\",\"1.0\"],\"snare_velocity\":[\"0.6\",\"0.4\"],\"energy\":[]}");
            }
        };
        GLEffectBase kick = new GLEffectBase(context, SHADER);
        GLEffectBase snare = new GLEffectBase(context, SHADER);
        GLEffectBase kickSnare = new GLEffectBase(context, SHADER);
        BeatSet set = new BeatSet(context);
        set.setKickSnareFilter(kick, snare, kickSnare);
        set.updateFilterSet();
        set.setAudioData(audio);

        set.setTimestamp(500);
        // At 500 ms no beat has been reached yet, so all three filters stay off.
        assertFalse(kick.isEnabled() || snare.isEnabled() || kickSnare.isEnabled());

        set.setTimestamp(1000);
        assertTrue(kickSnare.isEnabled());
        // When kick and snare land on one time, only the combined filter turns on, not either
        // single one.
        assertFalse(kick.isEnabled() || snare.isEnabled());

        // with the music trimmed by 1 s, video time 1 s is music time 2 s
        audio.setMusicSeekTimeMs(1000);
        set.setTimestamp(1000);
        // The same video timestamp now reads music time 2000 ms, where only the snare at 2.0 s
        // lies.
        assertTrue(snare.isEnabled());
        assertFalse(kick.isEnabled());
    }
}
