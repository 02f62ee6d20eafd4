/*
 * Combines a pass-through 2D frame with optional color-lookup, overlay, always-on and
 * beat-triggered filters into one frame group, and fires the beat filters from audio analysis
 * data. The setters only store filter references, so updateFilterSet must run afterward to rebuild
 * the group's frame list in a fixed order. Each setTimestamp call looks up the audio event at the
 * new video time and passes its velocity to whichever of the kick, snare or kick-snare filters
 * matches that event.
 */
package android.glmediakit.glimage.effect;

import android.content.Context;
import android.glmediakit.glimage.GLFrame2D;
import android.glmediakit.glimage.GLFrameBase;
import android.glmediakit.glimage.GLFrameGroup;
import android.glmediakit.glimage.filter.GLFilterBlend;
import android.glmediakit.glimage.filter.GLFilterImageLookup;
import android.groovo.videoeditor.BMAudioData;

public abstract class BMGroovoFilterSet extends GLFrameGroup {

    private static final String TAG = BMGroovoFilterSet.class.getSimpleName();
    public int filterId;
    public String name;
    public String iconName;
    public boolean isNone;
    public boolean isNew;
    public boolean isPremium = false;

    protected Context mContext;

    /**
     * Pass-through frame that heads the chain: the constructor adds it, and every updateFilterSet
     * call adds it again first, so it is always the group's initial frame.
     */
    private GLFrame2D mInitialiFrame;

    private GLFrameBase mAlwaysFilter;
    private GLFrameBase mOverlayFilter;
    private GLFrameBase mColorFilter;

    private BMGroovoFilterSetFilter mKickFilter;
    private BMGroovoFilterSetFilter mSnareFilter;
    private BMGroovoFilterSetFilter mKickSnareFilter;

    private BMAudioData mAudioData;

    public BMGroovoFilterSet(Context context) {
        mContext = context;

        mKickFilter = null;
        mSnareFilter = null;
        mKickSnareFilter = null;
        mColorFilter = null;
        mAlwaysFilter = null;
        mOverlayFilter = null;

        mInitialiFrame = new GLFrame2D();
        addFilter(mInitialiFrame);
    }

    public void setAudioData(BMAudioData data) {
        mAudioData = data;
    }

    /**
     * Expects a non-null filter. Marking it always-on keeps GLEffectBase.init and draw from
     * switching it off when an effect duration ends, so once enabled here it stays enabled.
     */
    public void setAlwaysFilter(GLFrameBase filter) {
        mAlwaysFilter = filter;
        mAlwaysFilter.setEnabled(true);
        if (mAlwaysFilter instanceof BMGroovoFilterSetFilter) {
            ((BMGroovoFilterSetFilter)mAlwaysFilter).setAlways(true);
        }
    }

    public void setOverlayFilter(int res_id, int mode) {
        mOverlayFilter = new GLFilterBlend(mContext, res_id, mode);
    }

    public void setColorFilter(int res_id) {
        mColorFilter = new GLFilterImageLookup(mContext, res_id);
    }

    public void setFilterSet(GLEffectBase alwaysFilter, GLFrameBase overlayFilter, GLFrameBase colorFilter) {
        mAlwaysFilter = alwaysFilter;
        mOverlayFilter = overlayFilter;
        mColorFilter = colorFilter;
    }

    public void setKickSnareFilter(BMGroovoFilterSetFilter kickFilter, BMGroovoFilterSetFilter snareFilter, BMGroovoFilterSetFilter kickSnareFilter) {
        mKickFilter = kickFilter;
        mSnareFilter = snareFilter;
        mKickSnareFilter = kickSnareFilter;
    }

    public void setFilterSet(GLEffectBase alwaysFilter, GLFrameBase overlayFilter, GLFrameBase colorFilter, BMGroovoFilterSetFilter kickFilter, BMGroovoFilterSetFilter snareFilter, BMGroovoFilterSetFilter kickSnareFilter) {
        mAlwaysFilter = alwaysFilter;
        mOverlayFilter = overlayFilter;
        mColorFilter = colorFilter;
        mKickFilter = kickFilter;
        mSnareFilter = snareFilter;
        mKickSnareFilter = kickSnareFilter;
    }

    /**
     * Rebuilds the chain from scratch: the initial frame, then kick, snare, kick-snare, color
     * lookup, always-on and overlay, each only if set. It must be called after any setter for that
     * change to reach the frames that are drawn.
     */
    public void updateFilterSet() {
        mInitialFrames.clear();
        mFrames.clear();
        setTerminalFrame(null);
        addFilter(mInitialiFrame);

        if (mKickFilter != null) {
            addFilter(mKickFilter);
        }

        if (mSnareFilter != null) {
            addFilter(mSnareFilter);
        }

        if (mKickSnareFilter != null) {
            addFilter(mKickSnareFilter);
        }

        if (mColorFilter != null) {
            addFilter(mColorFilter);
        }

        if (mAlwaysFilter != null) {
            addFilter(mAlwaysFilter);
        }

        if (mOverlayFilter != null) {
            addFilter(mOverlayFilter);
        }
    }

    /**
     * The beat filter fields are typed as the interface, so they resolve to this overload; a
     * filter that is not also a GLFrameBase is skipped without error.
     */
    private void addFilter(BMGroovoFilterSetFilter filter) {
        if (filter instanceof GLFrameBase) {
            addFilter((GLFrameBase)filter);
        }
    }

    /**
     * The first frame appended becomes the group's initial frame, and each call makes its frame
     * the terminal one, so after a rebuild the last filter added is terminal.
     */
    private void addFilter(GLFrameBase frame) {
        mFrames.add(frame);
        if (mInitialFrames.isEmpty()) {
            addInitialFrame(frame);
        }
        setTerminalFrame(frame);
    }

    /**
     * Audio matching runs inside the same synchronized call that stores the timestamp, so each
     * timestamp change can start the matching beat filter.
     */
    @Override
    public synchronized void setTimestamp(long timestamp_ms) {
        super.setTimestamp(timestamp_ms);
        processAudioData();
    }

    private void processAudioData() {
        long video_timestamp = this.getTimestamp();
        if (mAudioData != null) {
            // Maps the video time to an audio frame index, then reads the event type and velocity
            // at that index; any event type other than the three beat kinds falls to the default
            // branch and touches no filter.
            int audio_index = mAudioData.getFrameIndexByTime(video_timestamp);
            BMAudioData.BMAudioEventType event_type = mAudioData.getAudioEventType(audio_index);
            float velocity = mAudioData.getAudioEventVelocity(audio_index);

            switch (event_type) {
                case Kick:
                    if (mKickFilter != null) {
                        mKickFilter.applyVelocity(velocity);
                    }
                    break;

                case Snare:
                    if (mSnareFilter != null) {
                        mSnareFilter.applyVelocity(velocity);
                    }
                    break;

                case KickSnare:
                    if (mKickSnareFilter != null) {
                        mKickSnareFilter.applyVelocity(velocity);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    public int getFilterId() {
        return filterId;
    }

    public String getName() {
        return name;
    }

    public String getIconName() {
        return iconName;
    }

    public boolean IsNone() {
        return isNone;
    }

    public boolean IsNew() {
        return isNew;
    }

    public abstract BMGroovoFilterSet cloneFilterSet();
}
