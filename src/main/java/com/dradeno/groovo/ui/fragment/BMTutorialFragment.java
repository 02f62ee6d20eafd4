/*
 * Builds its overlay from one of the BMUIUtils tutorial constants and removes itself when the
 * got-it text is tapped. The mode is stored by newInstance and read back in onCreateView. setLayot
 * then clears the layout_tuto container and inflates the layout matching the mode. Three of the
 * four modes also load an animated drawable into that layout's image with Glide. Tapping the
 * button pops the activity's fragment back stack at once.
 */
package com.dradeno.groovo.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradeno.groovo.BMMainApplication;
import com.dradeno.groovo.R;
import com.dradeno.groovo.ui.BMUIUtils;
import com.dradeno.groovo.ui.GlideApp;
import com.dradeno.groovo.ui.common.BMFragment;
import com.dradeno.groovo.utils.Log;
import com.github.lorronix.apngview.Dispatcher;

import java.io.File;

/**
 * Shows a tutorial overlay chosen by the mode passed to {@link #newInstance(int)}.
 */
public class BMTutorialFragment extends BMFragment implements View.OnClickListener{
    private static final String TAG = BMTutorialFragment.class.getSimpleName();

    /**
     * Set to the screen width at the end of onCreateView.
     */
    private float MAX_WIDTH;

    Context mContext;

    int mTutoMode;

    private TextView mGotitBtn;

    RelativeLayout mLayoutTuto;


    public BMTutorialFragment() {
        // Required empty public constructor
    }


    /**
     * Stores the mode under the key onCreateView reads back. A value matching none of the
     * BMUIUtils tutorial constants leaves the overlay empty.
     */
    public static BMTutorialFragment newInstance(int tutoMode) {
        BMTutorialFragment fragment = new BMTutorialFragment();
        Bundle args = new Bundle();
        args.putInt("key_tutorial_mode", tutoMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.layout_tutorial, container, false);


        // getArguments() is non-null only when the fragment came from newInstance, and this line
        // relies on that.
        mTutoMode       = getArguments().getInt("key_tutorial_mode");
        mGotitBtn = (TextView) rootView.findViewById(R.id.gotitBtn);
        mLayoutTuto       =(RelativeLayout)rootView.findViewById(R.id.layout_tuto);
        mGotitBtn  =(TextView)rootView.findViewById(R.id.gotitBtn);
        mLayoutTuto       =(RelativeLayout)rootView.findViewById(R.id.layout_tuto);
        // Taps on the got-it text are handled in onClick below.
        mGotitBtn.setOnClickListener(this);



        // setLayot needs mLayoutTuto and mTutoMode from the lines above, and mContext from
        // onAttach.
        setLayot();

        MAX_WIDTH = BMUIUtils.getScreenWidth();

        return rootView;
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Used when inflating the tutorial layouts in setLayot.
        mContext = context;

        Log.d(TAG, "attached");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i(TAG, "onDetach()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy()");
    }




    @Override
    public void onResume() {
        Log.v(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.v(TAG, "onPause");

        super.onPause();
    }




    @Override
    public void onClick(View view) {

        switch(view.getId())
        {
            // Pops the activity's back stack immediately; any other clicked id is ignored.
            case R.id.gotitBtn:

                getActivity().getSupportFragmentManager().popBackStackImmediate();

                break;
        }
    }


    /**
     * Clears the container first, so a repeated call replaces the overlay instead of stacking a
     * second one. Each case inflates its layout with no parent, so the later addView is what
     * attaches it.
     */
    public void setLayot(){

        mLayoutTuto.removeAllViews();

        switch(mTutoMode){
            case BMUIUtils.TUTO_TRIM_TRACK: // trim track tutorial

                View layout = mLayoutTuto.inflate(mContext, R.layout.layout_tuto_trimtrack, null);

                ImageView tutoImage= (ImageView) layout.findViewById(R.id.tooltip_iv);
                // The drawable id is cast to Integer so Glide takes it as a resource id. The image
                // is center-cropped into the tooltip view, and the load is tied to the application
                // context rather than to this fragment.
                GlideApp.with(BMMainApplication.getContext())
                        .load((Integer)R.drawable.trimtrack_scroll_apng_to_gif)
                        .centerCrop()
                        .into (tutoImage);


                mLayoutTuto.addView(layout);

                break;

            case BMUIUtils.TUTO_STATIC: // static graphic tutorial

                View layout_static = mLayoutTuto.inflate(mContext, R.layout.layout_tuto_static, null);

                ImageView tutoImage_static= (ImageView) layout_static.findViewById(R.id.tooltip_iv);
                GlideApp.with(BMMainApplication.getContext())
                        .load((Integer)R.drawable.static_apng_to_gif)
                        .centerCrop()
                        .into (tutoImage_static);

                mLayoutTuto.addView(layout_static);

                break;

            case BMUIUtils.TUTO_DYNAMIC: // dynamic graphic tutorial

                View layout_dynamic = mLayoutTuto.inflate(mContext, R.layout.layout_tuto_dynamic, null);

                ImageView tutoImage_dynamic= (ImageView) layout_dynamic.findViewById(R.id.tooltip_iv);
                GlideApp.with(BMMainApplication.getContext())
                        .load((Integer)R.drawable.dynamic_apng_to_gif)
                        .centerCrop()
                        .into (tutoImage_dynamic);

                mLayoutTuto.addView(layout_dynamic);

                break;


            // This mode loads no image through Glide; only the inflated picker layout is added.
            case BMUIUtils.TUTO_PICKER: // picker tutorial

                View layout_picker = mLayoutTuto.inflate(mContext, R.layout.layout_tuto_picker, null);

                mLayoutTuto.addView(layout_picker);

                Dispatcher.runOnBack(new Runnable() {
                    @Override
                    public void run() {
                        Uri uri = Uri.fromFile(new File("/assets/tuto/_trimtrack_scroll.png"));
                        java.net.URL resource = getClass().getClassLoader().getResource("file:///assets/tuto/_trimtrack_scroll.png");
                        String path = resource != null ? resource.getPath() : null;
                    }
                });

                break;

        }
    }




    public void onButtonPressed(Uri uri) {

    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
