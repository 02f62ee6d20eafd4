/*
 * Configures a filter set from two drawables only: the spring2_gradient overlay with mode argument
 * 5 and the spring2 color filter image, with no shader effects. cloneFilterSet applies the same
 * setup to a new instance.
 */
package android.glmediakit.glimage.effect;

import android.content.Context;
import android.glmediakit.R;

public class GroovoFilterGumball extends BMGroovoFilterSet {

    public GroovoFilterGumball(Context context) {
        super(context);
        setFilterSet(this);
    }

    private void setFilterSet(BMGroovoFilterSet filterSet) {
        filterSet.setOverlayFilter(R.drawable.spring2_gradient, 5);
        filterSet.setColorFilter(R.drawable.spring2);
        filterSet.updateFilterSet();
    }

    @Override
    public BMGroovoFilterSet cloneFilterSet() {
        BMGroovoFilterSet res = new GroovoFilterGumball(mContext);
        setFilterSet(res);
        return res;
    }
}
