/*
 * Builds filter set 29, "Owl's Eye". It passes a seperatergb_es effect with a static strength of
 * 0.5 to setAlwaysFilter instead of setKickSnareFilter. The mint_strobe2 drawable becomes the
 * color filter.
 */
package com.dradeno.groovo.editor.effect;

import android.content.Context;
import android.glmediakit.glimage.effect.BMGroovoFilterSet;
import android.glmediakit.glimage.effect.GLEffectBase;

import com.dradeno.groovo.R;

public class GroovoFilterOwlsEye extends BMGroovoFilterSet{
    public GroovoFilterOwlsEye(Context ctx) {
        super(ctx);
        filterId = 29;
        name = "Owl's Eye";
        iconName = "owl_s_eye";
        setFilterSet(this);
    }

    private void setFilterSet(BMGroovoFilterSet set)
    {
        GLEffectBase bflt = new GLEffectBase(mContext, "seperatergb_es", "raw");
        // The effect sets no duration, reverse or always flag of its own, and it has no velocity
        // attributes.
        bflt.addStaticAttribute("strength", 0.5f);

        set.setAlwaysFilter(bflt);

        set.setColorFilter(R.drawable.mint_strobe2);
        set.updateFilterSet();
    }

    @Override
    public BMGroovoFilterSet cloneFilterSet()
    {
        // The constructor already configured the copy; setFilterSet adds a fresh separate-RGB
        // effect to it.
        BMGroovoFilterSet ret = new GroovoFilterOwlsEye(mContext);
        setFilterSet(ret);
        return ret;
    }

}
