/*
 * Builds encoder output formats for one fixed target size: H.264 video with a bit rate derived
 * from the frame area, and mono AAC audio. Width and height are set once in the constructor. The
 * size getters and the video builder read them, while the audio builder ignores them. The video
 * format asks for surface color input, so frames reach the encoder through a Surface rather than
 * through byte buffers. Audio keeps the input's sample rate and bit rate when the input format
 * carries them.
 */
package android.groovo.videoeditor.format;

import android.groovo.videoeditor.utils.Log;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

public class AndroidFormatStrategy implements MediaFormatStrategy {
    private static final String TAG = "720pFormatStrategy";
    private final int mWidth;
    private final int mHeight;
    private static final int VIDEO_FRAME_RATE = 30;
    private static final int VIDEO_I_FRAME_INTERVAL = 3;

    private static final float BPP = 0.25f;

    private static final int AUDIO_BIT_RATE = 64 * 1000;
    private static final int AUDIO_CHANNEL_COUNT = 1;
    private static final int AUDIO_SAMPLE_RATE = 48000;

    public static final boolean USE_INPUT_MEDIAFORMAT = true;

    public AndroidFormatStrategy(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    @Override
    public int getOutputWidth() {
        return mWidth;
    }

    @Override
    public int getOutputHeight() {
        return mHeight;
    }

    @Override
    public MediaFormat createVideoOutputFormat(MediaFormat inputFormat) {
        int outWidth,
                outHeight;
        // Rejects zero or negative sizes only here, on first use. A strategy built with (0, 720)
        // constructs without error but throws when the video format is requested.
        if (mWidth <= 0 || mHeight <= 0) {
            throw new IllegalArgumentException("width or height is 0" );
        }
        outWidth = mWidth;
        outHeight = mHeight;
        // For 720x1280 this gives 6,912,000 bits per second, as traced in calcBitRate.
        int outBitRate = calcBitRate();

        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, outWidth, outHeight);

        format.setInteger(MediaFormat.KEY_BIT_RATE, outBitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, VIDEO_FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, VIDEO_I_FRAME_INTERVAL);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        Log.d(TAG, "createVideoOutputFormat, MediaFormat: " + format.toString());
        return format;
    }

    @Override
    public MediaFormat createAudioOutputFormat(MediaFormat inputFormat) {
        int sampleRate = AUDIO_SAMPLE_RATE;
        int audioBitrate = AUDIO_BIT_RATE;
        // A null input format, or a missing key, falls back to 48000 Hz and 64000 bps. The channel
        // count is forced to one whatever the input has.
        if (inputFormat != null) {
            if (inputFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {sampleRate = inputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);}
            if (inputFormat.containsKey(MediaFormat.KEY_BIT_RATE)) {audioBitrate = inputFormat.getInteger(MediaFormat.KEY_BIT_RATE);}
        }
        final MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, AUDIO_CHANNEL_COUNT);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);

        format.setInteger(MediaFormat.KEY_BIT_RATE, audioBitrate);
        Log.d(TAG, "createAudioOutputFormat, MediaFormat: " + format.toString());
        return format;
    }

    private int calcBitRate() {
        // 0.25 bits per pixel per frame at 30 fps: 0.25 * 30 * 720 * 1280 = 6,912,000. The product
        // is computed in float and then truncated to int.
        return (int)(BPP * VIDEO_FRAME_RATE * mWidth * mHeight);
    }
}
