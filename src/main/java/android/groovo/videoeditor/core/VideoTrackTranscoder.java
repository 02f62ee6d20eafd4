/*
 * Moves one video track from extractor to decoder to GL to encoder to muxer, and stepPipeline
 * drives each step. setup must run first. It makes the encoder's input-surface context current, so
 * every later GL call, including those in stepPipeline and release, has to run on that same
 * thread. The decoder writes into a SurfaceTexture. Its frame callbacks arrive on a separate
 * HandlerThread and wake the waiting pipeline thread through mFrameSync. End of stream passes down
 * the chain: the extractor queues an EOS input buffer, the decoder's EOS signals the encoder's
 * input end, and the encoder's EOS ends the track.
 */
package android.groovo.videoeditor.core;

import android.glmediakit.glimage.GLFrameBuffer;
import android.glmediakit.glimage.GLFrameScreen;
import android.glmediakit.glimage.GLRenderBase;
import android.glmediakit.glimage.GLSurfaceFrame;
import android.glmediakit.glimage.GlUtil;
import android.graphics.SurfaceTexture;
import android.groovo.videoeditor.utils.Log;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Decodes one video track into an OES texture, draws every frame through the added renderers and
 * encodes the result into the given {@link MediaFormat}. Frame times are shifted by the offset;
 * frames that would not come after the video already written are skipped. The source rotation is
 * applied by the texture transform, so the frame size is swapped for 90 and 270 degrees.
 */
public class VideoTrackTranscoder extends TrackTranscoder {
    /**
     * Results of the drain methods: NONE means nothing was done, RETRY means call again at once,
     * and CONSUMED means a buffer was handled.
     */
    private static final int DRAIN_STATE_NONE = 0;
    private static final int DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY = 1;
    private static final int DRAIN_STATE_CONSUMED = 2;
    /**
     * How long awaitNewImage waits for a rendered decoder frame to reach the texture.
     */
    private static final long FRAME_WAIT_TIMEOUT_MS = 2500;

    private final MediaExtractor mExtractor;
    private final int mTrackIndex;
    private final MediaFormat mOutputFormat;
    private final QueuedMuxer mMuxer;
    /**
     * Shared by drainDecoder and drainEncoder, and each dequeue overwrites it. Each drain reads
     * everything it needs before returning, so the two never see each other's values.
     */
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

    private MediaCodec mDecoder;
    private MediaCodec mEncoder;
    private boolean mDecoderStarted;
    private boolean mEncoderStarted;
    /**
     * Null until the encoder's first format change, so getDeterminedFormat returns null before
     * then.
     */
    private MediaFormat mActualOutputFormat;
    private InputSurface mEncoderInputSurfaceWrapper;
    private OutputSurfacePreview mDecoderOutputSurfaceWrapper;

    private final GLSurfaceFrame mSurfaceFrame = new GLSurfaceFrame();
    private final GLFrameScreen mScreenFrame = new GLFrameScreen();
    private final ArrayList<GLRenderBase> mRenderer = new ArrayList<GLRenderBase>();

    private HandlerThread mFrameThread;
    private final Object mFrameSync = new Object();
    /**
     * Guarded by mFrameSync. The frame thread sets it and awaitNewImage clears it.
     */
    private boolean mFrameAvailable;

    private boolean mIsExtractorEOS;
    private boolean mIsDecoderEOS;
    private boolean mIsEncoderEOS;
    /**
     * Encoder-side time of the last sample handed to the muxer, so the offset is already included;
     * stays 0 until a sample is written.
     */
    private long mWrittenPresentationTimeUs;

    /**
     * Source size after rotation, used as the texture input size in renderImage.
     */
    private int mFrameWidth;
    private int mFrameHeight;
    /**
     * Taken from the output format in setup; stays 0 if the format lacks the key.
     */
    private int mOutputWidth;
    private int mOutputHeight;

    public VideoTrackTranscoder(MediaExtractor extractor, int trackIndex,
                                MediaFormat outputFormat, QueuedMuxer muxer) {
        mExtractor = extractor;
        mTrackIndex = trackIndex;
        mOutputFormat = outputFormat;
        mMuxer = muxer;
    }

    /**
     * Renderers run in the order they were added.
     */
    public void addRenderer(GLRenderBase renderer) {
        if (renderer != null) {
            mRenderer.add(renderer);
        }
    }

