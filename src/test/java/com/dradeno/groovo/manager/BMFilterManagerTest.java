/*
 * Checks the filter list that BMFilterManager builds and what individual filter sets draw. Ids
 * must equal list positions, and names must be unique ignoring case. A beat-driven set must switch
 * on exactly one more frame when a kick in its audio data comes due. Frame state is read by
 * reflection from each set's private mFrames list after setTimestamp has moved the set to a time.
 */
package com.dradeno.groovo.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.glmediakit.glimage.GLFrameBase;
import android.glmediakit.glimage.effect.BMGroovoFilterSet;
import android.groovo.videoeditor.BMAudioData;

import com.dradeno.groovo.editor.effect.GroovoFilterGridlock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BMFilterManagerTest {

    @Test
    public void filterIdIsThePositionInTheList() {
        ArrayList<BMGroovoFilterSet> filters = BMFilterManager.getInstance().getFilters();

        // Position 0 is the set named "None", and the list must hold more sets than that one.
        assertEquals("None", filters.get(0).getName());
        assertTrue(filters.size() > 1);
        // Every set's id is checked against its index, so the numbering may have no gaps and no
        // repeats.
        for (int i = 0; i < filters.size(); i++) {
            assertEquals(i, filters.get(i).getFilterId());
        }
        // One set per name: sets written twice under one id are listed once.
        assertEquals(filters.size(), filters.stream().map(f -> f.getName().toLowerCase()).distinct().count());
    }

    /**
     * Reads the set's private mFrames list by reflection, so renaming that field breaks these
     * tests.
     */
    private static List<GLFrameBase> frames(BMGroovoFilterSet set) {
        return ReflectionHelpers.getField(set, "mFrames");
    }

    /**
     * Moves the set to the given time in milliseconds, then counts the frames that report
     * themselves enabled at that moment.
     */
    private static long enabledAt(BMGroovoFilterSet set, long timestampMs) {
        set.setTimestamp(timestampMs);
        return frames(set).stream().filter(GLFrameBase::isEnabled).count();
    }

    @Test
    public void setsDrawTheEffectsTheyBuild() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<BMGroovoFilterSet> filters = BMFilterManager.getInstance().getFilters();
        BMGroovoFilterSet glow = filters.stream().filter(f -> f.getName().equals("Glow")).findFirst().get();
        // the empty first frame, then the glow
        assertEquals(2, frames(glow).size());

        BMGroovoFilterSet tvFoam = filters.stream().filter(f -> f.getName().equals("TV Foam")).findFirst().get();
        // The TV Foam set from the list and a freshly built Gridlock set go through the same
        // check.
        for (BMGroovoFilterSet set : new BMGroovoFilterSet[] {tvFoam, new GroovoFilterGridlock(context)}) {
            // a kick at 1 s sets off the set's beat effect
            set.setAudioData(new BMAudioData() {
                {
                    // Audio data at 120 bpm with a single kick at 1.0 s of velocity 0.8, and no
                    // snares or energy values.
                    generateAudioData("{\"bpm\":\"120\",\"kick_timing_s\":[\"1.0\"],\"kick_velocity\":[\"0.8\"],"
                            + "\"snare_timing_s\":[],\"snare_velocity\":[],\"energy\":[]}");
                }
            });
            // At 500 ms the kick is still ahead; at 1000 ms exactly one more frame must be
            // enabled. The set's name labels any failure.
            assertEquals(set.getName(), enabledAt(set, 500) + 1, enabledAt(set, 1000));
        }
    }
}
