/*
 * Turns one still image into an encoded video track: each pipeline step draws the photo, runs it
 * through the renderers and submits the frame to the encoder's input surface, then muxes whatever
 * the encoder outputs. setup() must run first, since it creates and starts the encoder, makes its
 * surface current and initialises the GL frames. Frame timestamps advance from the offset by a
 * fixed interval, and writing stops once the encoder signals end of stream, isMaxPresentationTime
 * accepts a buffer's time, or finish() is called. release() frees the GL frames, the surface and
 * the encoder.
 */
package android.groovo.videoeditor.core;

import android.glmediakit.glimage.GLFrameBuffer;
import android.glmediakit.glimage.GLFramePhoto;
import android.glmediakit.glimage.GLFrameScreen;
import android.glmediakit.glimage.GLRenderBase;
import android.glmediakit.glimage.GlUtil;
import android.glmediakit.glimage.effect.GLRenderEffect;
import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Encodes a still photo, drawn through the added renderers at a fixed frame
 * interval, into a video track with the given {@link MediaFormat}
 * 
 */
public class PhotoTrackTranscoder extends TrackTranscoder {

    private MediaCodec mEncoder;
    private InputSurface mEncoderInputSurfaceWrapper;
    /**
     * Set only after start(), so release() calls stop() only on a started encoder.
     */
    private boolean mEncoderStarted;

    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    /**
     * Timestamp of the last sample handed to the muxer; stays 0 until one is written.
     */
    private long mWrittenPresentationTimeUs = 0;

    private final MediaFormat mOutputFormat;
    private final QueuedMuxer mMuxer;
    /**
     * Null until the first INFO_OUTPUT_FORMAT_CHANGED; any real output buffer before then throws.
     */
    private MediaFormat mActualOutputFormat;

    /**
     * Read from KEY_WIDTH and KEY_HEIGHT in setup and left at 0 when a key is missing.
     */
    private int mOutputWidth;
    private int mOutputHeight;

    /**
     * Once true, drainEncoder returns DRAIN_STATE_NONE at once and nothing more is written.
     */
    private boolean mIsEncoderEOS;

    private int mVideoHeight;
    private int mVideoWidth;
    private int mRotation;

    /**
     * NONE means no progress, SHOULD_RETRY_IMMEDIATELY asks the caller to loop again, CONSUMED
     * means a buffer or frame was handled.
     */
    private static final int DRAIN_STATE_NONE = 0;
    private static final int DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY = 1;
    private static final int DRAIN_STATE_CONSUMED = 2;

    private GLFrameScreen mScreenFrame = new GLFrameScreen();
    /**
     * Applied in insertion order, each taking the previous renderer's output buffer.
     */
    private ArrayList<GLRenderBase> mRenderer = new ArrayList<GLRenderBase>();

    private GLFramePhoto mPhotoFrame;

    /**
     * 1,000,000 / 33,333 gives about 30 frames per second.
     */
    public static final long FRAME_INTERVAL_US = 33333; //固定帧率的间隔时间

    /**
     * Null renderers are skipped; the effect is added before baseRenderer, so it runs first.
     */
    public PhotoTrackTranscoder(String path, MediaFormat outputFormat, QueuedMuxer muxer,
                                GLRenderEffect effect, GLRenderBase baseRenderer) {
        mPhotoFrame = new GLFramePhoto(path);
        mOutputFormat = outputFormat;
        mMuxer = muxer;
        addRenderer(effect);
        addRenderer(baseRenderer);
    }

    public PhotoTrackTranscoder(String path, MediaFormat outputFormat, QueuedMuxer muxer) {
        this(path, outputFormat, muxer, null, null);
    }

    public void addRenderer(GLRenderBase renderer) {
        if (renderer != null) {
            mRenderer.add(renderer);
        }
    }