    @Override
    public void setup() {
        // Selects the track before any read, so getSampleTrackIndex can report this track's
        // samples.
        mExtractor.selectTrack(mTrackIndex);
        try {
            mEncoder = MediaCodec.createEncoderByType(mOutputFormat.getString(MediaFormat.KEY_MIME));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        mEncoder.configure(mOutputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mEncoderInputSurfaceWrapper = new InputSurface(mEncoder.createInputSurface());
        // GL objects below are created in this context
        mEncoderInputSurfaceWrapper.makeCurrent();
        mEncoder.start();
        mEncoderStarted = true;

        if (mOutputFormat.containsKey(MediaFormat.KEY_WIDTH)) {
            mOutputWidth = mOutputFormat.getInteger(MediaFormat.KEY_WIDTH);
        }
        if (mOutputFormat.containsKey(MediaFormat.KEY_HEIGHT)) {
            mOutputHeight = mOutputFormat.getInteger(MediaFormat.KEY_HEIGHT);
        }

        MediaFormat inputFormat = mExtractor.getTrackFormat(mTrackIndex);
        // Example: a 1920x1080 source with rotation 90 gives a 1080x1920 frame, and 270 gives the
        // same. With 0 or 180 the size is unchanged.
        int rotation = inputFormat.containsKey("rotation-degrees") ? inputFormat.getInteger("rotation-degrees") : 0;
        int width = inputFormat.getInteger(MediaFormat.KEY_WIDTH);
        int height = inputFormat.getInteger(MediaFormat.KEY_HEIGHT);
        mFrameWidth = (rotation % 180 == 0) ? width : height;
        mFrameHeight = (rotation % 180 == 0) ? height : width;

        mSurfaceFrame.init();
        mSurfaceFrame.initSurface();
        mScreenFrame.init();
        // Frame callbacks come on their own thread, since this one waits for them.
        mFrameThread = new HandlerThread("VideoTrackTranscoder-Frame");
        mFrameThread.start();
        mSurfaceFrame.getSurfaceTexture().setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                synchronized (mFrameSync) {
                    mFrameAvailable = true;
                    mFrameSync.notifyAll();
                }
            }
        }, new Handler(mFrameThread.getLooper()));
        // Wraps the SurfaceTexture so the decoder can be configured to output into it.
        mDecoderOutputSurfaceWrapper = new OutputSurfacePreview(mSurfaceFrame.getSurfaceTexture());

        try {
            mDecoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // With a surface set, decoded frames are not read as buffers. releaseOutputBuffer(…, true)
        // sends them to the texture.
        mDecoder.configure(inputFormat, mDecoderOutputSurfaceWrapper.getSurface(), null, 0);
        mDecoder.start();
        mDecoderStarted = true;
    }

    @Override
    public MediaFormat getDeterminedFormat() {
        return mActualOutputFormat;
    }

    @Override
    public boolean stepPipeline() {
        boolean busy = false;
        int status;
        // The encoder is drained first, then the decoder, then the extractor. Each loop stops when
        // its drain reports NONE, and the decoder also stops after any CONSUMED. busy reports
        // whether any stage did work.
        while (drainEncoder(TIMEOUT_USEC) != DRAIN_STATE_NONE) {
            busy = true;
        }
        do {
            status = drainDecoder(TIMEOUT_USEC);
            if (status != DRAIN_STATE_NONE) {
                busy = true;
            }
        } while (status == DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY);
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
        // True only after the encoder reports EOS or a sample passes the time limit.
        return mIsEncoderEOS;
    }

    /**
     * The decoder lets go of the texture first; the GL objects go while the encoder's context is
     * still there.
     */
    @Override
    public void release() {
        if (mDecoder != null) {
            if (mDecoderStarted) {
                mDecoder.stop();
            }
            mDecoder.release();
            mDecoder = null;
        }
        if (mDecoderOutputSurfaceWrapper != null) {
            mDecoderOutputSurfaceWrapper.release();
            mDecoderOutputSurfaceWrapper = null;
        }
        mSurfaceFrame.releaseSurface();
        mSurfaceFrame.destroy();
        mScreenFrame.destroy();
        if (mEncoderInputSurfaceWrapper != null) {
            mEncoderInputSurfaceWrapper.release();
            mEncoderInputSurfaceWrapper = null;
        }
        if (mEncoder != null) {
            if (mEncoderStarted) {
                mEncoder.stop();
            }
            mEncoder.release();
            mEncoder = null;
        }
        // quitSafely lets pending frame callbacks run before the looper stops.
        if (mFrameThread != null) {
            mFrameThread.quitSafely();
            mFrameThread = null;
        }
    }

