/*
 * Shared list of editor video source items (it iterates itself as BMVideoSourceItem). It gives
 * each item a play duration, keeps their total, and maps each item's end onto a 0 to 1000 scale.
 * refreshItemsDuration starts from each item's default duration and scales the sum into a 10 to 20
 * second window. refreshItemDuration instead splits a given total evenly and records the music
 * seek time. resetGroovoDataSet clears stickers, edit files, audio settings and the items before a
 * new edit, and puts mStartTime and the volume back to their constructor values.
 */
package com.dradeno.groovo.data;

import com.dradeno.groovo.manager.BMResourceManager;
import com.dradeno.groovo.utils.Log;

import java.util.ArrayList;
import java.util.Date;

public class BMGroovoData extends android.groovo.videoeditor.BMGroovoData {
    private static final String TAG = BMGroovoData.class.getSimpleName();
    /**
     * Scale of itemSeparateTimes: an item that ends at the very end of the video maps to 1000.
     */
    private static final int MAX_TIME = 1000;

    /**
     * Created eagerly, and getInstance only builds a new one if this was set to null, so callers
     * share one edit session.
     */
    private static BMGroovoData mInstacne = new BMGroovoData();
    public static BMGroovoData getInstance() {
        if (mInstacne == null) {
            Log.d(TAG, "groovo instance reCreate");
            mInstacne = new BMGroovoData();
        }
        return mInstacne;
    }

    /**
     * Cumulative end of each item, in item order, as a fraction of mTotalDuration times MAX_TIME.
     * Both refresh methods rebuild it from scratch.
     */
    public ArrayList<Integer> itemSeparateTimes;
    /**
     * Window in milliseconds that refreshItemsDuration forces the summed default durations into.
     */
    private static final Long DURATION_VIDEO_MIN = 10_000L;
    private static final Long DURATION_VIDEO_MAX = 20_000L;
    /**
     * Sum of item durations in milliseconds. 0 means not yet computed, which getTotalDurationMs
     * treats as a cue to sum again.
     */
    public long mTotalDuration;
    public BMTrack audioTrack;
    public BMGroovoVideo groovoVideo;
    public Date date;
    /**
     * Music start offset in milliseconds, set by refreshItemDuration.
     */
    public long mStartTime = 0L;

    public BMGroovoData() {
        mStartTime = 0L;
        setVolume(0.01f);
    }
    /**
     * Wipes the session in place rather than replacing the singleton, so anything holding
     * getInstance keeps a valid reference.
     */
    public void resetGroovoDataSet() {
        mStartTime = 0L;
        groovoVideo = null;
        for(android.groovo.videoeditor.BMVideoSourceItem item : this) {
            item.getStickerList().clear();
        }

        BMResourceManager.getInstance().removeEditFiles();
        this.audioTrack = null;
        this.mAudioData = null;
        this.mTotalDuration = 0;
        setMusicFilePath(null);
        setMusicSeekTimeMs(0);
        setVolume(0.01f);

        // Runs last because the sticker loop above needs the items still present.
        this.clear();
    }

    /**
     * Each item goes back to its default duration first, so any earlier scaling or even split is
     * discarded.
     */
    public void refreshItemsDuration() {
        mTotalDuration = 0;
        for(android.groovo.videoeditor.BMVideoSourceItem item : this) {
            Long duration = item.getDefaultDuration();
            item.setDurationMs(duration);
            Log.d(TAG, "default duration: " + duration);
            mTotalDuration += duration;
        }

        // An empty list leaves the total at 0 and skips both branches. Example: defaults of 6000
        // and 9000 give 15000, which is already inside the window, so nothing is scaled.
        if (mTotalDuration > 0 && mTotalDuration <= DURATION_VIDEO_MIN) {
            mTotalDuration = applyMinduration();
        } else if (mTotalDuration > DURATION_VIDEO_MAX) {
            mTotalDuration = applyMaxDuration();
        }

        Log.d(TAG, "refresh items: " + this.size() + ", total duration: " + mTotalDuration);
        // With defaults of 6000 and 9000, the cumulative ends 6000 and 15000 become 400 and 1000.
        Long current = 0L;
        itemSeparateTimes = new ArrayList<>();
        for(android.groovo.videoeditor.BMVideoSourceItem item : this) {
            current += item.getDurationMs();
            // Multiplying before dividing keeps precision, and the long result is truncated: 6666
            // out of 10000 gives 666.
            int ratio = (int) (current * MAX_TIME / mTotalDuration);
            itemSeparateTimes.add(ratio);
        }
        printAllItemTimes();
    }

