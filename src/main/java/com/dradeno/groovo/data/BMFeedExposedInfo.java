/*
 * Serializable counters for a feed item's likes, reshares and views.
 */
package com.dradeno.groovo.data;

import java.io.Serializable;

public class BMFeedExposedInfo implements Serializable {
    public int like_count;
    public int reshare_count;
    public int view_count;
}
