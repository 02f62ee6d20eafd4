/*
 * Groups callback interfaces for fragment events: header left and right button clicks, each
 * carrying a request id, a result flag and untyped data; onCompleted, onFailed with its exception,
 * and onCanceled outcomes; a detail focus change; and the choice of a BMRawMeterial value, a list
 * of BMGalleryData items, or an effect button id.
 */
package com.dradeno.groovo.ui.interfaceCallback;

import com.dradeno.groovo.data.BMRawMeterial;
import com.dradeno.groovo.gallery.BMGalleryData;

import java.util.ArrayList;

public class BMFragmentCallback {
    public interface HeaderBtnListener {
        void onHeaderLeftButtonClickListener(int requestId, boolean result, Object data);

        void onHeaderRightButtonClickListener(int requestId, boolean result, Object data);
    }

    public interface RoadingFragmentListener {
        public void onCompleted();

        public void onFailed(Exception ex);
        public void onCanceled();

    }

    public interface DetailTouchFocusChangeListner {
        public void OnDetailFocusChangeListner();
    }

    public interface RawFragmentClickListener {
        public void onRawFragmentClickListener(BMRawMeterial index);
    }

    public interface GalleryFragmentClickListener {
        public void onGalleryFragmentClickListener(ArrayList<BMGalleryData> index);
    }

    public interface EffectBtnFragmentClickListener {
        public void onEffectBtnFragmentClickListener(int   id);
    }


}
