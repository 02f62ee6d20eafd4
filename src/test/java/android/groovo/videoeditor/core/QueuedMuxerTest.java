/*
 * Drives QueuedMuxer over a real MediaMuxer writing to the app's cache directory, and records each
 * sample it hands on through the listener. Samples written before the muxer starts are held back,
 * then flushed in arrival order once it starts. The first test shows that an audio format alone
 * doesn't start the muxer and the video format does. The second shows that once the muxer has
 * started on the video format, a later audio format is ignored and audio samples are dropped
 * rather than queued.
 */
package android.groovo.videoeditor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QueuedMuxerTest {
    /**
     * Each entry is {trackIndex, presentationTimeUs} as passed to onPresentationTime, kept in the
     * order the muxer writes them out.
     */
    private final List<long[]> mWritten = new ArrayList<>();
    private QueuedMuxer mMuxer;

    @Before
    public void setUp() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "out.mp4");
        mMuxer = new QueuedMuxer(new MediaMuxer(file.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4),
                new QueuedMuxer.Listener() {
                    @Override
                    public void onDetermineOutputFormat() {
                    }

                    @Override
                    public void onPresentationTime(int trackIndex, long presentationTimeUs) {
                        mWritten.add(new long[]{trackIndex, presentationTimeUs});
                    }
                });
    }

    /**
     * Writes a 4-byte sample with offset 0 and no flags at the given time; the bytes don't matter,
     * only the sample type and the timestamp.
     */
    private void write(QueuedMuxer.SampleType type, long presentationTimeUs) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.set(0, 4, presentationTimeUs, 0);
        mMuxer.writeSampleData(type, ByteBuffer.wrap(new byte[]{1, 2, 3, 4}), info);
    }

    @Test
    public void samplesWaitForTheVideoFormatThenGoOutInOrderOnTheirTracks() {
        mMuxer.setOutputFormat(QueuedMuxer.SampleType.AUDIO, MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1));
        write(QueuedMuxer.SampleType.AUDIO, 0);
        write(QueuedMuxer.SampleType.AUDIO, 23000);
        // Only the audio format is known, so both audio samples wait in the queue and nothing has
        // reached the listener yet.
        assertTrue(mWritten.isEmpty());

        mMuxer.setOutputFormat(QueuedMuxer.SampleType.VIDEO, MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 720, 1280));
        write(QueuedMuxer.SampleType.VIDEO, 33333);

        // The video format starts the muxer, which flushes the two queued audio samples before the
        // new video one: 2 + 1 = 3 writes, with audio first, the second audio at 23000 µs, and
        // video last on a track that isn't the audio track.
        assertEquals(3, mWritten.size());
        assertTrue(mMuxer.isAudioTrack((int) mWritten.get(0)[0]));
        assertEquals(23000, mWritten.get(1)[1]);
        assertFalse(mMuxer.isAudioTrack((int) mWritten.get(2)[0]));
    }

    @Test
    public void formatsAfterTheStartAreIgnoredAndLateAudioIsDropped() {
        // Video format first: the muxer starts here without waiting for an audio format.
        mMuxer.setOutputFormat(QueuedMuxer.SampleType.VIDEO, MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 720, 1280));
        // every new encoder reports its format again
        mMuxer.setOutputFormat(QueuedMuxer.SampleType.VIDEO, MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 720, 1280));
        // This arrives after the start, so it is ignored and audio never gets a track.
        mMuxer.setOutputFormat(QueuedMuxer.SampleType.AUDIO, MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1));

        write(QueuedMuxer.SampleType.AUDIO, 0);
        write(QueuedMuxer.SampleType.VIDEO, 33333);

        // The audio sample at 0 is dropped rather than queued, which leaves only the video sample
        // at 33333.
        assertEquals(1, mWritten.size());
        assertEquals(33333, mWritten.get(0)[1]);
    }
}
