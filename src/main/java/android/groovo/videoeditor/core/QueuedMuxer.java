package android.groovo.videoeditor.core;

import android.groovo.videoeditor.utils.Log;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Shares one MediaMuxer between the video and audio tracks of a whole recording. Samples that come
 * before the muxer has started are queued and written once it starts.
 *
 * The muxer starts when the video format arrives. Audio formats are determined before the video
 * format (the music before any item, an item's audio before its video), so the audio track is added
 * then if there is one; an audio format that arrives after the start is ignored and its samples are
 * dropped. Every later encoder reports its format again: only the first format of each type counts.
 */
public class QueuedMuxer {
    private static final String TAG = "QueuedMuxer";

    public enum SampleType {VIDEO, AUDIO}

    public interface Listener {
        void onDetermineOutputFormat();

        /**
         * Called after each written sample with the muxer's track index and the sample's time.
         */
        void onPresentationTime(int trackIndex, long presentationTimeUs);
    }

    private final MediaMuxer mMuxer;
    private final Listener mListener;
    private MediaFormat mVideoFormat;
    private MediaFormat mAudioFormat;
    private int mVideoTrackIndex = -1;
    private int mAudioTrackIndex = -1;
    private boolean mStarted;
    private long mVideoPresentationTimeUs = -1;
    private long mAudioPresentationTimeUs = -1;
    private final List<SampleInfo> mSampleInfoList = new ArrayList<>();

    public QueuedMuxer(MediaMuxer muxer, Listener listener) {
        mMuxer = muxer;
        mListener = listener;
    }

    public synchronized void setOutputFormat(SampleType sampleType, MediaFormat format) {
        switch (sampleType) {
            case VIDEO:
                if (mVideoFormat != null) {
                    return;
                }
                mVideoFormat = format;
                break;
            case AUDIO:
                if (mAudioFormat != null) {
                    return;
                }
                if (mStarted) {
                    Log.w(TAG, "audio format after start, audio is dropped: " + format);
                    return;
                }
                mAudioFormat = format;
                break;
            default:
                throw new AssertionError();
        }

        if (mVideoFormat != null && !mStarted) {
            start();
        }
    }

    private void start() {
        mVideoTrackIndex = mMuxer.addTrack(mVideoFormat);
        Log.d(TAG, "Added track #" + mVideoTrackIndex + " with " + mVideoFormat.getString(MediaFormat.KEY_MIME) + " to muxer");
        if (mAudioFormat != null) {
            mAudioTrackIndex = mMuxer.addTrack(mAudioFormat);
            Log.d(TAG, "Added track #" + mAudioTrackIndex + " with " + mAudioFormat.getString(MediaFormat.KEY_MIME) + " to muxer");
        }
        mMuxer.start();
        mStarted = true;
        if (mListener != null) {
            mListener.onDetermineOutputFormat();
        }

        Log.d(TAG, "Output format determined, writing " + mSampleInfoList.size() + " queued samples");
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        for (SampleInfo sampleInfo : mSampleInfoList) {
            bufferInfo.set(0, sampleInfo.mSize, sampleInfo.mPresentationTimeUs, sampleInfo.mFlags);
            write(sampleInfo.mSampleType, sampleInfo.mData, bufferInfo);
        }
        mSampleInfoList.clear();
    }

    public synchronized void writeSampleData(SampleType sampleType, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
        if (sampleType == SampleType.VIDEO) {
            mVideoPresentationTimeUs = bufferInfo.presentationTimeUs;
        } else {
            mAudioPresentationTimeUs = bufferInfo.presentationTimeUs;
        }
        if (mStarted) {
            write(sampleType, byteBuf, bufferInfo);
            return;
        }
        // copy the sample, the codec reuses its buffer
        ByteBuffer copy = ByteBuffer.allocate(bufferInfo.size).order(ByteOrder.nativeOrder());
        byteBuf.limit(bufferInfo.offset + bufferInfo.size);
        byteBuf.position(bufferInfo.offset);
        copy.put(byteBuf);
        copy.flip();
        mSampleInfoList.add(new SampleInfo(sampleType, copy, bufferInfo));
    }

    private void write(SampleType sampleType, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
        int trackIndex = (sampleType == SampleType.VIDEO) ? mVideoTrackIndex : mAudioTrackIndex;
        if (trackIndex < 0) {
            return;
        }
        mMuxer.writeSampleData(trackIndex, byteBuf, bufferInfo);
        if (mListener != null) {
            mListener.onPresentationTime(trackIndex, bufferInfo.presentationTimeUs);
        }
    }

    public synchronized boolean isAudioTrack(int trackIndex) {
        return trackIndex >= 0 && trackIndex == mAudioTrackIndex;
    }

    /**
     * Time of the last sample of that type handed in, -1 before the first. The muxer needs rising
     * times on each track, so later samples must come after it.
     */
    synchronized long getPresentationTimeUs(SampleType sampleType) {
        return (sampleType == SampleType.VIDEO) ? mVideoPresentationTimeUs : mAudioPresentationTimeUs;
    }

    private static class SampleInfo {
        private final SampleType mSampleType;
        private final ByteBuffer mData;
        private final int mSize;
        private final long mPresentationTimeUs;
        private final int mFlags;

        private SampleInfo(SampleType sampleType, ByteBuffer data, MediaCodec.BufferInfo bufferInfo) {
            mSampleType = sampleType;
            mData = data;
            mSize = bufferInfo.size;
            mPresentationTimeUs = bufferInfo.presentationTimeUs;
            mFlags = bufferInfo.flags;
        }
    }
}
