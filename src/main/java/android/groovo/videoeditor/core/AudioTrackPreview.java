/*
 * Decodes a source's audio and writes the PCM straight into a streaming AudioTrack for live
 * playback. stepPipeline drains decoded buffers into the track, then feeds compressed samples from
 * the extractor, and in repeat mode restarts once the decoder reaches end of stream. The
 * AudioTrack is rebuilt whenever the decoder reports its actual output format, and it keeps the
 * last volume set. setup, stepPipeline and release synchronize on the instance; setVolume does
 * not, and reaches the track through a single read of the field.
 */
package android.groovo.videoeditor.core;

import android.groovo.videoeditor.format.MediaFormatStrategy;
import android.groovo.videoeditor.utils.Log;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Plays the first audio track of a source through an AudioTrack at the set volume, paced by the
 * same start time as the video preview. Without an audio track setup leaves the format null.
 */
public class AudioTrackPreview extends TrackPreview {
    private static final String TAG = "AudioTrackPreview";
    private static final String MIME_AUDIO = "audio/";

    private AudioTrack mAudioTrack;
    /**
     * Kept so that a rebuilt AudioTrack starts at the last volume set.
     */
    private float mVolume = 1.0f;
    /**
     * Reused copy buffer, grown to the largest decoded buffer seen so far; it starts empty.
     */
    private byte[] mPcm = new byte[0];

    public AudioTrackPreview(MediaFormatStrategy formatStrategy) {
        super(formatStrategy);
    }

    public void setVolume(float volume) {
        mVolume = volume;
        // Read once: the pipeline thread may replace the track or set it to null meanwhile.
        AudioTrack track = mAudioTrack;
        if (track != null) {
            track.setVolume(volume);
        }
    }

    @Override
    public synchronized void setup() {
        mTrackIndex = getFirstTrackIndex(mExtractor, MIME_AUDIO);
        // No decoder or AudioTrack is created here in this case.
        if (mTrackIndex < 0) {
            return;
        }
        mTrackFormat = mExtractor.getTrackFormat(mTrackIndex);
        mExtractor.selectTrack(mTrackIndex);

        try {
            mDecoder = MediaCodec.createDecoderByType(mTrackFormat.getString(MediaFormat.KEY_MIME));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        mDecoder.configure(mTrackFormat, null, null, 0);
        mDecoder.start();
        mDecoderStarted = true;

        // The first AudioTrack follows the input format and is rebuilt if the decoder's output
        // format differs.
        createAudioTrack(mTrackFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE),
                mTrackFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
        mIsFinish = false;
    }

    private void createAudioTrack(int sampleRate, int channelCount) {
        // Any earlier track is stopped and released first, so only one AudioTrack exists at a
        // time.
        releaseAudioTrack();
        // Any channel count other than 1 gets a stereo mask.
        int channelMask = (channelCount == 1) ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        // The builder below is given at least 4096 bytes, which also covers getMinBufferSize
        // returning a negative error code.
        int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT);
        mAudioTrack = new AudioTrack.Builder()
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build())
                .setAudioFormat(new AudioFormat.Builder()
                        .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .setSampleRate(sampleRate)
                        .setChannelMask(channelMask)
                        .build())
                .setBufferSizeInBytes(Math.max(bufferSize, 4096))
                .setTransferMode(AudioTrack.MODE_STREAM)
                .build();
        mAudioTrack.setVolume(mVolume);
        // Playback starts at once; in stream mode the track plays samples as write supplies them.
        mAudioTrack.play();
    }

    /**
     * Seeks back to the seek time; the decoder is flushed so it takes input again after its end.
     */
    @Override
    public void restart() {
        super.restart();
        // flush is only valid on a started decoder, and setup starts none when the source has no
        // audio track.
        if (mDecoderStarted) {
            mDecoder.flush();
        }
    }

    @Override
    public synchronized boolean stepPipeline() {
        boolean busy = false;
        int status;
        do {
            status = drainDecoder(TIMEOUT_USEC);
            if (status != DRAIN_STATE_NONE) busy = true;
            // Once the preview is marked finished, the step returns without feeding more input.
            if (mIsFinish) {
                return busy;
            }
        } while (status == DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY);

        while (drainExtractor(TIMEOUT_USEC) != DRAIN_STATE_NONE) busy = true;

        // In repeat mode, end of stream loops playback instead of ending it.
        if (mIsRepeatMode && mIsDecoderEOS) {
            restart();
        }
        return busy;
    }

    @Override
    public synchronized void release() {
        super.release();
        releaseAudioTrack();
    }

    private void releaseAudioTrack() {
        if (mAudioTrack != null) {
            try {
                // stop throws IllegalStateException on a track that is not initialized; the
                // exception is logged so that release still runs.
                mAudioTrack.stop();
            } catch (IllegalStateException e) {
                Log.w(TAG, "error: " + e.getLocalizedMessage());
            }
            mAudioTrack.release();
            mAudioTrack = null;
        }
    }

    private int drainExtractor(final long timeoutUs) {
        if (mIsExtractorEOS) {
            return DRAIN_STATE_NONE;
        }
        final int trackIndex = mExtractor.getSampleTrackIndex();
        // Another track's sample is left in place for its own reader.
        if (trackIndex >= 0 && trackIndex != mTrackIndex) {
            return DRAIN_STATE_NONE;
        }
        final int result = mDecoder.dequeueInputBuffer(timeoutUs);
        if (result < 0) {
            return DRAIN_STATE_NONE;
        }
        // No samples left: an empty end-of-stream buffer is queued and the feed loop ends.
        if (trackIndex < 0) {
            mIsExtractorEOS = true;
            mDecoder.queueInputBuffer(result, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return DRAIN_STATE_NONE;
        }
        final int sampleSize = mExtractor.readSampleData(mDecoder.getInputBuffer(result), 0);
        mDecoder.queueInputBuffer(result, 0, sampleSize, mExtractor.getSampleTime(), 0);
        mExtractor.advance();
        return DRAIN_STATE_CONSUMED;
    }

    private int drainDecoder(final long timeoutUs) {
        if (mIsDecoderEOS) {
            return DRAIN_STATE_NONE;
        }
        final int result = mDecoder.dequeueOutputBuffer(mBufferInfo, timeoutUs);
        switch (result) {
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                return DRAIN_STATE_NONE;
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                final MediaFormat format = mDecoder.getOutputFormat();
                // The track is rebuilt for the decoder's real rate and channel count.
                createAudioTrack(format.getInteger(MediaFormat.KEY_SAMPLE_RATE),
                        format.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
                return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
        }
        if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            mIsDecoderEOS = true;
        }
        final int size = mBufferInfo.size;
        if (size > 0) {
            final ByteBuffer buffer = mDecoder.getOutputBuffer(result);
            // The array only grows; a smaller buffer reuses it.
            if (mPcm.length < size) {
                mPcm = new byte[size];
            }
            buffer.position(mBufferInfo.offset);
            // Copied before releaseOutputBuffer, because the codec may reuse its buffer after
            // that.
            buffer.get(mPcm, 0, size);
        }
        final long presentationTimeUs = mBufferInfo.presentationTimeUs;
        mDecoder.releaseOutputBuffer(result, false);
        if (size > 0) {
            // The blocking stream-mode write waits for room in the track, which holds decoding to
            // the pace of playback.
            mAudioTrack.write(mPcm, 0, size);
            // Updates the play start time from this buffer's presentation time through the shared
            // sync object.
            mPlayStartTime = adjustPresentationTime(mSync, mPlayStartTime, presentationTimeUs);
        }
        return DRAIN_STATE_CONSUMED;
    }
}
