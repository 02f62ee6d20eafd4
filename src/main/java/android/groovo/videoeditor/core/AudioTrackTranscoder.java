/*
 * Runs a decode, remix and encode chain for one audio track and hands the encoded samples to the
 * shared muxer. Each stepPipeline drains the encoder's output first. It then takes at most one
 * decoded buffer into a pending remixed array and feeds that array to the encoder over as many
 * input buffers as it needs. Last, it queues more compressed input to the decoder. The decoder is
 * not drained again until every pending sample has been queued, and the optional mix track is read
 * synchronously from drainDecoder.
 */
package android.groovo.videoeditor.core;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * Decodes one audio track, converts it to the output channel count with AudioRemixer and encodes
 * it into the given {@link MediaFormat}. With a mix track set, that track's PCM for the same span
 * of time is mixed in at its volume. Times are shifted by the offset; what would land before 0 or
 * not after the audio already in the muxer is dropped.
 *
 * One instance can serve several items in turn (the music across a whole recording): it reports
 * finished once a written sample is past the current maximum time, and carries on when the maximum
 * is raised.
 */
public class AudioTrackTranscoder extends TrackTranscoder {
    private static final int DRAIN_STATE_NONE = 0;
    private static final int DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY = 1;
    private static final int DRAIN_STATE_CONSUMED = 2;
    /**
     * Bytes per 16-bit PCM sample, used to turn buffer sizes into sample counts.
     */
    private static final int BYTES_PER_SHORT = 2;

    private final MediaExtractor mExtractor;
    private final int mTrackIndex;
    private final MediaFormat mOutputFormat;
    private final QueuedMuxer mMuxer;
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

    private MediaCodec mDecoder;
    private MediaCodec mEncoder;
    private boolean mDecoderStarted;
    private boolean mEncoderStarted;
    private MediaFormat mActualOutputFormat;
    private AudioRemixer mRemixer;
    private int mInChannelCount;
    private int mOutChannelCount;
    private int mSampleRate;
    /**
     * Optional; its samples for each decoded span are pulled by time during remixing.
     */
    private AudioTrackDecoder mMixTrack;

    // remixed samples waiting for encoder input buffers
    private short[] mPending;
    /**
     * Next short of mPending to queue; mPendingLength is how many shorts the remixer wrote, and
     * mPendingTimeUs is the shifted time of the first frame.
     */
    private int mPendingPosition;
    private int mPendingLength;
    private long mPendingTimeUs;

    private boolean mIsExtractorEOS;
    private boolean mIsDecoderEOS;
    private boolean mIsEncoderInputEOS;
    private boolean mIsEncoderEOS;
    /**
     * -1 until the first sample reaches the muxer.
     */
    private long mWrittenPresentationTimeUs = -1;

    public AudioTrackTranscoder(MediaExtractor extractor, int trackIndex,
                                MediaFormat outputFormat, QueuedMuxer muxer) {
        mExtractor = extractor;
        mTrackIndex = trackIndex;
        mOutputFormat = outputFormat;
        mMuxer = muxer;
    }

    /**
     * Mixes the decoder's audio in from now on; null stops mixing.
     */
    public void setMixTrack(AudioTrackDecoder mixTrack) {
        mMixTrack = mixTrack;
    }

