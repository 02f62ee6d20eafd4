/*
 * Runs video export and transcoding jobs on a private single-worker executor and delivers their
 * progress and outcome to a Listener on the caller's looper. The constructor builds the preview
 * player and a 720p default output strategy, and setOutFormatStrategy and setOutputVideoSize push
 * a new strategy into that player. save renders the shared BMGroovoData through a
 * VideoEditRecorder, while transcodeVideo re-encodes an existing file through a VideoTranscoder.
 * Both return a cancellable Future. release clears the shared data and resets the player.
 */
package android.groovo.videoeditor;

import android.content.Context;
import android.glmediakit.view.GLPreview;
import android.groovo.videoeditor.core.VideoEditPreview;
import android.groovo.videoeditor.core.VideoEditRecorder;
import android.groovo.videoeditor.core.VideoTranscoder;
import android.groovo.videoeditor.format.MediaFormatStrategy;
import android.groovo.videoeditor.format.MediaFormatStrategyPresets;
import android.groovo.videoeditor.utils.Log;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class VideoEditor {

  private static final String TAG = "VideoEditor";

  /**
   * Callbacks are posted through a Handler, so they run on the looper of the thread that called
   * save or transcodeVideo, or on the main looper if that thread has none.
   */
  public interface Listener {

    /**
     * Called to notify progress.
     *
     * @param progress Progress.
     */
    void onTranscodeProgress(double progress);

    /**
     * Called when transcode completed.
     */
    void onTranscodeCompleted(String out, MediaFormatStrategy outStrategy);

    /**
     * Called when transcode canceled.
     */
    void onTranscodeCanceled();

    /**
     * Called when transcode failed.
     *
     * @param exception Exception thrown while transcoding.
     */
    void onTranscodeFailed(Exception exception);
  }

  private Context mContext;
  private GLPreview mRenderView;
  private BMGroovoData mBMGroovoData;
  private VideoEditPreview mVideoPlayer;
  private MediaFormatStrategy mOutFormatStrategy;

  /**
   * Shared by save and transcodeVideo, so at most one export or transcode runs at a time and later
   * ones wait in submission order.
   */
  private ThreadPoolExecutor mExecutor;

  public VideoEditor(Context context, BMGroovoData bmGroovoData) {
    mContext = context;
    mBMGroovoData = bmGroovoData;
    mVideoPlayer = new VideoEditPreview(context, mBMGroovoData);
    // With zero core threads and an unbounded queue, each task is queued and a worker is started
    // only when none is alive, so the maximum of one is never exceeded; an idle worker exits after
    // 60 seconds.
    mExecutor = new ThreadPoolExecutor(0, 1,
        60L, TimeUnit.SECONDS,
        new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
      @Override
      public Thread newThread(Runnable r) {
        Thread thread = new Thread(r, "VideoEditor-Thread");
        // Workers run at maximum priority under a fixed thread name.
        thread.setPriority(Thread.MAX_PRIORITY);
        return thread;
      }
    });
    // This default stays until setOutFormatStrategy or setOutputVideoSize replaces it; save and
    // transcodeVideo use their own strategy argument instead of this field.
    mOutFormatStrategy = MediaFormatStrategyPresets.createAndroid720pStrategy();
  }

  public static void initApngImageLoader(Context context) {
  }

  public VideoEditPreview getPlayer() {
    return mVideoPlayer;
  }

  /**
   * Builds an Android strategy for the given size and routes it through setOutFormatStrategy, so
   * the player receives it as well.
   */
  public void setOutputVideoSize(int width, int height) {
    setOutFormatStrategy(MediaFormatStrategyPresets.createAndroidStrategy(width, height));
  }

  /**
   * Stores the strategy and hands it to the preview player, so the field and the preview use the
   * same format.
   */
  public void setOutFormatStrategy(MediaFormatStrategy strategy) {
    mOutFormatStrategy = strategy;
    mVideoPlayer.setFormatStrategy(mOutFormatStrategy);
  }

  public void setRenderView(GLPreview renderView) {
    mRenderView = renderView;
    if (mVideoPlayer != null) mVideoPlayer.setRenderView(mRenderView);
  }

  /**
   * Clears the BMGroovoData shared with the player and with later recorders, then resets the
   * player.
   */
  public void release() {
    mBMGroovoData.clear();
    mVideoPlayer.reset();
  }

  /**
   * save the Video by groovo variables.
   *
   * @param destPath      the dest path of saved video file.
   * @param listener      the listener for transcode.
   * @param watermarkPath watermark image.
   * @param strategy      video format
   */
  public Future<Void> save(final String destPath,
                           final MediaFormatStrategy strategy,
                           final Listener listener,
                           final String watermarkPath) {
    // Uses the caller's looper when it has one, otherwise the main looper, so a call from a plain
    // background thread still receives listener events.
    final Looper looper = Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper();
    final Handler handler = new Handler(looper);
    // This is filled in only after submit returns, so the final runnable can ask the Future
    // whether it was cancelled. If the runnable runs before the reference is set, the null check
    // reports a failure rather than a cancel.
    final AtomicReference<Future<Void>> futureReference = new AtomicReference<>();
    final Future<Void> createdFuture = mExecutor.submit(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        VideoEditRecorder recorder;
        Exception exception = null;
        try {
          recorder = new VideoEditRecorder(mContext, mBMGroovoData);
          if (watermarkPath != null) {
            recorder.setWatermark(watermarkPath);
          }
          // Each progress value is re-posted to the handler, so onTranscodeProgress runs on the
          // listener's looper and not on the worker thread.
          recorder.setProgressCallback(new VideoEditRecorder.ProgressCallback() {
            @Override
            public void onProgress(final double progress) {
              handler.post(new Runnable() {
                @Override
                public void run() {
                  listener.onTranscodeProgress(progress);
                }
              });
            }
          });
          recorder.transcodeVideo(destPath, strategy);
        } catch (IOException e) {
          Log.w(TAG, "Transcode failed: input file or could not open output file ('" + destPath + "') .", e);
          exception = e;
        } catch (InterruptedException e) {
          // An interrupt, such as one from Future.cancel(true), arrives here when the recorder
          // throws InterruptedException. It is reported below as a cancel.
          Log.i(TAG, "Cancel transcode video file.", e);
          exception = e;
        } catch (RuntimeException e) {
          Log.e(TAG, "Fatal error while transcoding, this might be invalid format or bug in engine or Android.", e);
          exception = e;
        }
        final Exception caughtException = exception;
        // Success or any of the three caught exception types ends in one posted callback. An
        // exception counts as a cancel only when the Future reports isCancelled, so any error in a
        // cancelled job is reported as canceled.
        handler.post(new Runnable() {
          @Override
          public void run() {
            if (caughtException == null) {
              listener.onTranscodeCompleted(destPath, strategy);
            } else {
              Future<Void> future = futureReference.get();
              if (future != null && future.isCancelled()) {
                listener.onTranscodeCanceled();
              } else {
                listener.onTranscodeFailed(caughtException);
              }
            }
          }
        });
        // Rethrowing makes Future.get throw an ExecutionException with this cause, in addition to
        // the listener callback.
        if (exception != null) {
          throw exception;
        }
        return null;
      }
    });
    futureReference.set(createdFuture);
    return createdFuture;
  }

  /**
   * Transcodes the video in a background thread.
   *
   * @param inputPath     the input video path.
   * @param outputPath    the output video path.
   * @param formatStrategy the target output video format.
   * @param listener      the listener for transcode.
   * @param watermarkPath the watermark image file path.
   */
  public Future<Void> transcodeVideo(final String inputPath,
                                     final String outputPath,
                                     final MediaFormatStrategy formatStrategy,
                                     final String watermarkPath,
                                     final Listener listener
  ) {
    final Looper looper = Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper();
    @SuppressWarnings("ConstantConditions") final Handler handler = new Handler(looper);
    final AtomicReference<Future<Void>> futureReference = new AtomicReference<>();
    // Uses the same single worker as save, so it waits behind any export already running;
    // callbacks and cancellation follow the same flow as in save.
    final Future<Void> createdFuture = mExecutor.submit(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        VideoTranscoder transcoder;
        Exception exception = null;
        try {
          transcoder = new VideoTranscoder(mContext);
          if (watermarkPath != null) {
            transcoder.setWatermark(watermarkPath);
          }
          transcoder.setProgressCallback(new VideoTranscoder.ProgressCallback() {
            @Override
            public void onProgress(final double progress) {
              handler.post(new Runnable() {
                @Override
                public void run() {
                  listener.onTranscodeProgress(progress);
                }
              });
            }
          });
          // The source path is set on the transcoder before transcodeVideo writes outputPath in
          // formatStrategy's format.
          transcoder.setDataSource(inputPath);
          transcoder.transcodeVideo(outputPath, formatStrategy);
        } catch (IOException e) {
          Log.w(TAG, "Transcode failed: input file or could not open output file ('" + outputPath + "') .", e);
          exception = e;
        } catch (InterruptedException e) {
          Log.i(TAG, "Cancel transcode video file.", e);
          exception = e;
        } catch (RuntimeException e) {
          Log.e(TAG, "Fatal error while transcoding, this might be invalid format or bug in engine or Android.", e);
          exception = e;
        }
        final Exception caughtException = exception;
        handler.post(new Runnable() {
          @Override
          public void run() {
            if (caughtException == null) {
              listener.onTranscodeCompleted(outputPath, formatStrategy);
            } else {
              Future<Void> future = futureReference.get();
              if (future != null && future.isCancelled()) {
                listener.onTranscodeCanceled();
              } else {
                listener.onTranscodeFailed(caughtException);
              }
            }
          }
        });
        // As in save, the rethrow surfaces the error through Future.get as well.
        if (exception != null) {
          throw exception;
        }
        return null;
      }
    });
    futureReference.set(createdFuture);
    return createdFuture;
  }
}
