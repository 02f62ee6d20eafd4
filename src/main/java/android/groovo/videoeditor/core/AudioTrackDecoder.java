/*
 * Turns one item's audio track into PCM chunks held in memory, each converted to the music's
 * sample rate, so that another transcoder can pull any span of samples by output time. The
 * extractor feeds the decoder, and each decoded buffer becomes a Chunk in a time-ordered queue.
 * readMixSamples drops chunks behind the requested time, steps the pipeline until the queue covers
 * the span, then copies the overlapping frames into a zero-filled array. setup must run before
 * stepping, and the decoder's real output format can replace the channel count and rate read from
 * the input format.
 */
package android.groovo.videoeditor.core;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayDeque;

/**
 * Decodes an item's audio track to PCM at the music's sample rate, to be mixed into the music by
 * AudioTrackTranscoder. It writes nothing to the muxer: the music transcoder pulls its samples by
 * time, and times are shifted by the offset like the other tracks.
 */
public class AudioTrackDecoder extends TrackTranscoder {
    /**
     * Results of one drain step: nothing done, a format or buffer change that should be followed
     * at once by another dequeue, or a buffer handled.
     */
    private static final int DRAIN_STATE_NONE = 0;
    private static final int DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY = 1;
    private static final int DRAIN_STATE_CONSUMED = 2;
    /**
     * Decoding pauses while this much audio is waiting to be mixed.
     */
    private static final long MAX_BUFFERED_US = 1000000L;
    /**
     * Caps how many stepPipeline calls in a row may do nothing inside readMixSamples, so a stalled
     * or full pipeline cannot hang the mix.
     */
    private static final int MAX_IDLE_STEPS = 1000;

    private final MediaExtractor mExtractor;
    private final int mTrackIndex;
    /**
     * Every chunk is converted to this rate, and all chunk end times are computed with it;
     * mSampleRate is the decoder's own rate.
     */
    private final int mTargetSampleRate;
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    /**
     * Decoded chunks in time order; readMixSamples drops the ones it has passed, and isFinished
     * waits for the queue to empty.
     */
    private final ArrayDeque<Chunk> mChunks = new ArrayDeque<>();

    private MediaCodec mDecoder;
    private boolean mDecoderStarted;
    private MediaFormat mActualOutputFormat;
    private int mChannelCount;
    private int mSampleRate;
    private float mVolume = 1.0f;
    private boolean mIsExtractorEOS;
    private boolean mIsDecoderEOS;
    /**
     * Start time of the newest chunk, already shifted by the offset.
     */
    private long mWrittenPresentationTimeUs;

    public AudioTrackDecoder(MediaExtractor extractor, int trackIndex, MediaFormat musicInputFormat) {
        mExtractor = extractor;
        mTrackIndex = trackIndex;
        mTargetSampleRate = musicInputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
    }

    public void setVolume(float volume) {
        mVolume = volume;
    }

    float getVolume() {
        return mVolume;
    }

    int getChannelCount() {
        return mChannelCount;
    }

