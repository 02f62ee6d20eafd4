/*
 * Effect set with no filters of its own, returned by GLEffectType for any unmatched id;
 * cloneFilterSet just builds another empty instance.
 */
package android.glmediakit.glimage.effect;

import android.content.Context;

public class GroovoFilterDefault extends BMGroovoFilterSet {
    public GroovoFilterDefault(Context context) {
        super(context);
    }

    public BMGroovoFilterSet cloneFilterSet() {
        GroovoFilterDefault filterSet = new GroovoFilterDefault(mContext);

        return filterSet;
    }
}
