/*
 * Serializable counts of following, followers, likes and tracks for a profile.
 */
package com.dradeno.groovo.data;

import java.io.Serializable;

public class BMProfileCount implements Serializable {
    public int following;
    public int follower;
    public int like;
    public int track;
}