    @Override
    public void setup() {
        mExtractor.selectTrack(mTrackIndex);
        MediaFormat inputFormat = mExtractor.getTrackFormat(mTrackIndex);
        // Input-format values; the decoder's output format can replace both before any chunk is
        // made.
        mChannelCount = inputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        mSampleRate = inputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        try {
            mDecoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        mDecoder.configure(inputFormat, null, null, 0);
        mDecoder.start();
        mDecoderStarted = true;
    }

    /**
     * The decoder's PCM format, known once the first output has come.
     */
    @Override
    public MediaFormat getDeterminedFormat() {
        return mActualOutputFormat;
    }

    @Override
    public boolean stepPipeline() {
        // With an empty queue the difference is Long.MIN_VALUE minus 0, so decoding goes ahead;
        // otherwise it pauses once more than a second lies between the oldest chunk's start and
        // the newest chunk's end.
        if (bufferedUntilUs() - firstBufferedUs() > MAX_BUFFERED_US) {
            return false;
        }
        boolean busy = false;
        int status;
        // Format changes ask for an immediate retry, so the buffer that follows is taken in the
        // same step.
        do {
            status = drainDecoder(TIMEOUT_USEC);
            if (status != DRAIN_STATE_NONE) {
                busy = true;
            }
        } while (status == DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY);
        // Keeps feeding compressed samples until no input buffer is free, the next sample belongs
        // to another track, or end of stream has been queued.
        while (drainExtractor(TIMEOUT_USEC) != DRAIN_STATE_NONE) {
            busy = true;
        }
        return busy;
    }

    /**
     * frameCount frames starting at timeUs on the output timeline, at the music's sample rate, in
     * this track's channel layout. Where the track has no audio the samples are 0.
     */
    ShortBuffer readMixSamples(long timeUs, int frameCount) {
        // End of the span in microseconds; for example, 1024 frames at 44100 Hz give timeUs +
        // 23219.
        long endUs = timeUs + frameCount * 1000000L / mTargetSampleRate;
        // what ended before this range is no longer needed
        while (!mChunks.isEmpty() && mChunks.peekFirst().endUs() <= timeUs) {
            mChunks.pollFirst();
        }
        int idle = 0;
        // Stops at decoder end of stream, once the newest chunk reaches endUs, or after
        // MAX_IDLE_STEPS steps in a row that did nothing. A busy step resets the count, and the
        // buffer may still fall short of the span when the loop ends.
        while (!mIsDecoderEOS && bufferedUntilUs() < endUs && idle < MAX_IDLE_STEPS) {
            idle = stepPipeline() ? 0 : idle + 1;
        }

        // Starts as all zeros, so gaps, frames before the first chunk and time after the track
        // ends come out silent; max(..., 1) keeps the length non-zero when the channel count is 0.
        short[] samples = new short[frameCount * Math.max(mChannelCount, 1)];
        for (Chunk chunk : mChunks) {
            // Rounded frame offset of the chunk inside the span. A chunk that starts 10000 µs
            // after timeUs at 44100 Hz begins at frame 441. A chunk that starts earlier gets a
            // negative offset, and its leading frames are skipped.
            long startFrame = Math.round((chunk.mTimeUs - timeUs) * (double) mTargetSampleRate / 1000000L);
            // Chunks are in time order, so once one starts past the span, every later one does
            // too.
            if (startFrame >= frameCount) {
                break;
            }
            for (int i = 0; i < chunk.mFrames; i++) {
                long frame = startFrame + i;
                if (frame < 0) {
                    continue;
                }
                if (frame >= frameCount) {
                    break;
                }
                // Copies one whole frame at a time; where chunks overlap, the later chunk's frame
                // overwrites the earlier one.
                System.arraycopy(chunk.mData, i * mChannelCount, samples, (int) frame * mChannelCount, mChannelCount);
            }
        }
        return ShortBuffer.wrap(samples);
    }

    @Override
    public long getWrittenPresentationTimeUs() {
        return mWrittenPresentationTimeUs;
    }

    @Override
    public boolean isFinished() {
        // Only readMixSamples removes chunks, so this stays false until the consumer has read past
        // the last chunk.
        return mIsDecoderEOS && mChunks.isEmpty();
    }

    @Override
    public void release() {
        if (mDecoder != null) {
            // stop is only valid on a started codec, so a decoder whose setup failed can still be
            // released.
            if (mDecoderStarted) {
                mDecoder.stop();
            }
            mDecoder.release();
            mDecoder = null;
        }
        mChunks.clear();
    }

    private long firstBufferedUs() {
        return mChunks.isEmpty() ? 0 : mChunks.peekFirst().mTimeUs;
    }

    private long bufferedUntilUs() {
        // Long.MIN_VALUE makes an empty queue count as covering nothing, so the read loop keeps
        // stepping.
        return mChunks.isEmpty() ? Long.MIN_VALUE : mChunks.peekLast().endUs();
    }

    private int drainExtractor(long timeoutUs) {
        if (mIsExtractorEOS) {
            return DRAIN_STATE_NONE;
        }
        int trackIndex = mExtractor.getSampleTrackIndex();
        // The extractor's next sample belongs to another selected track; it is left in place for
        // that track's reader.
        if (trackIndex >= 0 && trackIndex != mTrackIndex) {
            return DRAIN_STATE_NONE;
        }
        int result = mDecoder.dequeueInputBuffer(timeoutUs);
        if (result < 0) {
            return DRAIN_STATE_NONE;
        }
        // A negative index means the extractor has no samples left, so the free input buffer
        // carries the end-of-stream flag; returning NONE ends the feed loop.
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
        if (mIsDecoderEOS) {
            return DRAIN_STATE_NONE;
        }
        int result = mDecoder.dequeueOutputBuffer(mBufferInfo, timeoutUs);
        switch (result) {
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                return DRAIN_STATE_NONE;
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                // The decoder's real channel count and rate replace the input-format values;
                // resample and every new chunk use them from here on.
                mActualOutputFormat = mDecoder.getOutputFormat();
                mChannelCount = mActualOutputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                mSampleRate = mActualOutputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
        }
        // A buffer flagged end of stream can still hold samples, so it is stored below like any
        // other.
        if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            mIsDecoderEOS = true;
        }
        if (mBufferInfo.size > 0) {
            ByteBuffer buffer = mDecoder.getOutputBuffer(result);
            buffer.position(mBufferInfo.offset);
            buffer.limit(mBufferInfo.offset + mBufferInfo.size);
            // Reads the bytes between offset and offset + size as native-order 16-bit samples.
            ShortBuffer pcm = buffer.order(ByteOrder.nativeOrder()).asShortBuffer();
            short[] data = new short[pcm.remaining()];
            pcm.get(data);
            long timeUs = mBufferInfo.presentationTimeUs + mOffsetTimeUs;
            mChunks.addLast(new Chunk(resample(data), timeUs));
            mWrittenPresentationTimeUs = timeUs;
        }
        // The buffer goes back to the codec only after its samples have been copied into data.
        mDecoder.releaseOutputBuffer(result, false);
        return DRAIN_STATE_CONSUMED;
    }

