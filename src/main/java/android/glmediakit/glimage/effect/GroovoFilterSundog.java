/*
 * Configures a filter set from drawables alone: the spring4_gradient overlay with mode argument 4
 * and the spring4 color filter image, with no shader effects. cloneFilterSet applies the same
 * setup to a new instance.
 */
package android.glmediakit.glimage.effect;

import android.content.Context;
import android.glmediakit.R;

public class GroovoFilterSundog extends BMGroovoFilterSet {

    public GroovoFilterSundog(Context context) {
        super(context);
        setFilterSet(this);
    }

    private void setFilterSet(BMGroovoFilterSet filterSet) {
        filterSet.setOverlayFilter(R.drawable.spring4_gradient, 4);
        filterSet.setColorFilter(R.drawable.spring4);
        filterSet.updateFilterSet();
    }

    @Override
    public BMGroovoFilterSet cloneFilterSet() {
        BMGroovoFilterSet res = new GroovoFilterSundog(mContext);
        setFilterSet(res);
        return res;
    }
}