    private int drainExtractor(long timeoutUs) {
        if (mIsExtractorEOS) {
            return DRAIN_STATE_NONE;
        }
        // Negative means the extractor has no more samples. A sample of another track is left
        // unread, and the method returns NONE without advancing.
        int trackIndex = mExtractor.getSampleTrackIndex();
        if (trackIndex >= 0 && trackIndex != mTrackIndex) {
            return DRAIN_STATE_NONE;
        }
        // If no input buffer frees up within the timeout, nothing is read this time.
        int result = mDecoder.dequeueInputBuffer(timeoutUs);
        if (result < 0) {
            return DRAIN_STATE_NONE;
        }
        // The end is passed to the decoder as an empty EOS buffer. mIsExtractorEOS stops any later
        // reads.
        if (trackIndex < 0) {
            mIsExtractorEOS = true;
            mDecoder.queueInputBuffer(result, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return DRAIN_STATE_NONE;
        }
        int sampleSize = mExtractor.readSampleData(mDecoder.getInputBuffer(result), 0);
        boolean isKeyFrame = (mExtractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0;
        // The sample keeps its source time here; the offset is added only on the decoder's output
        // side.
        mDecoder.queueInputBuffer(result, 0, sampleSize, mExtractor.getSampleTime(), isKeyFrame ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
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
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                // Format and buffer changes carry no frame, so stepPipeline dequeues again at
                // once.
                return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
        }
        if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            // The encoder takes input from a surface, so its end of stream is signalled here
            // rather than with a queued buffer. The size is zeroed so the EOS buffer is not
            // rendered.
            mEncoder.signalEndOfInputStream();
            mIsDecoderEOS = true;
            mBufferInfo.size = 0;
        }
        // Example: a frame at 1,000,000 µs with a 5,000,000 µs offset becomes 6,000,000. It is
        // drawn only if the muxer's last video time is below that.
        long presentationTimeUs = mBufferInfo.presentationTimeUs + mOffsetTimeUs;
        // A sync seek can start before the wanted point; those frames would overlap what is written.
        boolean doRender = mBufferInfo.size > 0 && presentationTimeUs > mMuxer.getPresentationTimeUs(QueuedMuxer.SampleType.VIDEO);
        // Rendering fires onFrameAvailable on the frame thread. A frame released with false is
        // dropped and never reaches the encoder.
        mDecoder.releaseOutputBuffer(result, doRender);
        // A frame that timed out or failed to latch is skipped, but the buffer still counts as
        // consumed.
        if (doRender && awaitNewImage()) {
            renderImage(presentationTimeUs);
            // The surface expects nanoseconds.
            mEncoderInputSurfaceWrapper.setPresentationTime(presentationTimeUs * 1000);
            mEncoderInputSurfaceWrapper.swapBuffers();
        }
        return DRAIN_STATE_CONSUMED;
    }

    /**
     * Waits for the decoded frame to reach the texture and latches it. False if it never came.
     */
    private boolean awaitNewImage() {
        synchronized (mFrameSync) {
            // The deadline is fixed once, so wakeups that find no frame keep the total wait within
            // the timeout; each pass waits only for the time left.
            long deadline = System.currentTimeMillis() + FRAME_WAIT_TIMEOUT_MS;
            while (!mFrameAvailable) {
                long wait = deadline - System.currentTimeMillis();
                if (wait <= 0) {
                    Log.w(TAG, "frame wait timed out");
                    return false;
                }
                try {
                    mFrameSync.wait(wait);
                } catch (InterruptedException e) {
                    // The interrupt flag is restored for the caller, and the frame is skipped.
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
            // The flag is cleared under the lock, so the next callback counts for the next frame.
            mFrameAvailable = false;
        }
        return mSurfaceFrame.updateTexImage();
    }

    private void renderImage(long timeUs) {
        // Framebuffer 0 here is the encoder's input surface, because setup made its context
        // current.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GlUtil.clearBlack();
        mSurfaceFrame.setInputSize(mFrameWidth, mFrameHeight);
        mSurfaceFrame.draw();
        // Each renderer takes the previous framebuffer and returns the one the next stage reads.
        GLFrameBuffer frameBuffer = mSurfaceFrame.getOutputFrame();
        for (GLRenderBase renderer : mRenderer) {
            // Renderers get milliseconds and run in insertion order.
            renderer.setTimestamp(timeUs / 1000);
            frameBuffer = renderer.renderFrame(frameBuffer);
        }
        mScreenFrame.setInputFrameBuffer(frameBuffer);
        // The last framebuffer is scaled onto the encoder surface at the output size.
        mScreenFrame.drawToScreen(0, 0, mOutputWidth, mOutputHeight);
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
                if (mActualOutputFormat != null) {
                    throw new RuntimeException("Video output format changed twice.");
                }
                // The format goes to the muxer before any video sample is written.
                mActualOutputFormat = mEncoder.getOutputFormat();
                mMuxer.setOutputFormat(QueuedMuxer.SampleType.VIDEO, mActualOutputFormat);
                return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
        }
        // A data buffer before any format change cannot be muxed, so this is treated as fatal.
        if (mActualOutputFormat == null) {
            throw new RuntimeException("Could not determine actual output format.");
        }
        if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            mIsEncoderEOS = true;
            // The encoder's EOS buffer is cleared and is not written.
            mBufferInfo.set(0, 0, 0, mBufferInfo.flags);
        }
        // Past the time limit the track ends; that sample is not written.
        if (isMaxPresentationTime(mBufferInfo.presentationTimeUs)) {
            mIsEncoderEOS = true;
            mBufferInfo.set(0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
        // Codec-config buffers are released unwritten and the drain is retried.
        if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            // SPS or PPS, which the muxer gets through the MediaFormat.
            mEncoder.releaseOutputBuffer(result, false);
            return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
        }
        // Once the track has ended, the buffer is only released. mWrittenPresentationTimeUs
        // therefore tracks only real written samples.
        if (!mIsEncoderEOS) {
            mMuxer.writeSampleData(QueuedMuxer.SampleType.VIDEO, mEncoder.getOutputBuffer(result), mBufferInfo);
            mWrittenPresentationTimeUs = mBufferInfo.presentationTimeUs;
        }
        mEncoder.releaseOutputBuffer(result, false);
        return DRAIN_STATE_CONSUMED;
    }
}
