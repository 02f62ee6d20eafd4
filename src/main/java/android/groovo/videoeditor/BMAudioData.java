/*
 * Parses beat-analysis JSON into a tempo, kick and snare events keyed by video frame index at 30
 * frames per second, and an energy series, then answers per-frame lookups. A static loader builds
 * an instance and runs generateAudioData once. Callers then convert a playback time to a frame
 * index with getFrameIndexByTime and query the event type and velocity at that index. The music
 * seek time shifts those time lookups, so it must be set before querying for the indices to line
 * up with the trimmed music.
 */
package android.groovo.videoeditor;

import android.groovo.videoeditor.utils.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BMAudioData
{
    private static final String TAG = "BMAudioData";

    public static final float DEFAULT_BPM = 120;

    private float mBpm = DEFAULT_BPM;
    /**
     * Maps a frame index to its event type; frames without an entry read as None.
     */
    private HashMap<Integer, BMAudioEventType> mEventTypeMap = new HashMap<Integer, BMAudioEventType>();
    private HashMap<Integer, Float> mEventVelocityMap = new HashMap<Integer, Float>();
    /**
     * Stays null if parsing fails before the energy array is read, and stays an empty list if
     * parsing fails after that, since energy is filled last.
     */
    public ArrayList<Double> energy;
    /**
     * Not set by this class; BMGroovoData copies the music duration into it after loading.
     */
    public Long totalDuration;
    private int mMusicSeekTime = 0; // ms

    public enum BMAudioEventType {
        None,
        Kick,
        Snare,
        KickSnare
    }

    public void setMusicSeekTimeMs(int seekTime){
        mMusicSeekTime = seekTime;
    }

    public int getMusicSeekTimeMs(){ return mMusicSeekTime; }

    public float getBpm()
    {
        return mBpm;
    }

    public int getFrameIndexByTime(long timeStampMs)
    {
        // Only a positive seek time is added, so zero or a negative value leaves the time
        // unchanged. Example: 1000 ms with a 500 ms seek becomes 1.5 s, which maps to frame 45.
        if (mMusicSeekTime > 0){
            timeStampMs += mMusicSeekTime;
        }
        return convertTimeToIndex((float)timeStampMs / 1000);
    }

    public int getNearEventIndexWithIndex(int currentFrameIndex)
    {
        return currentFrameIndex;
    }

    public BMAudioEventType getAudioEventType(int frameIndex)
    {
        if(!mEventTypeMap.containsKey(frameIndex)){
            return BMAudioEventType.None;
        }
        return mEventTypeMap.get(frameIndex);
    }

    public float getAudioEventVelocity(int frameIndex){
        if (!mEventVelocityMap.containsKey(frameIndex)){
            return 0;
        }
        return mEventVelocityMap.get(frameIndex);
    }


    protected static BMAudioData loadFromJsonFile(String filePath){

        BMAudioData audioData = new BMAudioData();

        File audioDataJsonFile = new File(filePath);
        StringBuilder fileContent = new StringBuilder();

        // A read failure returns null rather than an empty instance.
        try{
            BufferedReader reader = new BufferedReader(new FileReader(audioDataJsonFile));
            String line;
            while( (line = reader.readLine()) != null ){
                fileContent.append(line);
                fileContent.append('\n');
            }
            reader.close();
        }catch (IOException e){
            e.printStackTrace();
            return null;
        }

        audioData.generateAudioData(fileContent.toString());

        return audioData;
    }

    /**
     * Always returns an instance; if the JSON is malformed it keeps the default BPM of 120 and has
     * no events.
     */
    protected static BMAudioData loadFromJsonString(String jsonString){

        BMAudioData audioData = new BMAudioData();

        audioData.generateAudioData(jsonString);

        return audioData;
    }


    protected void generateAudioData(String jsonDataString){

        JSONObject sourceJsonData;

        try{
            sourceJsonData = new JSONObject(jsonDataString);
        }catch (JSONException e){
            e.printStackTrace();
            return;
        }

        // the values may be nested in a "data" object
        JSONObject jsonData = null;
        // A missing or non-object "data" key throws here and is ignored, so the top-level object
        // is read instead.
        try {
            jsonData = sourceJsonData.getJSONObject("data");
        } catch (JSONException e) {
        }
        if (jsonData != null){
            sourceJsonData = jsonData;
        }

        // A JSONException anywhere below stops parsing but keeps what was already stored. For
        // example, a velocity array shorter than its timing array throws at the first missing
        // index and leaves the earlier events in place.
        try {
            mBpm = Float.valueOf(sourceJsonData.getString("bpm"));

            JSONArray kickTimingList = sourceJsonData.getJSONArray("kick_timing_s");
            JSONArray kickVelocityList = sourceJsonData.getJSONArray("kick_velocity");

            JSONArray snareTimingList = sourceJsonData.getJSONArray("snare_timing_s");
            JSONArray snareVelocityList = sourceJsonData.getJSONArray("snare_velocity");

            JSONArray energyArray = sourceJsonData.getJSONArray("energy");
            energy = new ArrayList<Double>();

            Log.d(TAG, String.format("BPM: %f", mBpm));

            // kick data
            for (int i=0; i<kickTimingList.length(); i++){

                float timing = Float.valueOf(kickTimingList.getString(i));
                float velocity = Float.valueOf(kickVelocityList.getString(i));
                // Kicks are mapped first; when two kicks round to the same frame, the later one's
                // velocity is kept.
                int frameIndex = convertTimeToIndex(timing);

                mEventTypeMap.put(frameIndex, BMAudioEventType.Kick);
                mEventVelocityMap.put(frameIndex, velocity);
            }

            // snare data
            for (int i=0; i<snareTimingList.length(); i++){

                float timing = Float.valueOf(snareTimingList.getString(i));
                float velocity = Float.valueOf(snareVelocityList.getString(i));
                int frameIndex = convertTimeToIndex(timing);

                // A frame that already holds an event becomes KickSnare with the mean velocity, so
                // kick 0.8 and snare 0.4 give 0.6.
                if (mEventTypeMap.containsKey(frameIndex)){
                    mEventTypeMap.put(frameIndex, BMAudioEventType.KickSnare);
                    velocity = (velocity + mEventVelocityMap.get(frameIndex)) / 2;
                    mEventVelocityMap.put(frameIndex, velocity);
                }else{
                    mEventTypeMap.put(frameIndex, BMAudioEventType.Snare);
                    mEventVelocityMap.put(frameIndex, velocity);
                }
            }

            for(int i=0; i<energyArray.length(); i++){
                energy.add(energyArray.getDouble(i));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // seconds to frame index at 30 frames per second
    private int convertTimeToIndex(float timing)
    {
        // Rounds to the nearest frame: 1.52 s gives 45.6, which is stored as 46.
        return Math.round(timing * 30.0f);
    }

    /**
     * Pairs one of the integer type codes below with a timestamp; the parsing in this class fills
     * the enum maps and never builds these.
     */
    public static class KickSnare
    {
        public static final int KICK = 1;
        public static final int SNARE = 2;
        /**
         * Equals KICK | SNARE (1 | 2), so each code can be read as bit flags.
         */
        public static final int KICK_SNARE = 3;

        public int type;
        public long timestamp;

        public KickSnare(int type, long timestamp){
            this.type = type;
            this.timestamp = timestamp;
        }
    }
}
