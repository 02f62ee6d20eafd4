/*
 * Serializable artist record with a name, a video URL, and nested user-video info that holds a
 * timestamp and a count.
 */
package com.dradeno.groovo.data;

import java.io.Serializable;

public class BMArtist implements Serializable {
    public class UserVideoInfo implements Serializable {
        public String timestamp;
        public int count;
    }
    public String name;
    public String artist_video_url;
    public UserVideoInfo uservideo;
}
