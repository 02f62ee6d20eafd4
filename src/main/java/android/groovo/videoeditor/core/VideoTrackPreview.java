/*
 * Decodes the first video track of a source for preview and renders its frames onto a
 * SurfaceTexture through an OutputSurfacePreview. setup picks the track, shrinks the decoded size
 * to fit the output size and starts the decoder. Each stepPipeline call drains decoder output
 * first and then feeds extractor samples, and in repeat mode restarts once the decoder reaches end
 * of stream. Restarting stops, reconfigures and restarts the same decoder, retrying on the main
 * thread when that fails. setup, stepPipeline and release hold the instance lock, and retried
 * restarts take it too.
 */
package android.groovo.videoeditor.core;

import android.graphics.SurfaceTexture;
import android.groovo.videoeditor.format.MediaFormatStrategy;
import android.groovo.videoeditor.utils.Log;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.github.lorronix.apngview.Dispatcher;

import java.io.IOException;

public class VideoTrackPreview extends TrackPreview {
    private static final String TAG = "VideoTrackPreview";
    private static final String MIME_VIDEO = "video/";
    private SurfaceTexture mSurfaceTexture;
    private OutputSurfacePreview mDecoderOutputSurfaceWrapper;
    
    private int mWidth; // video size, may be different from MediaExtractorUtils.TrackResult
    private int mHeight; // video size
    private int mRotation; //{0, 90, 180, 270}
    private int mOutputWidth;
    private int mOutputHeight;

    public VideoTrackPreview(MediaFormatStrategy formatStrategy, final SurfaceTexture surfaceTexture) {
    	super(formatStrategy);
    	this.mSurfaceTexture = surfaceTexture;
	}
    
    public int getWidth() {
		return mWidth;
	}
    
    public int getHeight() {
		return mHeight;
	}
    
    public int getRotation() {
		return mRotation;
	}
    
    @Override
    public void restart() {
    	super.restart();
    	// Allows five retries before a failed restart is only logged.
    	doRestart(5);
    }
    
    /**
     * Reuses the stored format and the current output surface. On failure it schedules itself on
     * the main thread with one retry fewer, so a count of 5 allows five more attempts before
     * giving up.
     */
    private void doRestart(final int retrycount) {
    	Log.d(TAG, "restart" + ". mDecoderStarted: " + mDecoderStarted + ", retrycount: " + retrycount);

    	if (mDecoderStarted) {
    		try {
				// Dequeue-Queue 类型解码器,需要先stop
	    		mDecoder.stop();
	    		mDecoder.configure(mTrackFormat, mDecoderOutputSurfaceWrapper.getSurface(), null, 0);
				mDecoder.start();
			} catch (Exception e) {
				Log.w(TAG, "error format: " + mTrackFormat.toString());
				Log.w(TAG, "error: " + e.getLocalizedMessage());
				e.printStackTrace();
				if (retrycount > 0) {
					final int newRetryCount = retrycount - 1;
					Dispatcher.runOnMain(new Runnable() {
						
						@Override
						public void run() {
							// The retry runs outside any synchronized caller, so it takes the lock
							// itself.
							synchronized (VideoTrackPreview.this) {
								doRestart(newRetryCount);
							}
						}
					});
				}
			}
    	}
    }
    
	/**
	 * Leaves no decoder when the source has no video track. If the output's longer side is smaller
	 * than the source's, both sides are scaled down in the decoder format: 1920x1080 with a
	 * 1280x720 output gives scale 0.667 and 1280x720. A scale of 1 or more leaves the size as it
	 * is.
	 */
	@Override
	public synchronized void setup() {
        mTrackIndex = getFirstTrackIndex(mExtractor, MIME_VIDEO);
        if (mTrackIndex < 0) {
            return;
        }

        mTrackFormat = mExtractor.getTrackFormat(mTrackIndex);
        mExtractor.selectTrack(mTrackIndex);
        
        final MediaFormat inputFormat = mTrackFormat;
        final MediaFormat outputVideoFormat = mFormatStrategy.createVideoOutputFormat(inputFormat);
        if (inputFormat.containsKey("rotation-degrees")) {
			mRotation = inputFormat.getInteger("rotation-degrees");
		}
        if (inputFormat.containsKey("width")) {
			mWidth = inputFormat.getInteger("width");
		}
        if (inputFormat.containsKey("width")) {
			mHeight = inputFormat.getInteger("height");
		}
        if (outputVideoFormat.containsKey("width")) {
			mOutputWidth = outputVideoFormat.getInteger("width");
		}
        if (outputVideoFormat.containsKey("height")) {
			mOutputHeight = outputVideoFormat.getInteger("height");
		}
        
        // Comparing the longer sides makes the scale independent of portrait or landscape
        // orientation.
        final float targetSize = Math.max(mOutputHeight, mOutputWidth);
        final float realSize = Math.max(mHeight, mWidth);
        final float scale = targetSize / realSize;
        if (scale > 0 && scale < 1) {
            // may be scale
            mWidth = (int) (mWidth * scale);
            mHeight = (int) (mHeight* scale);
            inputFormat.setInteger("width", mWidth);
            inputFormat.setInteger("height", mHeight);
		}

        // Create a MediaCodec decoder, and configure it with the MediaFormat from the
        // extractor. It's very important to use the format from the extractor because
        // it contains a copy of the CSD-0/CSD-1 codec-specific data chunks.
        final MediaFormat trackFormat = inputFormat;
        
        SurfaceTexture surfaceTexture = mSurfaceTexture;
        // A SurfaceTexture(0) is created when none was given; setSurfaceTexture releases the
        // wrapper in that case.
        if (surfaceTexture == null) {
        	surfaceTexture = new SurfaceTexture(0);
        	
		}
        mDecoderOutputSurfaceWrapper = new OutputSurfacePreview(surfaceTexture);
        
        try {
            mDecoder = MediaCodec.createDecoderByType(trackFormat.getString(MediaFormat.KEY_MIME));
		} catch (IOException e) {
            throw new IllegalStateException(e);
		}
        mDecoder.configure(trackFormat, mDecoderOutputSurfaceWrapper.getSurface(), null, 0);
        mDecoder.start();
        // Tells doRestart the decoder is running and may be stopped.
        mDecoderStarted = true;
        
        mIsFinish = false;
		
	}
	
