/*
 * Defines the "Snow" filter set, id 38: one always filter from the shader_snow_ios shader, given a
 * long list of static attributes, over the clean colour table. The constructor configures the set
 * itself through setFilterSet, and cloneFilterSet builds a new instance and applies setFilterSet
 * to it.
 */
package com.dradeno.groovo.editor.effect;

import android.content.Context;
import android.glmediakit.glimage.effect.BMGroovoFilterSet;
import android.glmediakit.glimage.effect.GLEffectBase;

import com.dradeno.groovo.R;

public class GroovoFilterSnow extends BMGroovoFilterSet {

    public GroovoFilterSnow(Context context) {
        super(context);

        filterId = 38;
        name = "Snow"; // Effect name
        iconName = "snow"; // Effect icon id image name

        setFilterSet(this);
    }

    /**
     * Every attribute is looked up by a plain string name, so a mistyped name is not caught at
     * compile time.
     */
    private void setFilterSet(BMGroovoFilterSet filterSet) {
        GLEffectBase effect = new GLEffectBase(mContext, "shader_snow_ios", "raw");
        effect.addStaticAttribute("snowDepth",1.6f);
        effect.addStaticAttribute("snowSize",10.f);
        effect.addStaticAttribute("n",3.f);
        effect.addStaticAttribute("attr_1", 0.55f);
        effect.addStaticAttribute("attr_3", 0.3f);
        effect.addStaticAttribute("attr_6", 4.f);

        // snowMode is the only attribute given a boolean; every other value in this method is a
        // float.
        effect.addStaticAttribute("snowMode", true);

        effect.addStaticAttribute("attr_2", 0.5f);
        effect.addStaticAttribute("attr_4", 0.5f);
        effect.addStaticAttribute("attr_5", 0.5f);
        effect.addStaticAttribute("attr_7", 0.f);
        effect.addStaticAttribute("attr_8", 1.f);
        effect.addStaticAttribute("attr_9", 0.5f);


        // The colour table is assigned before the always filter, and updateFilterSet follows both.
        filterSet.setColorFilter(R.drawable.clean);
        filterSet.setAlwaysFilter(effect);

        filterSet.updateFilterSet();
    }

    @Override
    public BMGroovoFilterSet cloneFilterSet() {
        BMGroovoFilterSet dstEffect = new GroovoFilterSnow(mContext);
        setFilterSet(dstEffect);
        return dstEffect;
    }

}
