/*
 * Shows the toolbar and the sticker, filter and music buttons of an editing screen. Every click,
 * including the toolbar's back and share buttons, is passed to the host as a view id through
 * EffectBtnFragmentClickListener. The music button shows the current audio track's cover, cropped
 * to a circle, and spins without end because the rotation animation restarts each time it
 * finishes. setEditing hides the three effect buttons while editing and may be called before or
 * after the view exists.
 */
package com.dradeno.groovo.ui.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMGroovoData;
import com.dradeno.groovo.data.BMTrack;
import com.dradeno.groovo.ui.GlideApp;
import com.dradeno.groovo.ui.interfaceCallback.BMFragmentCallback;
import com.dradeno.groovo.utils.Log;

public class BMEffectBtnFragment extends Fragment implements View.OnClickListener , Animation.AnimationListener {


    ImageButton stickerBtn;
    ImageButton filterBtn;
    ImageView musicChoiceBtn;

    Context mContext;
    Animation mRotationAnim;

    BMFragmentCallback.EffectBtnFragmentClickListener mListener;

    /**
     * Stored so that a setEditing call made before onCreateView is applied once the buttons are
     * inflated.
     */
    boolean isEditing = false;

    private static final String TAG = "BMEffectBtnFragment";

    public BMEffectBtnFragment() {
        // Required empty public constructor
    }

    public static BMEffectBtnFragment newInstance() {
        BMEffectBtnFragment fragment = new BMEffectBtnFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        Log.d(TAG,"called..");
        View rootView = inflater.inflate(R.layout.fragment_effect_btns, container, false);

        setToolbar(rootView);

        stickerBtn = rootView.findViewById(R.id.stikerBtn);
        filterBtn = rootView.findViewById(R.id.filterBtn);
        musicChoiceBtn = rootView.findViewById(R.id.musicChoiceBtn);

        stickerBtn.setOnClickListener(this);
        filterBtn.setOnClickListener(this);
        musicChoiceBtn.setOnClickListener(this);

        updateButton(isEditing);

        // The cover comes from the shared BMGroovoData singleton, so a track must already be
        // chosen before this view is built.
        BMTrack track = BMGroovoData.getInstance().audioTrack;

        // Glide is given the application context, so the request is tied to the application rather
        // than to this fragment's lifecycle.
        GlideApp.with(getActivity().getApplicationContext())
                .load(track.getCover_image_url())
                .centerCrop()
                .circleCrop()
                .into(musicChoiceBtn);

        mRotationAnim = AnimationUtils.loadAnimation(getContext(),R.anim.rotation);
        mRotationAnim.setAnimationListener(this);

        // Starts the first rotation. onAnimationEnd restarts it each time it ends, which keeps the
        // button spinning.
        musicChoiceBtn.startAnimation(mRotationAnim);

        return rootView;
    }

    /**
     * The left and right toolbar buttons route to this fragment's onClick, so back and share reach
     * the host in the same way as the effect buttons.
     */
    public void setToolbar(View rootView) {

        TextView titleText = rootView.findViewById(R.id.toolbar_title_text);
        ImageButton leftBtn = rootView.findViewById(R.id.toolbar_left_btn);
        ImageButton rightBtn = rootView.findViewById(R.id.toolbar_right_btn);
        titleText.setText("");
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setBackgroundResource(R.drawable.back);
        leftBtn.setOnClickListener(this);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setBackgroundResource(R.drawable.shape_oval_black_two_70);
        rightBtn.setImageResource(R.drawable.share);
        rightBtn.setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Throws if the host does not implement the callback, which lets onClick call mListener
        // without a null check while the fragment is attached.
        if (context instanceof BMFragmentCallback.EffectBtnFragmentClickListener) {
            mListener = (BMFragmentCallback.EffectBtnFragmentClickListener) context;

        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;

    }


    /**
     * The host tells the buttons apart by view id, for example R.id.filterBtn or
     * R.id.toolbar_right_btn.
     */
    @Override
    public void onClick(View v) {
        mListener.onEffectBtnFragmentClickListener(v.getId());

    }


    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Restarting only this animation keeps the loop confined to the rotation on the music
        // button.
        if(animation==mRotationAnim){
            musicChoiceBtn.startAnimation(mRotationAnim);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    public void setEditing(boolean b) {
        isEditing = b;
        updateButton(isEditing);
    }

    public void updateButton(boolean isEdit){
        Log.d(TAG,"edit: "+isEdit+", stickerBtn: "+stickerBtn);
        if(isEdit){
            // A null stickerBtn means the view is not inflated yet. Only the flag changes, and
            // onCreateView applies it later.
            if(stickerBtn != null) {
                stickerBtn.setVisibility(View.GONE);
                filterBtn.setVisibility(View.GONE);
                musicChoiceBtn.setVisibility(View.GONE);
            }
        }
        else{
            if(stickerBtn != null) {
                stickerBtn.setVisibility(View.VISIBLE);
                filterBtn.setVisibility(View.VISIBLE);
                musicChoiceBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    public void onButtonPressed(Uri uri) {

    }

}
