/*
 * Declares "None" as filter set 0. The constructor only sets the name fields and configures no
 * filters, and cloning returns a different class.
 */
package com.dradeno.groovo.editor.effect;

import android.content.Context;
import android.glmediakit.glimage.effect.BMGroovoFilterSet;
import android.glmediakit.glimage.effect.GroovoFilterDefault;

public class GroovoFilterNone extends BMGroovoFilterSet{
    public GroovoFilterNone(Context ctx)
    {
        super(ctx);
        name = "None";
        iconName = "none";
        filterId = 0;
    }

    @Override
    public BMGroovoFilterSet cloneFilterSet()
    {
        // The clone is a GroovoFilterDefault, not a GroovoFilterNone, so code checking the clone's
        // class or fields sees that class's setup.
        return new GroovoFilterDefault(mContext);
    }
}
