/*
 * Renders an edited project to one MPEG-4 file by transcoding its source items one after another
 * into a shared muxer, while music and item audio run on a second thread. transcodeVideo creates
 * the effect and overlay renderers and the QueuedMuxer, and prepares the music track once for the
 * whole output. It then walks the items, points the renderers at each item's effect and stickers,
 * and hands the item to the photo or video path. Both paths share mOffsetTimeUs, which grows by
 * each item's duration so items follow each other on the output timeline. runPipelines drives
 * video on the calling thread and AudioTask on its own thread up to a finish time, joins it and
 * rethrows any audio failure.
 */
package android.groovo.videoeditor.core;

import android.content.Context;
import android.glmediakit.glimage.effect.GLRenderEffect;
import android.glmediakit.glimage.sticker.GLRenderOverlay;
import android.groovo.videoeditor.BMGroovoData;
import android.groovo.videoeditor.BMVideoSourceItem;
import android.groovo.videoeditor.format.MediaFormatStrategy;
import android.groovo.videoeditor.utils.Log;
import android.groovo.videoeditor.utils.MediaExtractorUtils;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.util.Iterator;

public class VideoEditRecorder {
	/**
	 * Progress is reported on every 20th sample handed to the muxer, counting audio and video
	 * samples together.
	 */
	private static final long PROGRESS_INTERVAL_STEPS = 20;
	private final BMGroovoData mBMGroovoData;
	private MediaMuxer mMuxer;
	private Context mContext;
	private ProgressCallback mProgressCallback;
	private QueuedMuxer mQueuedMuxer;
	private GLRenderEffect mEffectRenderer;
    private GLRenderOverlay mStickerRenderer;
    private String mWatermarkPath = null;
    /**
     * Denominator of reported progress; no progress is reported while it is zero or less.
     */
    private long mDurationUs;
    
    private MediaExtractor mVideoExtractor;
    private MediaExtractor mMusicExtractor;
    private MediaExtractor mAudioExtractor;
    
    private TrackTranscoder mVideoTrackTranscoder;
    private TrackTranscoder mMusicTrackTranscoder;
    private TrackTranscoder mAudioTrackTranscoder;
    /**
     * Output time at which the current item starts; each item's samples are shifted by it so that
     * items are laid end to end.
     */
    private long mOffsetTimeUs;
    /**
     * Written on the audio thread and read on the caller's thread after join, so it is volatile.
     */
    private volatile Exception mAudioTaskError;
    
    // debug log
	private static final String TAG = "VideoEditRecorder";
	private static final boolean DEBUG_LOG = false;
	
	/**
	 * Drives the audio side up to mFinishTime on the thread runPipelines starts. When a
	 * re-encoding music transcoder and an item audio decoder both exist, the decoder is attached
	 * as the mix track for this run only, so item audio is mixed into the music. Any failure is
	 * stored in mAudioTaskError instead of being lost with the thread.
	 */
	private class AudioTask implements Runnable {
		
		private final long mFinishTime;

		public AudioTask(long finishTime) {
			this.mFinishTime = finishTime;
		}

		@Override
		public void run() {
			try {
				// The cast holds because setupTrackTranscoders builds an AudioTrackDecoder
				// whenever music was opened, and music must be an AudioTrackTranscoder to mix.
				if (mMusicTrackTranscoder instanceof AudioTrackTranscoder && mAudioTrackTranscoder != null) {
					AudioTrackTranscoder audioTranscoder = (AudioTrackTranscoder) mMusicTrackTranscoder;
					audioTranscoder.setMixTrack((AudioTrackDecoder) mAudioTrackTranscoder);
					runTrackPipelines(audioTranscoder, mFinishTime);
					// Detached because transcodeVideoItem releases the item decoder after each
					// pass.
					audioTranscoder.setMixTrack(null);
				} else if (mMusicTrackTranscoder != null) {
					runTrackPipelines(mMusicTrackTranscoder, mFinishTime);
				} else if (mAudioTrackTranscoder != null) {
					runTrackPipelines(mAudioTrackTranscoder, mFinishTime);
				} else {
					Log.e(TAG, "No tracks to record video");
				}
			} catch (Exception e) {
				e.printStackTrace();
				mAudioTaskError = e;
			}
		}
		
	}
	
	public VideoEditRecorder(Context context, final BMGroovoData bmVideoEditor) {
		this.mContext = context;
		this.mBMGroovoData = bmVideoEditor;
	}

