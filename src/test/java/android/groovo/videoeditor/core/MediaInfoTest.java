/*
 * Checks that MediaInfo, built from a path whose metadata is seeded into Robolectric's shadow
 * retriever, reads each numeric key separately. Width, height, rotation and duration parse
 * normally, while an unparsable bitrate and an absent frame rate both stay at zero.
 */
package android.groovo.videoeditor.core;

import static org.junit.Assert.assertEquals;

import android.media.MediaMetadataRetriever;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
public class MediaInfoTest {

    @Test
    public void readsEachKeyOnItsOwnAndLeavesBadOnesAtZero() {
        String path = "/sdcard/clip.mp4";
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        // The bitrate value is not a number, and it must not stop the other keys from being read;
        // the test expects only this field to end up as 0.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_BITRATE, "fast");

        MediaInfo info = new MediaInfo(path);

        assertEquals(1920, info.videoWidth);
        assertEquals(1080, info.videoHeight);
        assertEquals(90, info.rotation);
        assertEquals(5000, info.duration);
        assertEquals(0, info.bitrate);
        // No frame-rate key is seeded, so frameRate keeps its default of 0.
        assertEquals(0f, info.frameRate, 0f);
    }
}
