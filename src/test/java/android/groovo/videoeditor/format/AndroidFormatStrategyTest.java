/*
 * Checks the output formats that the Android strategy presets build. Video is AVC fed from a
 * surface and sized by the preset, with a bit rate derived from the frame size and frame rate; a
 * zero dimension is refused. Audio is mono AAC that keeps the input's sample rate and bit rate,
 * and it falls back to fixed values when no input format is given.
 */
package android.groovo.videoeditor.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidFormatStrategyTest {

    @Test
    public void videoIsAvcFromASurfaceAtAQuarterBitPerPixel() {
        // With a null input format, the preset alone supplies the size, bit rate, frame rate and
        // colour format checked below.
        MediaFormat format = MediaFormatStrategyPresets.createAndroid720pStrategy().createVideoOutputFormat(null);

        assertEquals(MediaFormat.MIMETYPE_VIDEO_AVC, format.getString(MediaFormat.KEY_MIME));
        assertEquals(720, format.getInteger(MediaFormat.KEY_WIDTH));
        assertEquals(1280, format.getInteger(MediaFormat.KEY_HEIGHT));
        // A quarter bit per pixel per frame: 720 × 1280 = 921,600 pixels, × 30 fps = 27,648,000, ×
        // 0.25 = 6,912,000.
        assertEquals(6912000, format.getInteger(MediaFormat.KEY_BIT_RATE));
        assertEquals(30, format.getInteger(MediaFormat.KEY_FRAME_RATE));
        assertEquals(MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface, format.getInteger(MediaFormat.KEY_COLOR_FORMAT));

        try {
            // A zero height must end in IllegalArgumentException; reaching the fail call means no
            // exception was thrown.
            MediaFormatStrategyPresets.createAndroidStrategy(720, 0).createVideoOutputFormat(null);
            fail("a zero height has no video format");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void audioIsMonoAacKeepingTheInputRateAndBitRate() {
        MediaFormatStrategy strategy = MediaFormatStrategyPresets.createAndroidStrategy(720, 1280);
        // The input is stereo MPEG audio at 44.1 kHz and 128 kbit/s; the output must drop to one
        // channel but keep both of those rates.
        MediaFormat input = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_MPEG, 44100, 2);
        input.setInteger(MediaFormat.KEY_BIT_RATE, 128000);

        MediaFormat format = strategy.createAudioOutputFormat(input);
        assertEquals(MediaFormat.MIMETYPE_AUDIO_AAC, format.getString(MediaFormat.KEY_MIME));
        assertEquals(44100, format.getInteger(MediaFormat.KEY_SAMPLE_RATE));
        assertEquals(1, format.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
        assertEquals(128000, format.getInteger(MediaFormat.KEY_BIT_RATE));

        // Without an input format, the fallbacks are 48000 Hz and 64000 bit/s.
        MediaFormat fallback = strategy.createAudioOutputFormat(null);
        assertEquals(48000, fallback.getInteger(MediaFormat.KEY_SAMPLE_RATE));
        assertEquals(64000, fallback.getInteger(MediaFormat.KEY_BIT_RATE));
    }
}
