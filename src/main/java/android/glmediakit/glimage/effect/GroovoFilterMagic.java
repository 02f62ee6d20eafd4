/*
 * Configures a filter set whose beat-triggered effect is GroovoFilterRadialDisplacement, over the
 * pinky color filter image. That effect is a two-pass group: the first pass reads back its own
 * previous output as a second input, and the second pass reads the first pass's result.
 */
package android.glmediakit.glimage.effect;

import android.content.Context;
import android.glmediakit.R;

public class GroovoFilterMagic extends BMGroovoFilterSet {

    public GroovoFilterMagic(Context context) {
        super(context);
        setFilterSet(this);
    }

    private void setFilterSet(BMGroovoFilterSet filterSet) {
        GroovoFilterRadialDisplacement displacementFilter = new GroovoFilterRadialDisplacement(mContext);
        displacementFilter.setAlways(false);
        displacementFilter.setDuration(0.1f);
        displacementFilter.allowDuplicated(true);

        // The displacement group fills the first of the three slots, and the other two are null.
        filterSet.setKickSnareFilter(displacementFilter, null, null);
        filterSet.setColorFilter(R.drawable.pinky);
        filterSet.updateFilterSet();
    }

    @Override
    public BMGroovoFilterSet cloneFilterSet() {
        BMGroovoFilterSet res = new GroovoFilterMagic(mContext);
        setFilterSet(res);
        return res;
    }
}
