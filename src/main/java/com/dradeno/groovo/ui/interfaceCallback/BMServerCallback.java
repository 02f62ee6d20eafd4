/*
 * Declares callbacks that hand data objects to a listener: a BMProfile after sign-in or sign-up, a
 * list of featured BMGroovoVideo items, and, for reacts, a single BMProfile or a list of reshared
 * profiles.
 */
package com.dradeno.groovo.ui.interfaceCallback;

import com.dradeno.groovo.data.BMGroovoVideo;
import com.dradeno.groovo.data.BMProfile;

import java.util.ArrayList;

public class BMServerCallback {
    public interface OnProfileListener {
        public void onSignInDataChangeListener(BMProfile data);
        public void onSignUpDataChangeListener(BMProfile data);
    }

    public interface OnGroovoVideoListener {
        public void onFeaturedListChangeListener(ArrayList<BMGroovoVideo> dataList);
    }

    public interface OnReactsListener {
        public void onProstedbyUserListener(BMProfile bmSession);
        public void onResharedListListener(ArrayList<BMProfile> dataList);
    }
}
