/*
 * Notification record with an id, announcement flag and timestamp. It has content (mentioned
 * profiles and a message), a right part holding a feed video, a left part with a profile or image
 * URL, and a link to a URL, profile or feed.
 */
package com.dradeno.groovo.data;

import java.util.ArrayList;

public class BMNotificationInfo {
    public String id;

    public boolean announcement;
    public BMNotiContentData content;
    public BMNotiRightData right;
    public BMNotiLeftData left;
    public BMNotiLink link;

    public String timestamp;

    public class BMNotiContentData {
        public ArrayList<BMProfile> profiles;
        public String message;
    }
    public class BMNotiRightData {
        public BMGroovoVideo feed;
    }
    public class BMNotiLeftData {
        public BMProfile profile;
        public String image_url;
    }
    public class BMNotiLink {
        public String title;
        public String url;
        public BMProfile profile;
        public BMGroovoVideo feed;
    }

}
