/*
 * Shown while the edit controller saves and uploads the current project: onCreateView starts the
 * save and feeds its progress into a circular progress widget. When the save completes, the
 * fragment shows the video's first frame and then tells the host. Touches on the root view are
 * consumed so views beneath it get none. The host must implement RoadingFragmentListener. Because
 * onDetach clears the listener, callbacks that arrive after detaching are dropped, including the
 * completion preview.
 */
package com.dradeno.groovo.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMGroovoVideo;
import com.dradeno.groovo.editor.BMEditController;
import com.dradeno.groovo.manager.BMResourceManager;
import com.dradeno.groovo.ui.interfaceCallback.BMFragmentCallback;
import com.dradeno.groovo.ui.widget.BMGroovoProgressCircle;
import com.dradeno.groovo.utils.BMMediaUtils;
import com.dradeno.groovo.utils.Log;

import java.io.File;

// 렌데링 시작.
public class BMLoadingFragment extends Fragment {
    private static final String TAG = "BMLoadingFragment";
    Context mContext;
    BMFragmentCallback.RoadingFragmentListener mListener;
    private BMEditController mEditController;
    /**
     * Created in onCreateView; the completion callback null-checks it before stopping it.
     */
    BMGroovoProgressCircle pb;
    ImageView sampleIv;

    public BMLoadingFragment() {
    }

    public void startTrimTrack(View v) {
    }


    public static BMLoadingFragment newInstance() {
        BMLoadingFragment fragment = new BMLoadingFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.activity_render, container, false);
        sampleIv = (ImageView)rootView.findViewById(R.id.sampleIv);

        // Returning true consumes every touch, so nothing under the loading screen reacts while it
        // is shown.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });

        mEditController = BMEditController.getInstance();
        View progressRootView = rootView.findViewById(R.id.progress_circle_ly);
        pb = new BMGroovoProgressCircle(progressRootView, BMGroovoProgressCircle.VIEW_TYPE_PROGRESS_BAR_DOWNLOAD);
        pb.startProgress(true);
        // A new save and upload starts each time the view is created.
        mEditController.saveGroovoAndUpload(new BMEditController.Listener() {
            @Override
            public void onProgress(double progress) {
                // Scales the reported progress by 100 and truncates: 0.425 becomes 42.
                pb.setProgress((int)(progress*100));
            }

            @Override
            public void onCompleted(BMGroovoVideo groovoVideo) {
                if(pb != null) {
                    pb.stopProgress();
                }
                // Only while attached: the preview is set and the host notified, in that order.
                if(mListener != null) {
                    successSaveVideo(groovoVideo);
                    mListener.onCompleted();

                }
            }

            @Override
            public void onCanceled() {
                if(mListener != null) {
                    mListener.onCanceled();
                }
            }

            @Override
            public void onFailed(Exception error) {
                if(mListener != null) {
                    mListener.onFailed(error);
                }
            }
        });
        return rootView;
    }

    /**
     * Reads the saved video's internal path and logs whether the file exists, though decoding goes
     * ahead either way. It then asks the resource manager about the thumbnail path and decodes the
     * first frame into sampleIv.
     */
    public void successSaveVideo(BMGroovoVideo groovoVideo) {
        String fullPath = groovoVideo.getInternalVideoPath();
        Log.d(TAG, "getting filepath:" + fullPath);
        File file = new File(fullPath);
        Log.d(TAG,"file exist: " + file.exists());

        BMResourceManager manager = BMResourceManager.getInstance();
        manager.getThumbnailPath(groovoVideo);

        Bitmap bitmap = BMMediaUtils.getFirstFrame(fullPath);
        sampleIv.setImageBitmap(bitmap);
    }


    public void onButtonPressed(Uri uri) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so the fragment holds its host context from attach time onward.
        mContext = context;
        // The host must implement RoadingFragmentListener, otherwise attaching fails with a
        // RuntimeException.
        if (context instanceof BMFragmentCallback.RoadingFragmentListener) {
            mListener = (BMFragmentCallback.RoadingFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement RoadingFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

}
