/*
 * Builds the editor's ordered list of filter sets once, in the constructor of a lazily made
 * singleton, and hands the same list to every caller. Both getInstance methods go through one
 * synchronized lazy path, so the list is built a single time whichever is called first. Each set's
 * filterId equals its index, so a caller can look a set up by id with get(filterId).
 */
package com.dradeno.groovo.manager;

import android.content.Context;
import android.glmediakit.glimage.effect.BMGroovoFilterSet;

import com.dradeno.groovo.BMMainApplication;
import com.dradeno.groovo.editor.effect.*;
import com.dradeno.groovo.utils.Log;

import java.util.ArrayList;

/**
 * Holds the editor's filter sets. The editor and the filter list use filterId as the position in
 * this list, so each set's filterId is set to its index here.
 */
public class BMFilterManager {
    private static final String TAG = "BMFilterManager";

    private static BMFilterManager mInstance;

    private Context mContext;
    /**
     * Built once in the constructor and never rebuilt; getFilters returns this very list, so a
     * change one caller makes to it is seen by all.
     */
    private ArrayList<BMGroovoFilterSet> mFilters;

    public static synchronized BMFilterManager getInstance(Context context) {
        if (mInstance == null) {
            // The first caller's context is used only to reach its application context, so an
            // activity passed here is not retained.
            mInstance = new BMFilterManager(context);
        }
        return mInstance;
    }

    /**
     * Before the start-up task has built the list, it is built here with the application context.
     */
    public static BMFilterManager getInstance() {
        return getInstance(BMMainApplication.getContext());
    }

    private BMFilterManager(Context context) {
        mContext = context.getApplicationContext();
        // Every filter set is constructed here, on the thread of the first getInstance call,
        // before that call returns.
        mFilters = createFilters(mContext);
        Log.d(TAG, "filters: " + mFilters.size());
    }

    public ArrayList<BMGroovoFilterSet> getFilters() {
        return mFilters;
    }

    /**
     * In the order of the ids the sets were written with, one set per id (the one whose name
     * matches its class); Zigzag has none and goes last.
     */
    private static ArrayList<BMGroovoFilterSet> createFilters(Context context) {
        ArrayList<BMGroovoFilterSet> filters = new ArrayList<>();
        // None sits at index 0 and so gets filterId 0.
        filters.add(new GroovoFilterNone(context));
        filters.add(new GroovoFilterCascade(context));
        filters.add(new GroovoFilterPhantom(context));
        filters.add(new GroovoFilterOscillate(context));
        filters.add(new GroovoFilterIllusion(context));
        filters.add(new GroovoFilterFunkadelic(context));
        filters.add(new GroovoFilterVibey(context));
        filters.add(new GroovoFilterFairyDust(context));
        filters.add(new GroovoFilterRetro(context));
        filters.add(new GroovoFilterVintage(context));
        filters.add(new GroovoFilterMidnight(context));
        filters.add(new GroovoFilterMeltDown(context));
        filters.add(new GroovoFilterDrowsy(context));
        filters.add(new GroovoFilterHypno(context));
        filters.add(new GroovoFilterGlow(context));
        filters.add(new GroovoFilterOldVCR(context));
        filters.add(new GroovoFilterOwlsEye(context));
        filters.add(new GroovoFilterInk(context));
        filters.add(new GroovoFilterQuake(context));
        filters.add(new GroovoFilterShook(context));
        filters.add(new GroovoFilterGlitche(context));
        filters.add(new GroovoFilterDaydream(context));
        filters.add(new GroovoFilterStrobe(context));
        filters.add(new GroovoFilterPop(context));
        filters.add(new GroovoFilterSnow(context));
        filters.add(new GroovoFilterXray(context));
        filters.add(new GroovoFilterWaterfall(context));
        filters.add(new GroovoFilterCathode(context));
        filters.add(new GroovoFilterMirror(context));
        filters.add(new GroovoFilterRave(context));
        filters.add(new GroovoFilterFlashback(context));
        filters.add(new GroovoFilterTVFoam(context));
        filters.add(new GroovoFilterEcho(context));
        filters.add(new GroovoFilterPainting(context));
        filters.add(new GroovoFilterMagic(context));
        filters.add(new GroovoFilterLimetree(context));
        filters.add(new GroovoFilterGumball(context));
        filters.add(new GroovoFilterSundog(context));
        filters.add(new GroovoFilterMellower(context));
        filters.add(new GroovoFilterWiggle(context));
        filters.add(new GroovoFilterInky(context));
        filters.add(new GroovoFilterThermal(context));
        filters.add(new GroovoFilterDisko(context));
        filters.add(new GroovoFilterRadiant(context));
        // Inserting a set anywhere but after Zigzag shifts the filterId of every set behind it by
        // one; with the 45 sets listed here, Zigzag gets id 44.
        filters.add(new GroovoFilterZigzag(context));

        // Ids are assigned only after the list is complete, so they always match positions: the
        // fifth add, Illusion, gets 4.
        for (int i = 0; i < filters.size(); i++) {
            filters.get(i).filterId = i;
        }
        return filters;
    }
}