    public void setWatermark(String waterMarkPath) {
        this.mWatermarkPath = waterMarkPath;
    }

	public void setProgressCallback(ProgressCallback callback) {
        mProgressCallback = callback;
    }

	/**
	 * Blocks until every item is written; a null outputPath throws IllegalStateException. The
	 * muxer is stopped and released in the finally block, and a failure there is only logged.
	 */
	public void transcodeVideo(String outputPath, MediaFormatStrategy formatStrategy) throws IOException, InterruptedException {
        if (outputPath == null) {
            throw new IllegalStateException("Output path cannot be null.");
        }
        mDurationUs = mBMGroovoData.getTotalDurationUs();
        mOffsetTimeUs = 0;
        
        mEffectRenderer = new GLRenderEffect(mContext);
        mEffectRenderer.setAudioData(mBMGroovoData.getAudioData());
        mStickerRenderer = new GLRenderOverlay(mContext);
        // Overlays are laid out in output pixels, so they take their size from the format
        // strategy.
        mStickerRenderer.setOutputSize(formatStrategy.getOutputWidth(), formatStrategy.getOutputHeight());

        mMuxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        try {
        mQueuedMuxer = new QueuedMuxer(mMuxer, new QueuedMuxer.Listener() {

			// Keeps the latest time seen for each kind of track, so progress is the mean of the
			// two and a lagging track pulls it down.
			long loopCount= 0;
            long audioPresentationTimeUs = 0;
            long videoPresentationTimeUs = 0;

            @Override
            public void onDetermineOutputFormat() { }

            @Override
            public void onPresentationTime(int trackIndex, long presentationTimeUs) {
                if (mProgressCallback != null) {
                	if (mQueuedMuxer.isAudioTrack(trackIndex)) {
						audioPresentationTimeUs = presentationTimeUs;
					} else {
						videoPresentationTimeUs = presentationTimeUs;
					}
                	
                	loopCount++;
                    if (mDurationUs > 0 && (loopCount % PROGRESS_INTERVAL_STEPS) == 0) {
                        // Example: video at 4,000,000 µs and audio at 3,800,000 µs give 3,900,000,
                        // which over 10,000,000 reports 0.39.
                        long time = (videoPresentationTimeUs + audioPresentationTimeUs) / 2;
						final double progress = (double) time / mDurationUs;
                        mProgressCallback.onProgress(progress);
                    }
                    
                }
                
            }
        });
        
        // Music must exist before the items, since setupTrackTranscoders checks mMusicExtractor to
        // decide whether item audio is mixed or written on its own.
        setupMusicTranscoder(formatStrategy);
        
        Iterator<BMVideoSourceItem> iterator = mBMGroovoData.iterator();
        while (iterator.hasNext()) {
			BMVideoSourceItem editItem = iterator.next();
			
			if (mEffectRenderer != null) {
				if (editItem.getEffect() != null) {
					mEffectRenderer.setEffect(editItem.getEffect().cloneFilterSet());
				} else {
					// An item without an effect clears the filters, so the previous item's effect
					// does not carry over.
					mEffectRenderer.resetFilters();
				}
			}
			
			if (mStickerRenderer != null) {
				mStickerRenderer.setStickerList(editItem.getStickerList(), mBMGroovoData.getAnimationSpeed(), mWatermarkPath);
			}
			
			// transcode video or photo
			if (editItem.isVideo()) {
				transcodeVideoItem(editItem, formatStrategy);
			} else {
				transcodePhotoItem(editItem, formatStrategy);
			}

		}
        
        } finally {
        //---- finish -----
        if (mMusicTrackTranscoder != null) {
        	// Released only here because one music transcoder spans every item.
        	mMusicTrackTranscoder.release();
        	mMusicTrackTranscoder = null;
		}

        if (mMusicExtractor != null) {
        	mMusicExtractor.release();
        	mMusicExtractor = null;
		}

        // Cleanup.
        try {
            // A RuntimeException from stop still lets release run in the inner finally, and is
            // then logged by the outer catch.
            if (mMuxer != null) {
                try {
                    mMuxer.stop();
                } finally {
                    mMuxer.release();
                    mMuxer = null;
                }
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "Failed to release muxer.", e);
        }
        }
	}
	