	/**
	 * Moves decoder output to another surface without reconfiguring; mDecoder must already exist,
	 * so setup must run first.
	 */
	public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
		if (mSurfaceTexture == null && mDecoderOutputSurfaceWrapper != null) {
			// 使用的是内部创建的surface，不释放会有问题
			mDecoderOutputSurfaceWrapper.release();
		}
		mDecoderOutputSurfaceWrapper = new OutputSurfacePreview(surfaceTexture);
		mDecoder.setOutputSurface(mDecoderOutputSurfaceWrapper.getSurface());
	}
	
	/**
	 * Keeps draining while the decoder reports a format or buffer change, returning at once if
	 * playback finished. It then feeds samples until no input buffer or sample is available, and
	 * returns whether any work was done.
	 */
	@Override
	public synchronized boolean stepPipeline() {
        boolean busy = false;

        int status;
        do {
            status = drainDecoder(0);
            if (status != DRAIN_STATE_NONE) busy = true;
            if (mIsFinish) {
            	return busy;
    		}
        } while (status == DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY);
        
        while (drainExtractor(0) != DRAIN_STATE_NONE) busy = true;

        if (mIsRepeatMode && mIsDecoderEOS) {
        	// blocking operate
        	restart();
        }
        return busy;
    }
	
	@Override
	public synchronized void release() {
		super.release();
		if (mDecoderOutputSurfaceWrapper != null) {
			mDecoderOutputSurfaceWrapper.release();
			mDecoderOutputSurfaceWrapper = null;
		}
	}

    /**
     * Feeds at most one sample and returns NONE after extractor end of stream, when the next
     * sample is from another track, or when no input buffer is free; a dequeue exception counts as
     * no buffer. A negative track index means no samples remain, so an empty end-of-stream buffer
     * is queued.
     */
    private int drainExtractor(final long timeoutUs) {
        if (mIsExtractorEOS) {
        	return DRAIN_STATE_NONE;
        }

        final int trackIndex = mExtractor.getSampleTrackIndex();
        if (trackIndex >= 0 && trackIndex != mTrackIndex) {
            return DRAIN_STATE_NONE;
        }

        int result;
        try {
        	result = mDecoder.dequeueInputBuffer(timeoutUs);
		} catch (Exception e) {
			Log.w(TAG, "error : " + e.getLocalizedMessage());
			e.printStackTrace();
			result = MediaCodec.INFO_TRY_AGAIN_LATER;
		}
        if (result < 0) {
        	return DRAIN_STATE_NONE;
        }

        // Extractor EOS
        if (trackIndex < 0) {
            mIsExtractorEOS = true;
            mDecoder.queueInputBuffer(result, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return DRAIN_STATE_NONE;
        }

        final int sampleSize = mExtractor.readSampleData(mDecoder.getInputBuffer(result), 0);
        final boolean isKeyFrame = (mExtractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0;
        mDecoder.queueInputBuffer(result, 0, sampleSize, mExtractor.getSampleTime(), isKeyFrame ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
        mExtractor.advance();
        return DRAIN_STATE_CONSUMED;
    	
    }
    
    /**
     * Releases one output buffer and renders it only when it has data. The end-of-stream buffer's
     * size is zeroed, so it is released without rendering. A rendered frame's time goes to
     * isMaxPresentationTime and adjustPresentationTime, whose result replaces mPlayStartTime.
     */
    private int drainDecoder(long timeoutUs) {
        if (mIsDecoderEOS) return DRAIN_STATE_NONE;
        
        int result;
        try {
        	result = mDecoder.dequeueOutputBuffer(mBufferInfo, timeoutUs);
		} catch (Exception e) {
			Log.w(TAG, "error : " + e.getLocalizedMessage());
			e.printStackTrace();
			result = MediaCodec.INFO_TRY_AGAIN_LATER;
		}
        
        switch (result) {
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                return DRAIN_STATE_NONE;
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                return DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY;
        }

        if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            mIsDecoderEOS = true;
            mBufferInfo.size = 0;
        }
        final boolean doRender = mBufferInfo.size > 0;
        if (doRender) {
        	isMaxPresentationTime(mBufferInfo.presentationTimeUs);
        }
        mDecoder.releaseOutputBuffer(result, doRender);
        if (doRender) {
        	mPlayStartTime = adjustPresentationTime(mSync, mPlayStartTime, mBufferInfo.presentationTimeUs);
		}
        return DRAIN_STATE_CONSUMED;
    }
}
