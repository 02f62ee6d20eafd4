package android.groovo.videoeditor.core;

import android.groovo.videoeditor.format.MediaFormatStrategy;
import android.groovo.videoeditor.utils.Log;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;

/**
 * Base class for previewing a single track with timing synchronization
 */
public abstract class TrackPreview extends TrackTranscoder {
	protected static final int DRAIN_STATE_NONE = 0;
	protected static final int DRAIN_STATE_SHOULD_RETRY_IMMEDIATELY = 1;
	protected static final int DRAIN_STATE_CONSUMED = 2;

	protected MediaExtractor mExtractor;
	protected MediaFormat mTrackFormat;
	protected int mTrackIndex;
	protected MediaFormatStrategy mFormatStrategy;
	// internal decoder
	protected MediaCodec mDecoder;
	protected MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
	protected boolean mIsRepeatMode = true;
	protected boolean mIsExtractorEOS = false;
	protected boolean mIsDecoderEOS = false;
	protected boolean mDecoderStarted = false;
	protected long mWrittenPresentationTimeUs;
	protected final Object mSync = new Object();

	protected Listener mListener;

	protected long mPlayStartTime = -1;
	protected long mDuration = 0;
	protected long mSeekTime = 0;
	protected String mPath;
	protected boolean mIsFinish = false;

	/**
	 * This hides TrackTranscoder's field of the same name. Both the setter and the check below are
	 * overridden, so they use this one.
	 */
	protected long mMaxPresentationTimeUs = Long.MAX_VALUE;

	public interface Listener {
		public void onPresentationTime(long pts);
	}

	/**
	 * Constructor
	 * @param formatStrategy strategy for output video format
	 */
	public TrackPreview(MediaFormatStrategy formatStrategy) {
		mFormatStrategy = formatStrategy;
		mExtractor = new MediaExtractor();
	}

	public void setListener(Listener listener) {
		mListener = listener;
	}

	/**
	 * Set sourcing video source
	 *
	 * @param path Source video file
	 */
	public void setDataSource(String path) throws IOException {
		mPath = path;
		mExtractor.setDataSource(mPath);
	}

	@Override
	public synchronized void finish() {
		// notifyAll wakes any thread blocked on mSync in syncPresentationTime.
		synchronized(mSync) {
			mIsFinish = true;
			mSync.notifyAll();
		}
	}

	public void setIsRepeatMode(boolean isRepeat) {
		mIsRepeatMode = isRepeat;
	}

	public long getDuration() {
		return mDuration;
	}

	public void setDuration(long duration) {
		mDuration = duration;
	}

	public long getStartTime() {
		return mPlayStartTime;
	}

	public void setStartTime(long startTime) {
		mPlayStartTime = startTime;
	}

	public long getSeekTime() {
		return mSeekTime;
	}

	public void setSeekTime(long seekTime) {
		mSeekTime = seekTime;
		// A seek time of 0 leaves the extractor where it is.
		if (mSeekTime > 0) {
			mExtractor.seekTo(seekTime,
					MediaExtractor.SEEK_TO_CLOSEST_SYNC);
		}
	}

	public void restart() {
		mExtractor.seekTo(mSeekTime,
				MediaExtractor.SEEK_TO_CLOSEST_SYNC);
		mIsDecoderEOS = false;
		mIsExtractorEOS = false;
		// With a duration of 5000000, the offset after two restarts is 10000000.
		mOffsetTimeUs += mDuration;
		// -1 is the same "not started" value the field begins with and release sets.
		mPlayStartTime = -1;
	}

	@Override
	public void setMaxPresentationTimeUs(long time_us) {
		mMaxPresentationTimeUs = time_us;
	}

	@Override
	public boolean isMaxPresentationTime(final long time_us) {
		return (time_us > mMaxPresentationTimeUs);
	}

	public MediaFormat getTrackFormat() {
		return mTrackFormat;
	}

	/**
	 * adjust sync timing and set time consumed to next rendering
	 * @param sync object to wait on
	 * @param startTime start time in microseconds,<br>
	 * 		  if 0 or minus value, it means to just write and no sync mode.
	 * @param presentationTimeUs current time us
	 * @return startTime in sync mode, otherwise current time minus seek time
	 */
	protected long adjustPresentationTime(final Object sync,
			final long startTime, final long presentationTimeUs) {
		mWrittenPresentationTimeUs = presentationTimeUs;
		if (mListener != null)
			mListener.onPresentationTime(mOffsetTimeUs + presentationTimeUs);
		// Once finished, frames are reported but never held back for timing.
		if (mIsFinish)
			return startTime;

		return syncPresentationTime(sync, startTime, presentationTimeUs);
	}

	public long syncPresentationTime(final Object sync,
		final long startTime, final long presentationTimeUs) {
		if (startTime > 0) {	// if 0 or minus value, it means not to need sync
			// t is how far this frame's time is ahead of the wall-clock time elapsed since
			// startTime. The loop recomputes t after every wake-up, so an early return from wait
			// just waits again for the remainder unless finish was called. Interruption stops the
			// wait and returns at once.
			for (long t = presentationTimeUs - (getCurrentTimeUs() - startTime);
					t > 0; t = presentationTimeUs - (getCurrentTimeUs() - startTime)) {
				synchronized (sync) {
					if (mIsFinish) break;
					try {
						// Convert microseconds to the wait(ms, ns) pair. For example, t = 2500
						// gives wait(2, 500000).
						sync.wait(t / 1000, (int) ((t % 1000) * 1000));
					} catch (final InterruptedException e) {
						break;
					}
				}
			}
			return startTime;
		} else
			// no sync: return the base time without waiting
			return getCurrentTimeUs() - mSeekTime;
	}

	/**
	 * Return determined format
	 */
	@Override
	public MediaFormat getDeterminedFormat() {
		return mTrackFormat;
	}

	/**
	 * Release all related objects
	 */
	@Override
	public void release() {
		if (mDecoder != null) {
			try {
				// stop is only called on a decoder that was started. Nulling the fields makes a
				// second release do nothing.
				if (mDecoderStarted) mDecoder.stop();
				mDecoder.release();
			} catch (Exception e) {
				Log.w(TAG, "error: " + e.getLocalizedMessage());
				e.printStackTrace();
			}
			mDecoder = null;
		}
		if (mExtractor != null) {
			try {
				mExtractor.release();
			} catch (Exception e) {
				Log.w(TAG, "error: " + e.getLocalizedMessage());
				e.printStackTrace();
			}
			mExtractor = null;
		}
		mPlayStartTime = -1;
		mSeekTime = 0;
	}

	@Override
	public boolean isFinished() {
		synchronized(mSync) {
			return mIsDecoderEOS || mIsFinish;
		}
	}

	@Override
	public long getWrittenPresentationTimeUs() {
		return mWrittenPresentationTimeUs;
	}

	protected static int getFirstTrackIndex(MediaExtractor extractor, String mimeStartsWith) {
		for (int trackIndex = 0; trackIndex < extractor.getTrackCount(); trackIndex++) {
			final MediaFormat format = extractor.getTrackFormat(trackIndex);
			final String mime = format.getString(MediaFormat.KEY_MIME);
			if (mime.startsWith(mimeStartsWith)) {
				return trackIndex;
			}
		}
		// -1 means no track's MIME type has the given prefix.
		return -1;
	}

	public static long getCurrentTimeUs() {
		// nanoTime is monotonic, so wall-clock changes do not disturb sync.
		return System.nanoTime() / 1000L;
	}
}
