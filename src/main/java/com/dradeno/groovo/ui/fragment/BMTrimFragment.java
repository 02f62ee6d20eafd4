/*
 * Shows an energy graph of the chosen audio track with a draggable selection rectangle, plays the
 * selected span in a loop, and on confirm stores its start and length in the shared BMGroovoData.
 * Pixels and milliseconds are converted linearly through MAX_WIDTH (the screen width) and
 * totalDuration, so the selection's layout margins are the only record of the chosen range. When
 * the track file and audio data are already loaded, the UI is built at once. Otherwise two
 * asynchronous jobs, the kick/snare info request and the file download, each call completePrepare,
 * and the graph and player are built only when the count of pending jobs reaches zero. The handle
 * and middle-area listeners record which part is grabbed, and trimTrackLayout's listener moves the
 * margins, pausing playback on press and restarting it from the selection start on release. A
 * Handler runnable polls the player every INTERVAL_UPDATE ms to move the playhead and loop back to
 * the start.
 */
package com.dradeno.groovo.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.groovo.videoeditor.core.VideoEditPreview;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMGroovoData;
import com.dradeno.groovo.data.BMResult;
import com.dradeno.groovo.data.BMTrack;
import com.dradeno.groovo.editor.BMEditController;
import com.dradeno.groovo.manager.BMDradenoManager;
import com.dradeno.groovo.manager.BMResourceManager;
import com.dradeno.groovo.ui.BMUIUtils;
import com.dradeno.groovo.ui.common.BMFragment;
import com.dradeno.groovo.ui.widget.GraphView;
import com.dradeno.groovo.utils.BMDispatcher;
import com.dradeno.groovo.utils.Log;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the click listener only for the toolbar check button wired in setToolbar.
 */