    /**
     * Nearest-sample conversion from the track's rate to the music's.
     */
    private short[] resample(short[] data) {
        // A rate of zero or less cannot serve as a divisor, so that data is kept as it is.
        if (mSampleRate == mTargetSampleRate || mSampleRate <= 0) {
            return data;
        }
        int inFrames = data.length / mChannelCount;
        // Output length scales with the rate ratio and is truncated; 1024 frames at 48000 Hz
        // become 1024 * 44100 / 48000 = 940 frames at 44100 Hz.
        int outFrames = (int) ((long) inFrames * mTargetSampleRate / mSampleRate);
        short[] out = new short[outFrames * mChannelCount];
        for (int i = 0; i < outFrames; i++) {
            // Each output frame copies the input frame at or just before its time. Output frame
            // 939 takes input frame 939 * 48000 / 44100 = 1022, which keeps the index below
            // inFrames.
            int source = (int) ((long) i * mSampleRate / mTargetSampleRate);
            System.arraycopy(data, source * mChannelCount, out, i * mChannelCount, mChannelCount);
        }
        return out;
    }

    private class Chunk {
        private final short[] mData;
        private final long mTimeUs;
        private final int mFrames;

        private Chunk(short[] data, long timeUs) {
            mData = data;
            mTimeUs = timeUs;
            // Uses the channel count current when the chunk is created, so a later format change
            // leaves existing chunks consistent.
            mFrames = data.length / mChannelCount;
        }

        private long endUs() {
            // The end time uses the music rate because the data has already been resampled to it.
            return mTimeUs + mFrames * 1000000L / mTargetSampleRate;
        }
    }
}
