package com.dradeno.groovo.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.glmediakit.glimage.effect.BMGroovoFilterSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BMFilterManagerTest {

    @Test
    public void filterIdIsThePositionInTheList() {
        ArrayList<BMGroovoFilterSet> filters = BMFilterManager.getInstance().getFilters();

        assertEquals("None", filters.get(0).getName());
        assertTrue(filters.size() > 1);
        for (int i = 0; i < filters.size(); i++) {
            assertEquals(i, filters.get(i).getFilterId());
        }
        // One set per name: sets written twice under one id are listed once.
        assertEquals(filters.size(), filters.stream().map(f -> f.getName().toLowerCase()).distinct().count());
    }
}
