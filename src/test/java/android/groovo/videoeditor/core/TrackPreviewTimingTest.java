/*
 * Checks how an AudioTrackPreview maps clip-relative frame times onto the timeline. Each reported
 * time adds the item's offset, and every restart moves the base on by the clip duration, so a
 * repeated clip is reported one clip length later.
 */
package android.groovo.videoeditor.core;

import static org.junit.Assert.assertEquals;

import android.groovo.videoeditor.format.MediaFormatStrategyPresets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackPreviewTimingTest {

    @Test
    public void framesAreReportedOnTheTimelineAndEachRepeatMovesOnByTheClipLength() {
        AudioTrackPreview preview = new AudioTrackPreview(MediaFormatStrategyPresets.createAndroid720pStrategy());
        final List<Long> reported = new ArrayList<>();
        preview.setListener(new TrackPreview.Listener() {
            @Override
            public void onPresentationTime(long pts) {
                reported.add(pts);
            }
        });
        // the item starts 5 s into the timeline and plays 2 s of its clip
        preview.setOffsetTimeUs(5000000);
        preview.setDuration(2000000);

        // without a start time nothing waits: the start becomes now
        long before = TrackPreview.getCurrentTimeUs();
        // A start time of -1 means none has been set yet; the returned start must lie within 1 s
        // of the clock read just before the call.
        long start = preview.adjustPresentationTime(new Object(), -1, 100000);
        assertEquals(before, start, 1000000);

        // restart clears the start time back to -1, so the next frame sets a new one and moves on
        // by one clip length.
        preview.restart();
        assertEquals(-1, preview.getStartTime());
        preview.adjustPresentationTime(new Object(), -1, 100000);

        // Trace: a 5,000,000 µs offset plus the 100,000 µs frame time gives 5,100,000 on the first
        // pass; after the restart, the 2,000,000 µs duration is added on top, which gives
        // 7,100,000.
        assertEquals(Arrays.asList(5100000L, 7100000L), reported);
    }
}
