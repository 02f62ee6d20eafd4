/*
 * Abstract base for per-track pipeline stages: subclasses supply setup, stepPipeline, release and
 * the state queries, while the presentation, offset and cap times live here for them to share.
 */
package android.groovo.videoeditor.core;

import android.groovo.videoeditor.utils.Log;
import android.media.MediaFormat;

/**
 * Internal base class for track processing
 */
public abstract class TrackTranscoder {
	protected static final boolean DEBUG_LOG = true;
	protected static final long TIMEOUT_USEC = 100L;
	protected static final boolean PROFILING = false;
	protected static final boolean PROFILING_DETAIL = false;

	protected final String TAG = getClass().getSimpleName();

	protected long mPresentationTimeUs = 0L;
	protected long mOffsetTimeUs = 0L;
	/**
	 * Starts at Long.MAX_VALUE so no time exceeds the cap until one is set.
	 */
	protected long mMaxPresentationTimeUs = Long.MAX_VALUE;

	abstract void setup();
	/**
	 * @return false if failed stepping
	 */
	abstract boolean stepPipeline();
	abstract MediaFormat getDeterminedFormat();
	abstract void release();
	abstract boolean isFinished();
	abstract long getWrittenPresentationTimeUs();

	public long getPresentationTimeUs() {
		return mPresentationTimeUs;
	}

	public void setOffsetTimeUs(long time_us) {
		mOffsetTimeUs = time_us;
	}

	public long getOffsetTimeUs() {
		return mOffsetTimeUs;
	}

	public void setMaxPresentationTimeUs(long time_us) {
		mMaxPresentationTimeUs = time_us;
	}

	/**
	 * The test is strictly greater, so with a cap of 5000000 a time of 5000000 still returns
	 * false.
	 */
	public boolean isMaxPresentationTime(final long time_us) {
		return (time_us > mMaxPresentationTimeUs);
	}

	public void finish() {
		// no-op
	}

	public void printProfilingData() {
		// do nothing
	}

	protected void debugLog(String msg) {
		// DEBUG_LOG is true here, so every message goes to Log.d.
		if (DEBUG_LOG)
			Log.d(TAG, msg);
	}
}
