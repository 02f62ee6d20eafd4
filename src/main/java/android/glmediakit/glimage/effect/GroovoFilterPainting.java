/*
 * Configures a filter set with a GroovoFilterDocumentCleaner as its always filter and an
 * "old_vhs_es" shader as its beat-triggered filter. The shader reads noise_256 with linear
 * filtering and repeat wrapping. No color filter or overlay is set, and the beat filter gets no
 * attributes and no reverse setting.
 */
package android.glmediakit.glimage.effect;

import android.content.Context;
import android.glmediakit.R;
import android.opengl.GLES20;

public class GroovoFilterPainting extends BMGroovoFilterSet {

    public GroovoFilterPainting(Context context) {
        super(context);
        setFilterSet(this);
    }

    private void setFilterSet(BMGroovoFilterSet filterSet) {
        GroovoFilterDocumentCleaner documentCleaner = new GroovoFilterDocumentCleaner(mContext);
        documentCleaner.setAlways(true);

        GLEffectBase kickSnareFilter1 = new GLEffectBase(mContext, "old_vhs_es", "raw");
        kickSnareFilter1.setSecondInputResource(R.drawable.noise_256, GLES20.GL_LINEAR, GLES20.GL_LINEAR, GLES20.GL_REPEAT);
        kickSnareFilter1.setDuration(0.2f);
        kickSnareFilter1.setAlways(false);

        filterSet.setAlwaysFilter(documentCleaner);
        filterSet.setKickSnareFilter(kickSnareFilter1, null, null);
        filterSet.updateFilterSet();
    }

    @Override
    public BMGroovoFilterSet cloneFilterSet() {
        BMGroovoFilterSet res = new GroovoFilterPainting(mContext);
        setFilterSet(res);
        return res;
    }
}