    @Override
    public void setup() {
        mExtractor.selectTrack(mTrackIndex);
        MediaFormat inputFormat = mExtractor.getTrackFormat(mTrackIndex);
        mInChannelCount = inputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        mSampleRate = inputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        // The requested format fixes the output channel count, while the decoder's format change
        // can still alter the input count and rate.
        mOutChannelCount = mOutputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        createRemixer();

        try {
            mEncoder = MediaCodec.createEncoderByType(mOutputFormat.getString(MediaFormat.KEY_MIME));
            mDecoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        mEncoder.configure(mOutputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mEncoder.start();
        mEncoderStarted = true;
        mDecoder.configure(inputFormat, null, null, 0);
        mDecoder.start();
        mDecoderStarted = true;
    }

    private void createRemixer() {
        if (mInChannelCount > mOutChannelCount) {
            mRemixer = new AudioRemixer.AudioDownMixer(mInChannelCount, mOutChannelCount);
        } else if (mInChannelCount < mOutChannelCount) {
            mRemixer = new AudioRemixer.AudioUpMixer(mInChannelCount, mOutChannelCount);
        } else {
            mRemixer = new AudioRemixer.AudioMixer(mInChannelCount, mOutChannelCount);
        }
        // the track keeps its own level; only the mixed-in audio is scaled
        mRemixer.setOutVolume(1.0f);
    }

    @Override
    public MediaFormat getDeterminedFormat() {
        return mActualOutputFormat;
    }

    @Override
    public boolean stepPipeline() {
        boolean busy = false;
        int status;
        while (drainEncoder(TIMEOUT_USEC) != DRAIN_STATE_NONE) {
            busy = true;
        }
        do {
            status = drainDecoder(TIMEOUT_USEC);
            if (status != DRAIN_STATE_NONE) {
                busy = true;
            }
        } while (status == DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY);
        // Loops until the pending array is fully queued, the encoder has no free input buffer, or
        // end of stream has been sent.
        while (feedEncoder(TIMEOUT_USEC) != DRAIN_STATE_NONE) {
            busy = true;
        }
        while (drainExtractor(TIMEOUT_USEC) != DRAIN_STATE_NONE) {
            busy = true;
        }
        return busy;
    }

    @Override
    public long getWrittenPresentationTimeUs() {
        return mWrittenPresentationTimeUs;
    }

    @Override
    public boolean isFinished() {
        return mIsEncoderEOS || isMaxPresentationTime(mWrittenPresentationTimeUs);
    }

    @Override
    public void release() {
        if (mDecoder != null) {
            if (mDecoderStarted) {
                mDecoder.stop();
            }
            mDecoder.release();
            mDecoder = null;
        }
        if (mEncoder != null) {
            if (mEncoderStarted) {
                mEncoder.stop();
            }
            mEncoder.release();
            mEncoder = null;
        }
        // Samples not yet sent are dropped together with the codecs.
        mPending = null;
    }

    private int drainExtractor(long timeoutUs) {
        if (mIsExtractorEOS) {
            return DRAIN_STATE_NONE;
        }
        int trackIndex = mExtractor.getSampleTrackIndex();
        // Another track's sample is left in place for its own reader.
        if (trackIndex >= 0 && trackIndex != mTrackIndex) {
            return DRAIN_STATE_NONE;
        }
        int result = mDecoder.dequeueInputBuffer(timeoutUs);
        if (result < 0) {
            return DRAIN_STATE_NONE;
        }
        // No samples left: the decoder gets an empty end-of-stream buffer, and the feed loop ends.
        if (trackIndex < 0) {
            mIsExtractorEOS = true;
            mDecoder.queueInputBuffer(result, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return DRAIN_STATE_NONE;
        }
        int sampleSize = mExtractor.readSampleData(mDecoder.getInputBuffer(result), 0);
        mDecoder.queueInputBuffer(result, 0, sampleSize, mExtractor.getSampleTime(), 0);
        mExtractor.advance();
        return DRAIN_STATE_CONSUMED;
    }

    private int drainDecoder(long timeoutUs) {
        // the previous buffer has to reach the encoder first
        if (mIsDecoderEOS || mPending != null) {
            return DRAIN_STATE_NONE;
        }
        int result = mDecoder.dequeueOutputBuffer(mBufferInfo, timeoutUs);
        switch (result) {
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                return DRAIN_STATE_NONE;
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                MediaFormat format = mDecoder.getOutputFormat();
                // The real channel count and rate replace the input-format values, so the remixer
                // is rebuilt for the new input layout.
                mInChannelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                mSampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                createRemixer();
                return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
        }
        // The end-of-stream buffer can still carry samples, which are handled below; feedEncoder
        // sends end of stream only after mPending empties.
        if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            mIsDecoderEOS = true;
        }
        // Counts whole frames: 4096 bytes of stereo are 4096 / 2 / 2 = 1024 frames, which end 1024
        // * 1000000 / 44100 = 23219 µs after timeUs at 44100 Hz.
        int frames = mBufferInfo.size / BYTES_PER_SHORT / mInChannelCount;
        long timeUs = mBufferInfo.presentationTimeUs + mOffsetTimeUs;
        long endUs = timeUs + frames * 1000000L / mSampleRate;
        // Buffers with no frames, or that end at or before 0 after the shift, are released without
        // output. A buffer that straddles 0 is kept whole, and its encoded samples before 0 are
        // filtered out in drainEncoder.
        if (frames > 0 && endUs > 0) {
            ByteBuffer buffer = mDecoder.getOutputBuffer(result);
            buffer.position(mBufferInfo.offset);
            buffer.limit(mBufferInfo.offset + mBufferInfo.size);
            ShortBuffer input = buffer.order(ByteOrder.nativeOrder()).asShortBuffer();
            // Sized for whole output frames; the remixer's write position gives the real length.
            short[] output = new short[frames * mOutChannelCount];
            ShortBuffer outputBuffer = ShortBuffer.wrap(output);
            if (mMixTrack != null) {
                // Asks for the same frame count at the same start time, so the mix lines up with
                // the track frame for frame; this call may step the mix decoder until it holds
                // that span or gives up.
                ShortBuffer mix = mMixTrack.readMixSamples(timeUs, frames);
                mRemixer.remix(input, outputBuffer, mix, mMixTrack.getChannelCount(), mMixTrack.getVolume());
            } else {
                mRemixer.remix(input, outputBuffer);
            }
            mPending = output;
            mPendingPosition = 0;
            mPendingLength = outputBuffer.position();
            mPendingTimeUs = timeUs;
        }
        // Released only after the remixer has copied the samples out.
        mDecoder.releaseOutputBuffer(result, false);
        return DRAIN_STATE_CONSUMED;
    }

    private int feedEncoder(long timeoutUs) {
        // Nothing to do once end of stream has been sent, or while no samples are waiting and the
        // decoder still has more to give.
        if (mIsEncoderInputEOS || (mPending == null && !mIsDecoderEOS)) {
            return DRAIN_STATE_NONE;
        }
        int result = mEncoder.dequeueInputBuffer(timeoutUs);
        if (result < 0) {
            return DRAIN_STATE_NONE;
        }
        // Decoder done and nothing pending: an empty end-of-stream buffer ends the encoder's
        // input, and the feed loop stops.
        if (mPending == null) {
            mIsEncoderInputEOS = true;
            mEncoder.queueInputBuffer(result, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return DRAIN_STATE_NONE;
        }
        ByteBuffer buffer = mEncoder.getInputBuffer(result);
        buffer.clear();
        ShortBuffer samples = buffer.order(ByteOrder.nativeOrder()).asShortBuffer();
        // Only whole frames are queued: with 2049 shorts free and 2 channels, 2048 are taken, or
        // fewer if less is pending.
        int count = Math.min(samples.remaining() / mOutChannelCount * mOutChannelCount,
                mPendingLength - mPendingPosition);
        samples.put(mPending, mPendingPosition, count);
        // Time advances by the frames already sent; after 1024 stereo frames (position 2048) at
        // 44100 Hz, the next buffer is stamped mPendingTimeUs + 23219.
        long timeUs = mPendingTimeUs + (mPendingPosition / mOutChannelCount) * 1000000L / mSampleRate;
        mPendingPosition += count;
        // Clearing mPending lets drainDecoder take the next buffer.
        if (mPendingPosition >= mPendingLength) {
            mPending = null;
        }
        mEncoder.queueInputBuffer(result, 0, count * BYTES_PER_SHORT, timeUs, 0);
        return DRAIN_STATE_CONSUMED;
    }

    private int drainEncoder(long timeoutUs) {
        if (mIsEncoderEOS) {
            return DRAIN_STATE_NONE;
        }
        int result = mEncoder.dequeueOutputBuffer(mBufferInfo, timeoutUs);
        switch (result) {
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                return DRAIN_STATE_NONE;
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                // The muxer takes a single audio format, so a second change is treated as an
                // error.
                if (mActualOutputFormat != null) {
                    throw new RuntimeException("Audio output format changed twice.");
                }
                mActualOutputFormat = mEncoder.getOutputFormat();
                mMuxer.setOutputFormat(QueuedMuxer.SampleType.AUDIO, mActualOutputFormat);
                return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
        }
        if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            mIsEncoderEOS = true;
            // The end-of-stream buffer's size is set to zero, so it is never written to the muxer.
            mBufferInfo.set(0, 0, 0, mBufferInfo.flags);
        }
        if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            // the muxer gets the codec config through the MediaFormat
            mEncoder.releaseOutputBuffer(result, false);
            // Retrying at once lets the sample that follows the config data be taken in the same
            // step.
            return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
        }
        long presentationTimeUs = mBufferInfo.presentationTimeUs;
        // Requiring a time strictly later than the muxer's last audio time keeps audio timestamps
        // increasing across items; a dropped sample leaves mWrittenPresentationTimeUs unchanged.
        if (mBufferInfo.size > 0 && presentationTimeUs >= 0
                && presentationTimeUs > mMuxer.getPresentationTimeUs(QueuedMuxer.SampleType.AUDIO)) {
            mMuxer.writeSampleData(QueuedMuxer.SampleType.AUDIO, mEncoder.getOutputBuffer(result), mBufferInfo);
            mWrittenPresentationTimeUs = presentationTimeUs;
        }
        mEncoder.releaseOutputBuffer(result, false);
        return DRAIN_STATE_CONSUMED;
    }
}
