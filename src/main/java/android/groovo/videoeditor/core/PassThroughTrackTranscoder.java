package android.groovo.videoeditor.core;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Copies the samples of one track to the muxer without re-encoding, shifted by the offset.
 * Samples that would land before time 0, or not after what the muxer already has, are skipped.
 *
 * One instance can serve several pieces of the output in turn: it reports finished once a written
 * sample is past the current maximum time, and carries on when the maximum is raised.
 */
public class PassThroughTrackTranscoder extends TrackTranscoder {
    private static final int DEFAULT_BUFFER_SIZE = 64 * 1024;

    private final MediaExtractor mExtractor;
    private final int mTrackIndex;
    private final QueuedMuxer mMuxer;
    private final QueuedMuxer.SampleType mSampleType;
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private final MediaFormat mActualOutputFormat;
    private ByteBuffer mBuffer;
    private boolean mIsEOS;
    private long mWrittenPresentationTimeUs = -1;

    public PassThroughTrackTranscoder(MediaExtractor extractor, int trackIndex,
                                      QueuedMuxer muxer, QueuedMuxer.SampleType sampleType) {
        mExtractor = extractor;
        mTrackIndex = trackIndex;
        mMuxer = muxer;
        mSampleType = sampleType;

        mActualOutputFormat = mExtractor.getTrackFormat(mTrackIndex);
        mMuxer.setOutputFormat(mSampleType, mActualOutputFormat);
        int bufferSize = mActualOutputFormat.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                ? mActualOutputFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE)
                : DEFAULT_BUFFER_SIZE;
        mBuffer = ByteBuffer.allocateDirect(bufferSize).order(ByteOrder.nativeOrder());
    }

    @Override
    public void setup() {
        mExtractor.selectTrack(mTrackIndex);
    }

    @Override
    public MediaFormat getDeterminedFormat() {
        return mActualOutputFormat;
    }

    @Override
    public boolean stepPipeline() {
        if (mIsEOS) {
            return false;
        }
        int trackIndex = mExtractor.getSampleTrackIndex();
        if (trackIndex < 0) {
            mIsEOS = true;
            return true;
        }
        if (trackIndex != mTrackIndex) {
            return false;
        }

        long presentationTimeUs = mExtractor.getSampleTime() + mOffsetTimeUs;
        if (presentationTimeUs >= 0 && presentationTimeUs > mMuxer.getPresentationTimeUs(mSampleType)) {
            int sampleSize = (int) mExtractor.getSampleSize();
            if (sampleSize > mBuffer.capacity()) {
                mBuffer = ByteBuffer.allocateDirect(sampleSize).order(ByteOrder.nativeOrder());
            }
            mBuffer.clear();
            sampleSize = mExtractor.readSampleData(mBuffer, 0);
            boolean isKeyFrame = (mExtractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0;
            int flags = isKeyFrame ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
            mBufferInfo.set(0, sampleSize, presentationTimeUs, flags);
            mMuxer.writeSampleData(mSampleType, mBuffer, mBufferInfo);
            mWrittenPresentationTimeUs = presentationTimeUs;
        }
        mExtractor.advance();
        return true;
    }

    @Override
    public long getWrittenPresentationTimeUs() {
        return mWrittenPresentationTimeUs;
    }

    @Override
    public boolean isFinished() {
        return mIsEOS || isMaxPresentationTime(mWrittenPresentationTimeUs);
    }

    @Override
    public void release() {
    }
}
