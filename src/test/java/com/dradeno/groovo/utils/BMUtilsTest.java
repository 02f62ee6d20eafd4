/*
 * Robolectric tests for the null-tolerant JSON getters in BMUtils, the raw-material duration
 * formatter in BMUIUtils and trimListWithIndex. Together they check which empty value each getter
 * gives for an absent key, how seconds carry into minutes, and that a trimmed list still holds the
 * clicked item at the returned index.
 */
package com.dradeno.groovo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.dradeno.groovo.ui.BMUIUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BMUtilsTest {

    @Test
    public void jsonGettersGiveEmptyValuesForMissingKeys() throws Exception {
        JSONObject json = new JSONObject("{\"name\":\"a\",\"count\":3,\"on\":true,\"none\":null}");

        assertEquals("a", BMUtils.getString(json, "name"));
        assertEquals(3, BMUtils.getInt(json, "count"));
        assertTrue(BMUtils.getBoolean(json, "on"));

        assertNull(BMUtils.getString(json, "missing"));
        // A key that holds JSON null gives null, the same as a key that is not there.
        assertNull(BMUtils.getString(json, "none"));
        assertEquals(0, BMUtils.getInt(json, "missing"));
        assertFalse(BMUtils.getBoolean(json, "missing"));
        assertNull(BMUtils.getJSONObject(json, "missing"));
        assertNull(BMUtils.getJSONArray(json, "missing"));
    }

    @Test
    public void rawMaterialDurationCarriesSecondsIntoMinutes() {
        // 5.9 seconds shows as 00:05, so the fraction is dropped, not rounded up.
        assertEquals("00:05", BMUIUtils.convertVideoTimeFormatRM("5.9"));
        // 75 seconds carries over into minutes: 75 = 1 × 60 + 15, which gives 01:15.
        assertEquals("01:15", BMUIUtils.convertVideoTimeFormatRM("75.0"));
    }

    @Test
    public void trimmedListKeepsTheClickedItemAtTheReturnedIndex() {
        ArrayList<Integer> list = new ArrayList<>();
        for (int i = 0; i < 200; i++) list.add(i);

        // Positions 0, 120 and 199 cover the first item, one in the middle and the last of the
        // 200.
        for (int position : new int[]{0, 120, 199}) {
            Pair<Integer, ArrayList<Integer>> trimmed = BMUtils.trimListWithIndex(position, list);
            assertTrue(trimmed.second.size() <= BMConstant.LIMIT_COUNT_LIST);
            // The returned index has to point at the clicked value inside the trimmed list,
            // whichever part of the list was kept.
            assertEquals(Integer.valueOf(position), trimmed.second.get(trimmed.first));
        }

        ArrayList<Integer> shortList = new ArrayList<>(list.subList(0, 5));
        Pair<Integer, ArrayList<Integer>> same = BMUtils.trimListWithIndex(3, shortList);
        // A five-item list comes back as the same object, not a copy, and the index is left as it
        // was.
        assertSame(shortList, same.second);
        assertEquals(Integer.valueOf(3), same.first);
    }
}
