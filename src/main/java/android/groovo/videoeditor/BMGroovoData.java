/*
 * Holds the ordered list of clips for one edit, together with the background music, its beat data,
 * a music seek offset and a volume. The total video length is the sum of the clip durations, and
 * that total limits how far into the music playback may seek. Music must be set with
 * setMusicFilePath before beat data is loaded, because loading copies the music duration into the
 * beat data.
 */
package android.groovo.videoeditor;

import android.groovo.videoeditor.core.MediaInfo;
import android.groovo.videoeditor.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;

public class BMGroovoData extends ArrayList<BMVideoSourceItem>
{
    private static final String TAG = "BMGroovoData";

    public MediaInfo mMusicInfo;
    public BMAudioData mAudioData;
    private int mMusicSeekTime = 0;
    private float mVolume = 0.5f;

    public String mMusicFilePath;
    public boolean hasMusic(){
        return (mMusicFilePath != null && !mMusicFilePath.isEmpty());
    }
    public void setMusicFilePath(String musicFile){
        mMusicFilePath = musicFile;
        if (mMusicFilePath == null){
            mMusicInfo = null;
        }else{
            mMusicInfo = new MediaInfo(mMusicFilePath);
            Log.d(TAG, "[MusicInfo] " + mMusicInfo.toString());
        }
    }
    public String getMusicFilePath(){
        return mMusicFilePath;
    }

    public void setMusicSeekTimeMs(int seekTime){
        mMusicSeekTime = seekTime;
        if (mAudioData != null){
            mAudioData.setMusicSeekTimeMs(mMusicSeekTime);
        }
    }

    public int getMusicSeekTimeMs(){ return mMusicSeekTime; }

    public int getMusicValidSeekTimeMs(){
        int seekTime = mMusicSeekTime;
        if (hasMusic() && seekTime > 0){
            // Music duration in ms minus the video length in ms. For example, 60000 ms of music
            // under 45 s of clips allows at most 15000 ms, so a 20000 ms seek becomes 15000 ms;
            // clips longer than the music force 0.
            long validDuration = mMusicInfo.duration - getTotalDurationUs() / 1000;
            seekTime = Math.min(seekTime, (int)Math.max(0, validDuration));
            if (seekTime != mMusicSeekTime){
                Log.e(TAG, "music seek time form " + mMusicSeekTime + " to " + seekTime);
            }
        }
        return seekTime;
    }

    public void setVolume (float volume){
        // Clamped to the range 0 to 1, so 1.3 is stored as 1.
        if (volume < 0){
            volume = 0;
        }else if (volume > 1){
            volume = 1;
        }
        mVolume = volume;
    }

    public float getVolume(){ return mVolume; }

    public long getTotalDurationUs(){

        long totalDuration = 0;

        Iterator<BMVideoSourceItem> iterator =  this.iterator();
        while (iterator.hasNext()){
            totalDuration += iterator.next().getDurationUs();
        }

        return totalDuration;
    }

    public BMGroovoData(){
    }

    public void loadAudioData(String jsonFilePath){
        mAudioData = BMAudioData.loadFromJsonFile(jsonFilePath);
        mAudioData.totalDuration = mMusicInfo.duration;
    }

    public void loadAudioDataFromJson(String jsonString){
        mAudioData = BMAudioData.loadFromJsonString(jsonString);
        mAudioData.totalDuration = mMusicInfo.duration;
    }

    public BMAudioData getAudioData(){
        if (mAudioData != null){
            // Loading creates fresh beat data with a zero seek, so the current seek is pushed on
            // each access to keep its frame lookups offset.
            mAudioData.setMusicSeekTimeMs(mMusicSeekTime);
        }
        return mAudioData;
    }

    public float getAnimationSpeed(){
        // Beat tempo relative to 120 BPM, so 150 BPM gives 1.25. Beat data must already be loaded.
        return mAudioData.getBpm() / BMAudioData.DEFAULT_BPM;
    }
}