	/**
	 * Opens the music once and builds the transcoder that spans all items, copying samples
	 * unchanged or re-encoding them. The seek time is given in milliseconds: 2,500 ms becomes
	 * 2,500,000 µs, the extractor seeks there, and the negative offset maps the sample at 2.5 s to
	 * output time 0.
	 */
	private void setupMusicTranscoder(MediaFormatStrategy formatStrategy) {
		if (!mBMGroovoData.hasMusic()) {
			return;
		}

		mMusicExtractor = new MediaExtractor();
		String musicPath = mBMGroovoData.getMusicFilePath();
		long musicSeekTime = 1000 * mBMGroovoData.getMusicValidSeekTimeMs();
		try {
			mMusicExtractor.setDataSource(musicPath);
		} catch (IOException e) {
			throw new IllegalStateException("Could not open music file.", e);
		}
		MediaExtractorUtils.SingleTrackResult singleTrackResult = MediaExtractorUtils.getFirstAudioTrack(mMusicExtractor);
		
		// Compute the audio output format.
		final MediaFormat audioOutputFormat = formatStrategy.createAudioOutputFormat(singleTrackResult.mTrackFormat);
		
		// With zero or negative volume no item audio is mixed, and without an output format none
		// can be encoded, so music samples are copied without re-encoding.
		if (mBMGroovoData.getVolume() <= 0 || audioOutputFormat == null) {
			mMusicTrackTranscoder = new PassThroughTrackTranscoder(mMusicExtractor, singleTrackResult.mTrackIndex,
				mQueuedMuxer, QueuedMuxer.SampleType.AUDIO);
		} else {
			// Create Audio Transcoder.
			mMusicTrackTranscoder = new AudioTrackTranscoder(mMusicExtractor, singleTrackResult.mTrackIndex,
				audioOutputFormat, mQueuedMuxer);
		}
		// Set up before seeking, so the seek applies to the extractor the transcoder already reads
		// from.
		mMusicTrackTranscoder.setup();
		
		if (musicSeekTime > 0) {
			mMusicExtractor.seekTo(musicSeekTime, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
			mMusicTrackTranscoder.setOffsetTimeUs(-musicSeekTime);
		}
		// final clearance before running mainLoop.
		while (mMusicTrackTranscoder.getDeterminedFormat() == null) {
			mMusicTrackTranscoder.stepPipeline();
		}
		
	}
	
    /**
     * Encodes a still image as video for the item's duration, through the same renderers. With
     * mOffsetTimeUs 5,000,000 and duration 3,000,000, frames run until 8,000,000 and the offset
     * then becomes 8,000,000. No item audio transcoder is created here, so only music runs in this
     * span.
     */
    private void transcodePhotoItem(BMVideoSourceItem editItem, MediaFormatStrategy formatStrategy) throws InterruptedException {
    	// Photo
    	long durationUs = editItem.getDurationUs();
		
    	try {
    		// setup video decode and encode
    		MediaFormat outputVideoFormat = formatStrategy.createVideoOutputFormat(null);
    		final PhotoTrackTranscoder transcoder = new PhotoTrackTranscoder(editItem.getPath(), outputVideoFormat, mQueuedMuxer);
    		transcoder.addRenderer(mEffectRenderer);
    		transcoder.addRenderer(mStickerRenderer);

    		mVideoTrackTranscoder = transcoder;
    		mVideoTrackTranscoder.setup();
    		mVideoTrackTranscoder.setOffsetTimeUs(mOffsetTimeUs);
    		
    		runPipelines(mOffsetTimeUs + durationUs);
    		mOffsetTimeUs += durationUs;
            
		} finally {
			try {
				if (mVideoTrackTranscoder != null) {
					mVideoTrackTranscoder.release();
					mVideoTrackTranscoder = null;
				}
			} catch (RuntimeException e) {
				// Too fatal to make alive the app, because it may leave killed
				// resources remaining.
				throw new Error("Could not shutdown extractor, codecs and muxer pipeline.", e);
			}
			
			// release gles resource
			if (mEffectRenderer != null) {
				// Renderer GL resources are destroyed after each item while the renderer objects
				// themselves are reused for the next item.
				mEffectRenderer.glDestroy();
			}
			if (mStickerRenderer != null) {
				mStickerRenderer.glDestroy();
			}
		}
	}
    
    /**
     * Plays the clip from startTime again and again, with fresh extractors and transcoders each
     * pass, until the item's duration is filled; every pass stops at the item's end. Example:
     * offset 10,000,000, startTime 1,000,000, duration 6,000,000, clip 4,000,000. Pass one uses
     * offset 9,000,000, pass two 13,000,000 and is cut at 16,000,000, after which remaining is
     * -2,000,000 and the loop ends.
     */
    private void transcodeVideoItem(BMVideoSourceItem editItem, MediaFormatStrategy formatStrategy) throws IOException, InterruptedException {
    	
    	long startTime = editItem.getValidStartTimeUs();
		long totalTime = editItem.getDurationUs();
		long videoLenUs = editItem.getVideoDurationUs();
		// the video is repeated until the item duration is filled
		long remainingTime = totalTime;
		while (remainingTime > 0) {
			
			try {
				final String path = editItem.getPath();
				mVideoExtractor = new MediaExtractor();
				mVideoExtractor.setDataSource(path);
				mAudioExtractor = new MediaExtractor();
				// Two extractors on one file let the video and audio tracks be read and seeked
				// independently.
				mAudioExtractor.setDataSource(path);
				// setup video/audio decode and encode
				setupTrackTranscoders(formatStrategy);
				
				// adjust offset and seek time
				final long realOffsetTime = mOffsetTimeUs - startTime + (totalTime - remainingTime);
				mVideoTrackTranscoder.setOffsetTimeUs(realOffsetTime);
				if (mAudioTrackTranscoder != null) {
					mAudioTrackTranscoder.setOffsetTimeUs(realOffsetTime);
				}
				// Seeking to the closest sync sample may land before startTime.
				if (startTime > 0) {
					if (mVideoExtractor != null) {
						mVideoExtractor.seekTo(startTime, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
					}
					if (mAudioExtractor != null) {
						mAudioExtractor.seekTo(startTime, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
					}
				}
				
				// The finish time is the item's end, so a pass that would overrun it is cut short.
				runPipelines(mOffsetTimeUs + totalTime);
				
				remainingTime -= videoLenUs;
				
			} finally {
				try {
		            if (mVideoTrackTranscoder != null) {
		            	mVideoTrackTranscoder.release();
		            	mVideoTrackTranscoder = null;
		            }
		            if (mAudioTrackTranscoder != null) {
		            	mAudioTrackTranscoder.release();
		            	mAudioTrackTranscoder = null;
		            }
		            if (mVideoExtractor != null) {
		            	mVideoExtractor.release();
		            	mVideoExtractor = null;
		            }
		            if (mAudioExtractor != null) {
		            	mAudioExtractor.release();
		            	mAudioExtractor = null;
		            }
		            
		            // glDestroy
                    if (mEffectRenderer != null) {
                        mEffectRenderer.glDestroy();
                    }
                    if (mStickerRenderer != null) {
                        mStickerRenderer.glDestroy();
                    }
		        } catch (RuntimeException e) {
		            // Too fatal to make alive the app, because it may leave killed resources remaining.
		            throw new Error("Could not shutdown extractor, codecs and muxer pipeline.", e);
		        }
			}
			
		}
		// Advanced once after all passes, by the item duration rather than the clip length.
		mOffsetTimeUs += totalTime;
    	
	}
    
    /**
     * Builds the video transcoder on mVideoExtractor and the audio one on mAudioExtractor. No
     * audio transcoder is made when there is no audio track or volume is zero or less. With music,
     * item audio is only decoded, in the music's format and at the set volume, for AudioTask to
     * mix. Otherwise it is copied or re-encoded as the format strategy decides.
     */
    private void setupTrackTranscoders(MediaFormatStrategy formatStrategy) {
        MediaExtractor extractor = mVideoExtractor;
        // Track indices come from the video extractor and are reused on mAudioExtractor, which
        // opened the same path.
        final MediaExtractorUtils.TrackResult trackResult = MediaExtractorUtils.getFirstVideoAndAudioTrack(extractor);
        if (trackResult.mVideoTrackIndex < 0) {
            // Only a missing video track throws; missing audio is handled below.
            throw new IllegalArgumentException("extractor does not contain video and/or audio tracks.");
        }

        // Setup video transcoding.
        final QueuedMuxer muxer = mQueuedMuxer;
        final VideoTrackTranscoder videoTrackTranscoder;
        final MediaFormat inputFormat = trackResult.mVideoTrackFormat;
        final MediaFormat outputVideoFormat = formatStrategy.createVideoOutputFormat(inputFormat);
        if (outputVideoFormat == null) {
        	throw new IllegalArgumentException("video output format is null.");
		}
        // Create Video Transcoder.
        videoTrackTranscoder = new VideoTrackTranscoder(extractor, trackResult.mVideoTrackIndex,
        		outputVideoFormat, muxer);
        //----- render types ----------
        videoTrackTranscoder.addRenderer(mEffectRenderer);
        videoTrackTranscoder.addRenderer(mStickerRenderer);
        mVideoTrackTranscoder = videoTrackTranscoder;
        mVideoTrackTranscoder.setup();

        // Setup audio transcoding.
        final TrackTranscoder audioTrackTranscoder;
        if (trackResult.mAudioTrackIndex < 0 || mBMGroovoData.getVolume() <= 0) {
            Log.e(TAG, "audio track is empty or volume is zero");
		} else {
            if (mMusicExtractor != null) {
            	// use single music to mix
            	MediaFormat inputMusicAudioFormat = MediaExtractorUtils.getFirstAudioTrack(mMusicExtractor).mTrackFormat;
            	audioTrackTranscoder = new AudioTrackDecoder(mAudioExtractor, trackResult.mAudioTrackIndex, 
            			inputMusicAudioFormat);
            	((AudioTrackDecoder) audioTrackTranscoder).setVolume(mBMGroovoData.getVolume());
			} else {
				// Compute the audio output format.
				final MediaFormat inputAudioFormat = trackResult.mAudioTrackFormat;
				final MediaFormat audioOutputFormat = formatStrategy.createAudioOutputFormat(inputAudioFormat);
				if (audioOutputFormat == null) {
					// Passthrough audio format.
					audioTrackTranscoder = new PassThroughTrackTranscoder(mAudioExtractor, trackResult.mAudioTrackIndex,
							muxer, QueuedMuxer.SampleType.AUDIO);
				} else {
					// Create Audio Transcoder.
					audioTrackTranscoder = new AudioTrackTranscoder(mAudioExtractor, trackResult.mAudioTrackIndex,
							audioOutputFormat, muxer);
				}
            	
			}
        	
            mAudioTrackTranscoder = audioTrackTranscoder;
            mAudioTrackTranscoder.setup();
        }
	}
    
    /**
     * Returns once both tracks reach finishTime. Output formats are settled on this thread, audio
     * first, before the audio thread starts. The audio thread is always joined before returning.
     */
    private void runPipelines(long finishTime) {
    	final long startMs = System.currentTimeMillis();
    	
    	//------------------------------------
    	// final clearance before running mainLoop.
    	if (mAudioTrackTranscoder != null) {
    		while (mAudioTrackTranscoder.getDeterminedFormat() == null) {
    			mAudioTrackTranscoder.stepPipeline();
    		}
    	}
    	while (mVideoTrackTranscoder.getDeterminedFormat() == null) {
    		mVideoTrackTranscoder.stepPipeline();
    	}
    	//-----

    	mAudioTaskError = null;
    	Thread audioThread = new Thread(new AudioTask(finishTime), "AudioTask");
    	audioThread.start();
    	
    	try {
    		runTrackPipelines(mVideoTrackTranscoder, finishTime);
    	} finally {
    		// The audio thread is always waited for; an interrupt is restored afterward.
    		boolean interrupted = false;
    		while (true) {
    			try {
    				audioThread.join();
    				break;
    			} catch (InterruptedException e) {
    				interrupted = true;
    			}
    		}
    		if (interrupted) {
    			Thread.currentThread().interrupt();
    		}
    	}
    	if (mAudioTaskError != null) {
    		// Raised on the caller's thread only after the video track has finished.
    		throw new IllegalStateException("Audio transcoding failed.", mAudioTaskError);
    	}
    	
    }
    
    /**
     * Caps output at finishTime and steps until the transcoder says it is finished; a null
     * transcoder is logged and skipped.
     */
    private void runTrackPipelines(TrackTranscoder transcoder, long finishTime) {
    	if (transcoder == null) {
			Log.e(TAG, "track is null");
			return;
		}
    	
    	final long startMs = System.currentTimeMillis();
    	
    	transcoder.setMaxPresentationTimeUs(finishTime);
    	while (!transcoder.isFinished()) {
    		final long s1 = System.currentTimeMillis();
    		transcoder.stepPipeline();
    	}
	}
    
	public interface ProgressCallback {
        /**
         * Called to notify progress.
         *
         * @param progress Progress of the transcoding.
         */
        void onProgress(double progress);
    }
	
	private void debugLog(String message) {
        if (DEBUG_LOG) Log.d(TAG, message);
    }

}
