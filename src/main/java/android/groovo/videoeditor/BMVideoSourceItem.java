/*
 * Describes one timeline clip, either a video file probed through MediaInfo or a still image, with
 * its trim start, display duration, filter set and stickers. The constructor picks defaults by
 * media type. The getters reconcile the requested start and duration with the real video length,
 * so that start plus duration stays within the source whenever the duration fits.
 */
package android.groovo.videoeditor;

import android.glmediakit.glimage.effect.BMGroovoFilterSet;
import android.glmediakit.glimage.sticker.BMSticker;
import android.groovo.videoeditor.core.MediaInfo;
import android.groovo.videoeditor.utils.Log;
import android.media.Image;

import java.util.ArrayList;

public class BMVideoSourceItem
{
    private static final String TAG = "BMVideoSourceItem";
    public static final int MEDIA_TYPE_VIDEO = 0;
    public static final int MEDIA_TYPE_IMAGE = 1;

    public enum BMVideoAssetInfoType {
        Image,
        Video,
        Capture
    }

    /**
     * Set from the probed video size; left at 0 for images.
     */
    public float width;
    public float height;
    public float volume;

    private String mPath;
    private long mStartTimeMs;
    private long mDurationMs;

    private ArrayList<BMSticker> mStickerList = new ArrayList<BMSticker>();
    private int mEffectType = 0;

    private int mMediaType = MEDIA_TYPE_VIDEO;
    public MediaInfo mVideoInfo = null;
    public Object rawData;
    public BMVideoAssetInfoType type;
    public Image thumbnail;
    public BMGroovoFilterSet filterSet;
    public boolean enableReverse;   // 播放方式(正/反)
    public String identifier;       // 唯一标识
    public boolean alreadyConverted;

    public BMVideoSourceItem(String uri) {
        this(uri, MEDIA_TYPE_VIDEO);
    }

    public BMVideoSourceItem(String uri, int mediaType) {
        mPath = uri;
        mMediaType = mediaType;
        mStartTimeMs = 0;
        // Default display length of 3 s for video; the image branch below overrides it.
        mDurationMs = 3 * 1000;
        if (mediaType == MEDIA_TYPE_VIDEO) {
            mVideoInfo = new MediaInfo(mPath);
            Log.d(TAG, "[VideoInfo]" + mPath + " => \n" + mVideoInfo.toString());
            type = BMVideoAssetInfoType.Video;
            width = mVideoInfo.videoWidth;
            height = mVideoInfo.videoHeight;
        }else {
            type = BMVideoAssetInfoType.Image;
            mDurationMs = 4 * 1000;     // 默认图片时长
        }
    }

    public boolean isVideo(){
        return mMediaType == MEDIA_TYPE_VIDEO;
    }

    public String getPath(){
        return mPath;
    }

    public long getValidStartTimeMs() {
        // Images have no media info, so the raw start is returned unchanged.
        if(mVideoInfo == null) return mStartTimeMs;

        // The start is clamped so that start plus duration fits the video. A 10000 ms video shown
        // for 3000 ms with a start of 8000 ms starts at 7000 ms; if the duration reaches the video
        // length, the start is 0.
        return (mDurationMs < mVideoInfo.duration)
                ? Math.min(mStartTimeMs, mVideoInfo.duration - mDurationMs)
                : 0L;
    }

    public long getValidStartTimeUs() {
        return getValidStartTimeMs() * 1000;
    }

    public void setStartTimeMs(long startTime) {
        // Negative starts are stored as 0.
        mStartTimeMs = Math.max(startTime, 0L);
    }

    public long getDurationUs() {
        return mDurationMs * 1000;
    }

    public long getDurationMs() {
        return mDurationMs;
    }

    public void setDurationMs(long durationMs) {
        mDurationMs = durationMs;
    }

    public long getVideoDurationUs() {
        long videoDurationUs = mVideoInfo != null
                ? mVideoInfo.duration * 1000
                : getDurationUs();

        // Length left after the valid start, so a 10000 ms video starting at 7000 ms gives
        // 3,000,000 us. For images it is the display duration minus the start.
        return videoDurationUs - getValidStartTimeUs();
    }

    public BMGroovoFilterSet getEffect(){ return filterSet; }

    public int getEffectIndex() {
        int filterId = filterSet == null ? 0 : filterSet.filterId;
        return filterId;
    }

    public void setEffect (BMGroovoFilterSet effect) {
        filterSet = effect;
    }

    public ArrayList<BMSticker> getStickerList() {
        return mStickerList;
    }

    public BMSticker addSticker(BMSticker sticker) {
        // Changes lock the list itself. getStickerList returns that same live list, so code
        // iterating it should hold the same lock.
        synchronized (mStickerList) {
            mStickerList.add(sticker);
        }
        return sticker;
    }

    public void removeSticker(int index) {
        synchronized (mStickerList) {
            // Out-of-range indices are ignored instead of throwing.
            if (index < 0 || index >= mStickerList.size()) return;

            mStickerList.remove(index);
        }
    }

    public void removeSticker(BMSticker sticker) {
        synchronized (mStickerList) {
            mStickerList.remove(sticker);
        }
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Images report their current display duration, which setDurationMs may have changed; other
     * types report the full media duration from MediaInfo.
     */
    public Long getDefaultDuration (){
        if (type == BMVideoAssetInfoType.Image){
            return mDurationMs;
        }
        return mVideoInfo.duration;
    }
}