    @Override
    public void setup() {
        try {
            mEncoder = MediaCodec
                    .createEncoderByType(mOutputFormat.getString(MediaFormat.KEY_MIME));
        } catch (IOException e) {
            // Codec creation failure is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        mEncoder.configure(mOutputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mEncoderInputSurfaceWrapper = new InputSurface(mEncoder.createInputSurface());
        // The surface is made current before the GL frames are initialised, so later GL drawing
        // targets the encoder's input.
        mEncoderInputSurfaceWrapper.makeCurrent();
        mEncoder.start();
        mEncoderStarted = true;

        if (mOutputFormat.containsKey(MediaFormat.KEY_WIDTH)) {
            mOutputWidth = mOutputFormat.getInteger(MediaFormat.KEY_WIDTH);
        }

        if (mOutputFormat.containsKey(MediaFormat.KEY_HEIGHT)) {
            mOutputHeight = mOutputFormat.getInteger(MediaFormat.KEY_HEIGHT);
        }
        if(mPhotoFrame != null){
            mPhotoFrame.init();
        }

        if (mScreenFrame != null) {
            mScreenFrame.init();
        }
    }

    @Override
    public MediaFormat getDeterminedFormat() {
        return mActualOutputFormat;
    }

    @Override
    public boolean stepPipeline() {
        // drainDecoder always returns DRAIN_STATE_CONSUMED, so the do loop runs once and this
        // method always returns true.
        boolean busy = false;
        int status;
        // Pulls all ready encoder output first and stops on try-again-later or end of stream.
        while (drainEncoder(TIMEOUT_USEC) != DRAIN_STATE_NONE)
            busy = true;
        do {
            status = drainDecoder(TIMEOUT_USEC);
            if (status != DRAIN_STATE_NONE)
                busy = true;
        } while (status == DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY);
        return busy;
    }

    @Override
    public long getWrittenPresentationTimeUs() {
        return mWrittenPresentationTimeUs;
    }

    @Override
    public void finish() {
        // Only sets the flag; no end-of-stream signal is sent to the encoder.
        mIsEncoderEOS = true;
    }

    @Override
    public boolean isFinished() {
        return mIsEncoderEOS;
    }

    @Override
    public void release() {
        // GL frames are destroyed before the input surface that backs their drawing is released.
        if(mPhotoFrame != null){
            mPhotoFrame.destroy();
        }
        if(mScreenFrame != null) {
            mScreenFrame.destroy();
        }
        if (mEncoderInputSurfaceWrapper != null) {
            mEncoderInputSurfaceWrapper.release();
            mEncoderInputSurfaceWrapper = null;
        }
        if (mEncoder != null) {
            if (mEncoderStarted)
                mEncoder.stop();
            mEncoder.release();
            mEncoder = null;
        }
    }

    @Override
    public void setOffsetTimeUs(long offsetTimeUs) {
        super.setOffsetTimeUs(offsetTimeUs);
        // Restarts frame timing at the offset, so an offset of 1,000,000 puts the first frame at
        // 1,033,333 µs.
        mPresentationTimeUs = offsetTimeUs;
    }

    /**
     * There is no decoder here; each call advances time by one interval and renders one frame of
     * the photo.
     */
    private int drainDecoder(long timeoutUs) {
        int result;

        mPresentationTimeUs += FRAME_INTERVAL_US;
        long presentationTimeUs = mPresentationTimeUs;

        renderImage(presentationTimeUs);

        // Microseconds times 1000 give nanoseconds, so 33,333 µs becomes 33,333,000.
        mEncoderInputSurfaceWrapper.setPresentationTime(presentationTimeUs * 1000);
        // Swapping submits the drawn frame to the encoder as one input frame.
        mEncoderInputSurfaceWrapper.swapBuffers();

        result = DRAIN_STATE_CONSUMED;

        return result;
    }

    private void renderImage(long timeUs) {
        if (mPhotoFrame != null) {
            GlUtil.clearBlack();
            mPhotoFrame.draw();
            GLFrameBuffer frameBuffer = mPhotoFrame.getOutputFrame();
            for (GLRenderBase renderer : mRenderer) {
                // Renderers get milliseconds, so 66,666 µs becomes 66.
                renderer.setTimestamp(timeUs / 1000);
                frameBuffer = renderer.renderFrame(frameBuffer);
            }
            mScreenFrame.setInputFrameBuffer(frameBuffer);
            // Draws the final buffer at the output size, which is 0 by 0 if the format lacked
            // width and height.
            mScreenFrame.drawToScreen(0, 0, mOutputWidth, mOutputHeight);
        }
    }

    private int drainEncoder(long timeoutUs) {
        if (mIsEncoderEOS)
            return DRAIN_STATE_NONE;
        int result = mEncoder.dequeueOutputBuffer(mBufferInfo, timeoutUs);
        switch (result) {
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                return DRAIN_STATE_NONE;
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                // A second format change throws because the muxer has already been given the first
                // one.
                if (mActualOutputFormat != null)
                    throw new RuntimeException("Video output format changed twice.");
                mActualOutputFormat = mEncoder.getOutputFormat();
                mMuxer.setOutputFormat(QueuedMuxer.SampleType.VIDEO, mActualOutputFormat);
                return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
        }
        if (mActualOutputFormat == null) {
            throw new RuntimeException("Could not determine actual output format.");
        }

        // Zero size keeps the end-of-stream buffer out of the muxer.
        if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            mIsEncoderEOS = true;
            mBufferInfo.set(0, 0, 0, mBufferInfo.flags);
        }
        // Reaching the maximum time ends the track, and this buffer is dropped rather than
        // written.
        if (isMaxPresentationTime(mBufferInfo.presentationTimeUs)) {
            mIsEncoderEOS = true;
            mBufferInfo.set(0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
        // Codec config buffers are returned without muxing, and the caller polls again at once.
        if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            // SPS or PPS, which should be passed by MediaFormat.
            mEncoder.releaseOutputBuffer(result, false);
            return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
        }
        if (!mIsEncoderEOS) {
            mMuxer.writeSampleData(QueuedMuxer.SampleType.VIDEO, mEncoder.getOutputBuffer(result), mBufferInfo);
            mWrittenPresentationTimeUs = mBufferInfo.presentationTimeUs;
        }
        // Every dequeued buffer goes back to the encoder, written or not.
        mEncoder.releaseOutputBuffer(result, false);
        return DRAIN_STATE_CONSUMED;
    }

}
