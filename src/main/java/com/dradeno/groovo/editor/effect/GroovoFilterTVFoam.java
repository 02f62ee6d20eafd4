package com.dradeno.groovo.editor.effect;

import android.content.Context;
import android.glmediakit.glimage.effect.BMGroovoFilterSet;
import android.glmediakit.glimage.effect.GLEffectBase;

import com.dradeno.groovo.R;

public class GroovoFilterTVFoam extends BMGroovoFilterSet {

    public GroovoFilterTVFoam(Context context) {
        super(context);

        filterId = 46;
        name = "TV Foam"; // Effect name
        iconName = "tv_foam"; // Effect icon id image name

        setFilterSet(this);
    }

    /**
     * video_glitch_es runs always on as the always filter, with no attributes set, over the green
     * colour table; the wave runs on each kick.
     */
    private void setFilterSet(BMGroovoFilterSet filterSet) {
        GLEffectBase effect = new GLEffectBase(mContext, "video_glitch_es", "raw");
        effect.setAlways(true);

        // Wave settings: 0.04 duration, reversed, not always on; levelOfExtreme goes from 3.2 to
        // 20.0 and back to 3.2.
        GLEffectBase effect_wave = new GLEffectBase(mContext, "shader_wave_2", "raw");
        effect_wave.setDuration(0.04f);
        effect_wave.setReverse(true);
        effect_wave.setAlways(false);
        effect_wave.addStaticAttribute("violence",0.01f);
        effect_wave.addStaticAttribute("levelOfExtreme",3.2f);
        effect_wave.addVelocityAttribute("levelOfExtreme",3.2f, 20.0f, 3.2f);

        filterSet.setAlwaysFilter(effect);
        filterSet.setKickSnareFilter(effect_wave, null, null);
        filterSet.setColorFilter(R.drawable.green);
        filterSet.updateFilterSet();
    }

    @Override
    public BMGroovoFilterSet cloneFilterSet() {
        // The copy is configured by its constructor, and setFilterSet is then applied again.
        BMGroovoFilterSet dstEffect = new GroovoFilterTVFoam(mContext);
        setFilterSet(dstEffect);
        return dstEffect;
    }

}