    /**
     * Synchronized, unlike the other methods here, and it does nothing on an empty list.
     */
    public synchronized void refreshItemDuration(long seekTimeMs, long totalDuration) {
        Log.d(TAG, "startTime: " + seekTimeMs + ", totalDuration: " + totalDuration);
        int size = this.size();
        if (size < 1) {
            Log.w(TAG, "size is 0. data error");
            return;
        }

        // Integer division drops the remainder, so the durations can sum to slightly less than
        // totalDuration. Example: 10000 over 3 items gives 3333 each, and itemSeparateTimes
        // becomes 333, 666, 999 rather than ending at 1000.
        long divDuration = totalDuration / size;
        for(android.groovo.videoeditor.BMVideoSourceItem item : this) {
            item.setDurationMs(divDuration);
        }
        mStartTime = seekTimeMs;
        // Stores the requested total, not the sum of the divided item durations.
        mTotalDuration = totalDuration;
        itemSeparateTimes = new ArrayList<>();
        Long current = 0L;
        for(android.groovo.videoeditor.BMVideoSourceItem item : this) {
            current += item.getDurationMs();
            int ratio = (int) (current * MAX_TIME / mTotalDuration);
            itemSeparateTimes.add(ratio);
        }

        setMusicSeekTimeMs((int) seekTimeMs);
    }

    /**
     * Multiplies every item by the same whole factor, floor(10000 / total) + 1. This lifts the sum
     * above 10000 and keeps it no higher than 20000.
     */
    private Long applyMinduration() {
        Long sum = 0L;
        // getTotalDurationMs returns the nonzero total just summed by refreshItemsDuration.
        // Example: a total of 3000 gives mul 3 + 1 = 4, so items of 1000 and 2000 become 4000 and
        // 8000, summing to 12000.
        Long mul = (DURATION_VIDEO_MIN / getTotalDurationMs()) + 1;
        Log.d(TAG, "total: " + getTotalDurationMs() + ", mul: " + mul);
        for(android.groovo.videoeditor.BMVideoSourceItem item : this) {
            item.setDurationMs(item.getDurationMs() * mul);
            sum += item.getDurationMs();
        }

        return sum;
    }
    /**
     * Items at or under an equal share of 20000 keep their default duration, and the remaining
     * time is split evenly among the longer ones. This runs only when the total exceeds 20000, so
     * at least one item exceeds the share and applyDurations is not empty.
     */
    private Long applyMaxDuration() {
        Long sum = 0L;
        // Long division by the item count, then widened to float: 3 items give 6666.0.
        float eacSpecDuration = DURATION_VIDEO_MAX / this.size();
        ArrayList<android.groovo.videoeditor.BMVideoSourceItem> applyDurations = new ArrayList<>();
        float minusDuration = 0;
        for(android.groovo.videoeditor.BMVideoSourceItem item : this) {
            Long defaultDuration = item.getDefaultDuration();
            if (defaultDuration <= eacSpecDuration) {
                minusDuration += defaultDuration;
                sum += defaultDuration;
                item.setDurationMs(defaultDuration);
            } else {
                applyDurations.add(item);
            }
        }
        // Example: defaults of 2000, 15000 and 9000 (total 26000) keep 2000, and the other two get
        // (20000 - 2000) / 2 = 9000 each, summing to 20000.
        Float standard = (DURATION_VIDEO_MAX - minusDuration) / applyDurations.size();
        // Fractional milliseconds are truncated, so the sum can fall slightly under 20000.
        Long standardTime = standard.longValue();
        Log.d(TAG, "standard: " + standard + ", standardTime: " + standardTime + ", below time: " + minusDuration);
        for(android.groovo.videoeditor.BMVideoSourceItem item : applyDurations) {
            item.setDurationMs(standardTime);
            sum += item.getDurationMs();
        }
        return sum;
    }
    /**
     * Recomputes only while the cached total is 0. A nonzero value is returned as is, even if item
     * durations have changed since.
     */
    public long getTotalDurationMs() {
        if (mTotalDuration == 0) {
            Long total = 0L;
            for(android.groovo.videoeditor.BMVideoSourceItem item : this) {
                total += item.getDurationMs();
            }
            mTotalDuration = total;
        }
        return mTotalDuration;
    }
    /**
     * Only writes to the log and changes no state.
     */
    private void printAllItemTimes() {
        Long total = 0L;
        for(android.groovo.videoeditor.BMVideoSourceItem item : this) {
            Log.d(TAG, "item duration: " + item.getDurationMs());
            total += item.getDurationMs();
        }
        Log.d(TAG, "total: " + total);
    }
    /**
     * Gives items still at zero their default duration, then sums getDurationUs rather than
     * getDurationMs.
     */
    private Long getItemsTotalDuration() {
        Long sum = 0L;
        for(android.groovo.videoeditor.BMVideoSourceItem item : this) {
            if (item.getDurationMs() == 0) {
                item.setDurationMs(item.getDefaultDuration());
            }
            sum += item.getDurationUs();
        }
        return sum;
    }
}