public class BMTrimFragment
    extends BMFragment
    implements View.OnClickListener
{

    static {
        TAG = "BMTrimFragment";
    }
    static final String TAG;

    /**
     * Playback states kept in playingStatus; each constant carries an int code that valueOf(int)
     * maps back to the constant.
     */
    public enum PLAY_STATUS {
        NONE(0),
        READY(1),
        PLAYING(2),
        PAUSE(3),
        STOP(4);
        private static Map map;
        static  {
            // Filled once when the enum class loads, mapping each code to its constant.
            map = new HashMap();
            for( PLAY_STATUS status : PLAY_STATUS.values() )
                map.put(status.value, status);
        }

        private int value;

        PLAY_STATUS(int v)
        {
            this.value = v;
        }

        /**
         * Overloads the generated valueOf(String): valueOf(2) returns PLAYING, and a code with no
         * constant, such as 9, returns null.
         */
        public static PLAY_STATUS valueOf(int v)
        {
            return (PLAY_STATUS)map.get(v);
        }

        public int getValue()
        {
            return this.value;
        }
    }

    /**
     * Length of the whole track in ms, taken from mAudioData.totalDuration; getDurationX divides
     * by it, so a zero value yields Infinity or NaN pixels.
     */
    int totalDuration;
    /**
     * Last playback position in ms, read from the player on each tick or set to the selection
     * start before playing.
     */
    int currentDuration;
    RelativeLayout durationLayout;
    ImageView left_touchLy;
    /**
     * Screen width in pixels, treated as the full width of the track graph; set in onCreateView.
     */
    private float MAX_WIDTH;
    // Number of preparation steps (kick/snare info and audio download) still pending
    int lockCount;
    private int _xDelta;

    private int _yDelta;
    GraphView graphView;
    public PLAY_STATUS playingStatus;
    /**
     * Finger x at ACTION_DOWN; later moves use only its sign against the current x (dx) to pick a
     * direction.
     */
    private float mDownX;
    /**
     * Gap between the selection's start margin and the finger at press, so dragging sets the start
     * margin to x - mLeftDelta.
     */
    private int mLeftDelta;
    /**
     * Gap between the finger and the selection's right edge at press, so dragging sets the end
     * margin to MAX_WIDTH - x - mRightDelta.
     */
    private int mRightDelta;
    RelativeLayout selectTrimTrackLy;
    ImageView right_touchLy;
    TextView durationTextView;

    /**
     * Values for mTouchState; 0 means no part is grabbed.
     */
    final int state_selectPlayLy = 3;
    final int state_left_touchLy = 4;
    final int state_right_touchLy = 5;
    /**
     * Set in onDetach; checked so that setup finishing after an async load adds no views or player
     * to a detached fragment.
     */
    private boolean mIsDetached;
    int mTouchState;
    /**
     * lockCount starts at 2, one count for each preparation job that completePrepare counts down.
     */
    public BMTrimFragment() {
        totalDuration = 0;
        currentDuration = 0;
        lockCount = 2;
        mIsDetached = false;
        mTouchState = 0;
        mHandler = new Handler();
        isRunningProgressHandler = false;
        INTERVAL_UPDATE = 30;
        playingStatus = PLAY_STATUS.NONE;
    }

    private Handler mHandler;
    /**
     * Delay in ms between progress ticks, set to 30 in the constructor.
     */
    private final int INTERVAL_UPDATE;
    /**
     * Keeps startProgressHandler from starting a second polling chain; cleared by
     * stopProgressHandler.
     */
    boolean isRunningProgressHandler;
    LinearLayout trimTrackLayout;
    ImageView selectPlayLy;
    Context mContext;
    MediaPlayer mediaPlayer;
    /**
     * Polling runnable built in musicPlayerInit; it reposts itself on mHandler after every tick.
     */
    Runnable mProgressHandler;
    ImageButton toolbarRightBtn;
    float[] valuesFloat;
    BMTrack mTrack;
    /**
     * Set when cancelling a failed load finishes the activity; onDestroy then does not restart the
     * editor preview.
     */
    boolean willFinishEffectActivity;
    /**
     * JSON text of the kick/snare info; completePrepare treats null as a failed load.
     */
    String mAudioInfo;

    /**
     * Creates the fragment with an empty argument bundle; onCreateView reads the track from
     * BMGroovoData, not from the arguments.
     */
    public static BMTrimFragment newInstance() {
        BMTrimFragment fragment = new BMTrimFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public static BMTrimFragment newInstance(BMTrack param1) {
        BMTrimFragment fragment = new BMTrimFragment();
        return fragment;
    }

    /**
     * Cleared here so that onDestroy restarts the editor preview unless a later cancel sets the
     * flag.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        willFinishEffectActivity = false;
        return;
    }

    /**
     * Binds the views and hides the graph and selection. It then either builds them at once from
     * cached BMGroovoData, placing the selection at its saved mStartTime, or starts the async
     * load. Last, it installs the touch listeners.
     */
    @android.annotation.SuppressLint({"ClickableViewAccessibility"})
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trim_track, container, false);
        mCenterProgressBar = view.findViewById(R.id.center_progressbar);
        setToolbar(view);
        trimTrackLayout = view.findViewById(R.id.trimtrackLy);
        durationLayout = view.findViewById(R.id.duration_ly);
        durationTextView = view.findViewById(R.id.duration_tv);
        selectTrimTrackLy = view.findViewById(R.id.selectTrimTrackLy);
        selectPlayLy = view.findViewById(R.id.selectPlayLy);
        left_touchLy = view.findViewById(R.id.left_touchLy);
        right_touchLy = view.findViewById(R.id.right_touchLy);
        // Every pixel/time conversion assumes the graph spans the full screen width.
        MAX_WIDTH = (float)BMUIUtils.getScreenWidth();
        trimTrackLayout.setVisibility(View.GONE);
        selectTrimTrackLy.setVisibility(View.GONE);
        mTrack = BMGroovoData.getInstance().audioTrack;
        // Without a track there is nothing to trim, so the activity closes and the view is
        // returned without listeners.
        if (mTrack == null) {
            Log.w(TAG, "error track is null");
            getActivity().finish();
            return view;
        }
        // Cached case: the file path and parsed audio data both exist, so the graph, selection and
        // player are set up and playback starts right away.
        if (mTrack.getFilePath() != null && BMGroovoData.getInstance().mAudioData != null) {
            trimTrackLayout.setVisibility(View.VISIBLE);
            selectTrimTrackLy.setVisibility(View.VISIBLE);
            totalDuration = BMGroovoData.getInstance().mAudioData.totalDuration.intValue();
            Log.v(TAG, "mTrack.getFilePath() != null totalDuration " + totalDuration);
            long duration = BMGroovoData.getInstance().getTotalDurationMs();
            long startTime = BMGroovoData.getInstance().mStartTime;
            if (!mIsDetached) {
                setTrimRactLayout(duration, startTime);
                setTrimTrack(BMGroovoData.getInstance().mAudioData.energy, BMGroovoData.getInstance().mAudioData.totalDuration);
                musicPlayerInit();
                startTrimPlayer();
            }
        } else {
            // Otherwise fetch the kick/snare info and download the file; the graph stays hidden
            // until both have finished.
            prepareAudioData();
        }
        Log.v(TAG, "Track ID " + mTrack.getTrack_id());
        // Handles drags over the graph. Each event first redraws the graph without a playhead and
        // then returns true, consuming the whole gesture.
        trimTrackLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                refreshTrimTrack(false, 0);
                int x_cord = (int) event.getRawX();
                event.getRawY();
                // On ACTION_DOWN playback pauses, and the finger's offsets from both selection
                // edges are saved so the margins follow the finger without jumping.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    // Pausing also stops the progress ticks, so the looping playhead does not move
                    // while the user drags.
                    pausePlayer();
                    selectPlayLy.setSelected(false);
                    mDownX = event.getX();
                    RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) selectTrimTrackLy.getLayoutParams();
                    mLeftDelta = x_cord - lParams.leftMargin;
                    // Example: with MAX_WIDTH 1080, the finger at 500 and a right margin of 400,
                    // mRightDelta is 180.
                    mRightDelta = (int) MAX_WIDTH - x_cord - lParams.rightMargin;

                } else {

                    // On ACTION_MOVE, mTouchState decides which part moves; it is set by the
                    // listeners on the handles and the middle area.
                    if ( MotionEvent.ACTION_MOVE == event.getActionMasked() ){
                        // dx > 0 means the finger is now to the right of where it went down.
                        float dx = event.getX() - mDownX;
                        switch (mTouchState) {

                            case state_left_touchLy :
                                RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) selectTrimTrackLy.getLayoutParams();
                                // Dragging the left handle to the right shrinks the selection.
                                if ( dx > 0 ) {
                                    Log.v(TAG, "right: start :: " + lParams.getMarginStart());
                                    Log.v(TAG, "right:  End :: " + lParams.getMarginEnd());
                                    // The length is measured from the current layout, before this
                                    // move is applied.
                                    long d = getTrimDuration();
                                    // keep the selection at least 6 seconds long
                                    if ( d > 6 * 1000 ) {
                                        lParams.setMarginStart( x_cord - mLeftDelta );
                                    }
                                } else {
                                    // Dragging left grows the selection; the start margin must
                                    // stay positive, so the selection cannot pass the graph's left
                                    // edge.
                                    if ( (x_cord - mLeftDelta) > 0) {
                                        lParams.setMarginStart( x_cord - mLeftDelta );
                                    }
                                }

                                selectTrimTrackLy.setLayoutParams(lParams);

                                break;

                            // Middle-area drag: both margins shift by the same amount, so the
                            // selection's length stays fixed.
                            case state_selectPlayLy :
                                lParams = (RelativeLayout.LayoutParams) selectTrimTrackLy.getLayoutParams();

                                if ( dx > 0 ) {
                                    // Example: MAX_WIDTH 1080, mRightDelta 180 and the finger at
                                    // 520 give an end margin of 380; the move is applied only
                                    // while this stays positive.
                                    int right = (int) MAX_WIDTH - x_cord - mRightDelta;

                                    if (right > 0 ) {
                                        lParams.setMarginStart( x_cord - mLeftDelta );
                                        lParams.setMarginEnd( (int)MAX_WIDTH - (x_cord ) - mRightDelta  );
                                    }
                                } else {
                                    if ( (x_cord - mLeftDelta) > 0 ) {
                                        lParams.setMarginStart( x_cord - mLeftDelta );
                                        lParams.setMarginEnd( (int)MAX_WIDTH - (x_cord ) - mRightDelta  );
                                    }
                                }

                                selectTrimTrackLy.setLayoutParams(lParams);

                                break;

                            case state_right_touchLy :
                                lParams = (RelativeLayout.LayoutParams) selectTrimTrackLy.getLayoutParams();
                                // Dragging the right handle to the right grows the selection until
                                // the end margin would reach zero.
                                if ( dx > 0 ) {
                                    if ( (int)MAX_WIDTH - x_cord - mRightDelta > 0) {
                                        lParams.setMarginEnd( (int)MAX_WIDTH - x_cord - mRightDelta);
                                    }
                                } else {
                                    // Dragging it left shrinks the selection; the length is again
                                    // taken from the layout before this move.
                                    int duration = getTrimDuration();
                                    // keep the selection at least 6 seconds long
                                    if ( duration > 6 * 1000 ) {
                                        lParams.setMarginEnd((int) MAX_WIDTH - x_cord - mRightDelta);
                                    }
                                }
                                selectTrimTrackLy.setLayoutParams(lParams);
                                break;

                        }
                    } else {
                        switch (event.getActionMasked()) {

                            // On release the grab state is cleared and playback restarts from the
                            // new selection start.
                            case MotionEvent.ACTION_UP:
                                selectPlayLy.setSelected(false);
                                mTouchState = 0;
                                startTrimPlayer();
                                break;

                        }
                    }
                }

                selectTrimTrackLy.invalidate();
                left_touchLy.invalidate();
                right_touchLy.invalidate();

                // Keeps the duration label aligned with the left handle by copying that handle's
                // horizontal margins.
                RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) left_touchLy.getLayoutParams();
                RelativeLayout.LayoutParams textlParam = (RelativeLayout.LayoutParams) durationTextView.getLayoutParams();
                textlParam.leftMargin = lParams.leftMargin;
                textlParam.rightMargin = lParams.rightMargin;
                durationTextView.setLayoutParams(textlParam);
                durationLayout.invalidate();
                durationTextView.invalidate();

                return true;
            }
        });

        // These three listeners only record which part was pressed; they return false, leaving the
        // event unconsumed.
        left_touchLy.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mTouchState = state_left_touchLy;
                return false;
            }
        });

        right_touchLy.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mTouchState = state_right_touchLy;
                return false;
            }
        });

        selectPlayLy.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mTouchState = state_selectPlayLy;
                return false;
            }
        });
        return view;
    }


    /**
     * Hides the left button and turns the right one into the check button that confirms the trim
     * through onClick.
     */
    public void setToolbar(View view) {
        TextView title= (TextView)view.findViewById(R.id.toolbar_title_text);
        ImageButton leftBtn = (ImageButton)view.findViewById(R.id.toolbar_left_btn);
        toolbarRightBtn = (ImageButton)view.findViewById(R.id.toolbar_right_btn);
        title.setText(getResources().getString(R.string.TRIM_TRACK));
        leftBtn.setVisibility(View.INVISIBLE);
        toolbarRightBtn.setVisibility(View.VISIBLE);
        toolbarRightBtn.setBackgroundColor(getResources().getColor(android.R.color.transparent, getActivity().getTheme()));
        toolbarRightBtn.setImageResource(R.drawable.check);
        toolbarRightBtn.setOnClickListener(this);
    }

    /**
     * Stores the context and calls setEditing(false, true) on BMEditController; onDetach calls
     * setEditing(false, false) and unmutes.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mIsDetached = false;
        Log.d(TAG, "attached");

        BMEditController.getInstance().setEditing(false, true);
    }

    /**
     * Marks the fragment detached so pending async setup skips its UI work, then stops and
     * releases the trim player.
     */
    public void onDetach() {
        super.onDetach();
        Log.i(TAG, "onDetach()");
        mIsDetached = true;
        stopPlayer();

        BMEditController e = BMEditController.getInstance();
        e.setMute(false);
        e.setEditing(false, false);
    }

    /**
     * Unless a cancel is finishing the activity, this recomputes the project duration and restarts
     * the editor preview. The preview is stopped now and played again 50 ms later on the main
     * thread, but only if BMGroovoData is not empty.
     */
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy() willFinishEffectActivity: " + willFinishEffectActivity);
        if (!willFinishEffectActivity) {

            BMGroovoData data = BMGroovoData.getInstance();
            BMEditController editor = BMEditController.getInstance();
            if ( editor != null ) {
                VideoEditPreview player = editor.getPlayer();
                editor.updateGroovoDuration();

                if (player != null) {
                    player.stop();
                }

                if ( data != null && !data.isEmpty() ) {
                    BMDispatcher.runOnMain(() -> {
                        if (player != null) {
                            player.play();
                        }
                    }, 50);
                }
            }
        }
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public void onResume() {
        Log.v(TAG, "onResume");
        super.onResume();
        // Does nothing until musicPlayerInit has created a player.
        resumePlayer();
    }

    public void onPause() {
        Log.v(TAG, "onPause");
        super.onPause();
        pausePlayer();
    }

    /**
     * Confirming stores the track path and converts the selection into a start time and a length
     * in ms. It passes both to refreshItemDuration and then returns to the previous screen.
     * Example: x 360 on a 1080 px screen over a 180000 ms track gives a start of 60000.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.toolbar_right_btn) {
            BMGroovoData.getInstance().setMusicFilePath(
                    BMResourceManager.getInstance().getPath(mTrack));

            int startDuration = getDuration(selectTrimTrackLy.getX());
            Log.d(TAG, "startDuration: "+startDuration+", trim d: "+getTrimDuration()+", total: "+totalDuration);
            Log.d(TAG, "last "+(startDuration+getTrimDuration())+"total: "+totalDuration );
            // A range that runs past the track end is only logged; the values are still stored.
            if (startDuration + getTrimDuration() > totalDuration) {
                Log.e(TAG, "duration error: !!!");
            }

            if ( BMGroovoData.getInstance().size() > 0 )
                BMGroovoData.getInstance().refreshItemDuration(startDuration, getTrimDuration());
            else {
                Log.w( TAG, "error status: groovo data is 0" );
            }

            getActivity().getSupportFragmentManager().popBackStackImmediate();
        }
    }

    /**
     * Shows the spinner and disables the confirm button, then starts both preparation jobs; each
     * job calls completePrepare when it succeeds.
     */
    private void prepareAudioData() {
        Log.d(TAG, "");

        showProgressBar();
        toolbarRightBtn.setEnabled(false);

        getKickSnare();

        downloadAudioFile();
    }

    /**
     * Requests the kick/snare info on an IO thread and handles the result on the main thread.
     */
    private void getKickSnare() {
        Log.d(TAG, "");

        BMTrimFragment f = this;
        // Popup shared by the error-result path and the thrown-error path: retry repeats only this
        // request, and cancel finishes the fragment.
        Runnable r = () ->
            BMUIUtils.errorMessagePopup(f.getContext(),
                    R.string.FAILED_TO_LOAD_2, () -> {
                        Log.d(TAG, "retry getKickSnare");
                        f.getKickSnare();
                    },
                    () -> {
                        Log.d(TAG, "cancel getKickSnare");
                        BMDispatcher.runOnMain(() -> f.finish());
                    });

            Observable.fromCallable( () -> BMDradenoManager.getInstance().getKickSnareInfo(f.mTrack))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            result -> {
                                // A success counts as one finished job; completePrepare builds the
                                // UI once the download has also finished.
                                if ( result.isSuccess() ) {
                                    f.mAudioInfo = result.getResult().toString();
                                    f.completePrepare();
                                } else {
                                    Log.w(TAG, "error: "+result.getError().getErrorBody());
                                    // A failed result does not call completePrepare, so lockCount
                                    // stays unchanged until a retry succeeds.
                                    f.mAudioInfo = null;

                                    if ( r != null )
                                        r.run();
                                }
                            },
                            error -> {
                                Log.w(TAG, "error: "+error.getLocalizedMessage());
                                error.printStackTrace();

                                if ( r != null )
                                    r.run();
                            }
                    );
    }

    /**
     * Starts the track download; the listener calls completePrepare on success and offers its own
     * retry on error.
     */
    final void downloadAudioFile() {
        BMTrimFragment f = this;
        BMResourceManager.getInstance().downloadAudioFile(mTrack, new BMTrimFragmentDownloadListener(f));
    }


    /**
     * Synchronized because the two jobs report from separate callbacks. Only the call that brings
     * lockCount to 0 goes on. If both the info and the file are present, it parses the info,
     * centres a selection of the project's length and creates the player. Otherwise it resets the
     * count and offers a retry of both jobs.
     */
    final synchronized void completePrepare() {
        --lockCount;

        if (lockCount == 0) {
            hideProgressBar();

            String path = mTrack.getFilePath();

            if ( mAudioInfo != null && path != null) {
                toolbarRightBtn.setEnabled(true);

                trimTrackLayout.setVisibility(View.VISIBLE);
                selectTrimTrackLy.setVisibility(View.VISIBLE);

                BMGroovoData.getInstance().setMusicFilePath( mTrack.getFilePath() );
                // Must run before totalDuration is read below, because that value comes from the
                // data loaded here.
                BMGroovoData.getInstance().loadAudioDataFromJson( mAudioInfo );

                totalDuration = BMGroovoData.getInstance().mAudioData.totalDuration.intValue();

                // The selection length is the project's total duration. Example: with a 180000 ms
                // track and a 30000 ms project, the start below is 90000 - 15000 = 75000.
                long duration = BMGroovoData.getInstance().getTotalDurationMs();
                // center the selection in the track
                long startTime = totalDuration / 2 - (duration / 2);

                if (!mIsDetached) {
                    setTrimRactLayout(duration, startTime);
                    Log.v(TAG, "completePrepare totalDuration " + totalDuration);
                    setTrimTrack(BMGroovoData.getInstance().mAudioData.energy, BMGroovoData.getInstance().mAudioData.totalDuration);
                    musicPlayerInit();

                    // Stores the centred range at once, just as onClick does for a confirmed
                    // range.
                    BMGroovoData.getInstance().refreshItemDuration(startTime, duration);
                }
            } else {
                // A retry reruns both jobs, so the count goes back to 2.
                lockCount = 2;
                BMResult.RetryHandler r = new BMResult.RetryHandler() {
                    @Override
                    public void retry() {
                        Log.d(TAG, "retry download audio file");
                        prepareAudioData();
                    }
                };

                Runnable cancel = new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "retry cancel.");

                        Activity a = getActivity();
                        if ( a != null ) {
                            a.finish();
                            // Set so that onDestroy leaves the editor preview alone while the
                            // activity closes.
                            willFinishEffectActivity = true;
                        }
                    }
                };
                BMUIUtils.errorMessagePopup(getContext(), R.string.FAILED_TO_LOAD_2, r, cancel);
            }

        }
    }

    /**
     * Places the selection through its margins. The start margin is the pixel of startTime, and
     * the end margin is the width left after startTime + duration. Example: 1080 px, a 180000 ms
     * track, start 60000 and length 30000 give 360 and 1080 - (360 + 180) = 540.
     */
    public void setTrimRactLayout(long duration, long startTime) {
        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) selectTrimTrackLy.getLayoutParams();
        lParams.setMarginStart((int) getDurationX((int)startTime) );
        lParams.setMarginEnd( (int)MAX_WIDTH - ((int)getDurationX( (int) startTime ) + (int)getDurationX((int)duration)) );
        selectTrimTrackLy.setLayoutParams(lParams);
        selectTrimTrackLy.invalidate();
        left_touchLy.invalidate();
        right_touchLy.invalidate();
    }

    /**
     * Copies the energy values into a float array and adds a new GraphView that draws them over
     * the track length; each call adds another view to trimTrackLayout.
     */
    public void setTrimTrack(ArrayList<Double> energy, long totalDuration) {

        valuesFloat = new float[energy.size()];
        for(int i = 0; i < energy.size() ; ++i) {
            valuesFloat[i] = energy.get(i).floatValue();
        }

        graphView = new GraphView(getActivity(), valuesFloat, totalDuration);
        trimTrackLayout.addView(graphView);
    }

    /**
     * Redraws the graph with the playhead at startProgress ms and the selection's pixel bounds.
     * The label shows the selection length in whole seconds; for example, 6500 ms shows as 6s.
     */
    public void refreshTrimTrack(boolean isPlayingRefresh, int startProgress) {
        if(graphView != null) {
            graphView.refresh(isPlayingRefresh, getDurationX(startProgress), selectTrimTrackLy.getX(), selectTrimTrackLy.getX() + selectTrimTrackLy.getWidth());
            graphView.requestLayout();
            trimTrackLayout.invalidate();

            String durationText = getTrimDuration() / 1000 + "s";

            durationTextView.setText(durationText);
        } else {
            Log.w( TAG, "graphView is null " );
        }
    }

    /**
     * Converts milliseconds to pixels, linearly over the screen width: 30000 ms of a 180000 ms
     * track on 1080 px is 180.
     */
    public float getDurationX(int duration) {
        return MAX_WIDTH * ((float) duration) / ((float) totalDuration);
    }

    /**
     * Inverse of getDurationX, truncated to int: with the numbers above, 180 px gives 30000 ms.
     */
    public int getDuration(float x) {
        return (int) (x * ((float) totalDuration) / MAX_WIDTH);
    }

    /**
     * Creates a fresh player for the track file and the polling runnable; playingStatus starts
     * again at NONE.
     */
    private void musicPlayerInit() {
        Log.d(TAG, "initializer");

        playingStatus = PLAY_STATUS.NONE;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.d(TAG, "onPrepared()");

                // Marks the player ready and plays from the selection start as soon as preparation
                // reports back.
                setPlayingMode(PLAY_STATUS.READY);
                startTrimPlayer();
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return false;
            }
        });
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return false;
            }
        });

        // prepare() is synchronous. An IOException is logged, the player is released and
        // initialisation continues without it.
        try {
            mediaPlayer.setDataSource(mTrack.getFilePath());
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // The runnable posts itself again after every tick, so a single call to run starts a chain
        // that only removeCallbacks ends.
        mHandler = new Handler();
        mProgressHandler = new Runnable() {
            public void run() {

                notifyProgress();
                mHandler.postDelayed(mProgressHandler, INTERVAL_UPDATE);
            }
        };

    }

    /**
     * Runs on each tick. With a player, a track and a known length, and with polling marked as
     * running, it handles a non-zero position. A position inside the selection moves the playhead,
     * and one at or past the right edge seeks back to the start. A missing player, track or length
     * pauses playback instead.
     */
    private void notifyProgress() {
        if (totalDuration > 0 && mediaPlayer != null && mTrack != null) {
            currentDuration = mediaPlayer.getCurrentPosition();
            if (isRunningProgressHandler) {
                if (currentDuration != 0) {
                    if (getDurationX(currentDuration) < selectTrimTrackLy.getX() + selectTrimTrackLy.getWidth()) {
                        refreshTrimTrack(true, currentDuration);
                        return;
                    }
                    // loop back to the start of the selection
                    mediaPlayer.seekTo(getDuration(selectTrimTrackLy.getX()));
                    return;
                }
                return;
            }
            return;
        }
        pausePlayer();
    }


    /**
     * Seeks to the selection's left edge before playing, so every restart begins there; it does
     * nothing while no player exists, for example after a failed prepare.
     */
    private void startTrimPlayer() {
        Log.d(TAG, "startTrimPlayer()");
        if (mediaPlayer == null) {
            return;
        }
        currentDuration = getDuration(selectTrimTrackLy.getX());
        mediaPlayer.seekTo(currentDuration);
        startPlayer();
    }

    /**
     * Selection length in ms, taken from its left and right pixel edges. Example: x 360 and width
     * 180 on a 1080 px screen over a 180000 ms track give 90000 - 60000 = 30000.
     */
    private int getTrimDuration() {
        int left = getDuration(selectTrimTrackLy.getX());
        int right = getDuration(selectTrimTrackLy.getX() + selectTrimTrackLy.getWidth());
        return right - left;
    }

    private void setPlayingMode(PLAY_STATUS status) {
        if (playingStatus != status) {
            playingStatus = status;
        }
    }

    private void startPlayer() {
        Log.d(TAG, "startPlayer()");
        setPlayingMode(PLAY_STATUS.PLAYING);
        // start() and the first progress tick run through BMDispatcher.runOnMain. Later ticks are
        // posted to mHandler.
        BMDispatcher.runOnMain(new Runnable() {
            public void run() {
                // Skips the start if a pause has changed the status in the meantime.
                if (playingStatus != PLAY_STATUS.PLAYING) {
                    return;
                }
                mediaPlayer.start();
                startProgressHandler();
            }
        });
    }

    /**
     * Continues from the current position without seeking; polling starts before the player does.
     */
    private void resumePlayer() {
        if (mediaPlayer != null) {
            setPlayingMode(PLAY_STATUS.READY);
            startProgressHandler();
            mediaPlayer.start();
        }
    }

    /**
     * Marks the status PAUSE and removes pending ticks before pausing the player.
     */
    private void pausePlayer() {
        setPlayingMode(PLAY_STATUS.PAUSE);
        stopProgressHandler();
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    /**
     * Stops polling and playback. The reset and release run only while mTrack is set, and clearing
     * mTrack makes a later call skip them and makes notifyProgress pause.
     */
    private void stopPlayer() {
        Log.d(TAG, "");
        stopProgressHandler();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            if (mTrack != null) {
                mediaPlayer.reset();
                setPlayingMode(PLAY_STATUS.STOP);
                mediaPlayer.release();
                mTrack = null;
            }
        }
    }

    /**
     * Runs the first tick at once, which posts the next one. The flag is set only afterwards, so
     * that first tick reads the position but draws nothing.
     */
    private void startProgressHandler() {
        if (!isRunningProgressHandler) {
            mProgressHandler.run();
            isRunningProgressHandler = true;
        }
    }


    /**
     * Drops any queued tick and clears the flag so the next start begins a new chain.
     */
    private void stopProgressHandler() {
        mHandler.removeCallbacks(mProgressHandler);
        isRunningProgressHandler = false;
    }

    public void onButtonPressed(Uri uri) {
    }
}
