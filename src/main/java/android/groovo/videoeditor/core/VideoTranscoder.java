package android.groovo.videoeditor.core;

import android.content.Context;
import android.groovo.videoeditor.BMAudioData;
import android.groovo.videoeditor.BMGroovoData;
import android.groovo.videoeditor.BMVideoSourceItem;
import android.groovo.videoeditor.format.MediaFormatStrategy;

import java.io.IOException;

/**
 * Re-encodes one video file, whole, into the given format with the optional watermark: the
 * recorder run over a play list of that single clip, without music or beats.
 */
public class VideoTranscoder {
    private final Context mContext;
    private String mInputPath;
    private String mWatermarkPath;
    private ProgressCallback mProgressCallback;

    public interface ProgressCallback {
        /**
         * Called to notify progress.
         *
         * @param progress Progress of the transcoding.
         */
        void onProgress(double progress);
    }

    public VideoTranscoder(Context context) {
        mContext = context;
    }

    public void setWatermark(String watermarkPath) {
        mWatermarkPath = watermarkPath;
    }

    public void setProgressCallback(ProgressCallback callback) {
        mProgressCallback = callback;
    }

    public void setDataSource(String inputPath) {
        mInputPath = inputPath;
    }

    public void transcodeVideo(String outputPath, MediaFormatStrategy formatStrategy) throws IOException, InterruptedException {
        BMVideoSourceItem item = new BMVideoSourceItem(mInputPath);
        item.setDurationMs(item.mVideoInfo.duration);

        BMGroovoData playList = new BMGroovoData();
        playList.add(item);
        // no beats: the animation runs at the default speed
        playList.mAudioData = new BMAudioData();

        VideoEditRecorder recorder = new VideoEditRecorder(mContext, playList);
        recorder.setWatermark(mWatermarkPath);
        if (mProgressCallback != null) {
            recorder.setProgressCallback(new VideoEditRecorder.ProgressCallback() {
                @Override
                public void onProgress(double progress) {
                    mProgressCallback.onProgress(progress);
                }
            });
        }
        recorder.transcodeVideo(outputPath, formatStrategy);
    }
}
