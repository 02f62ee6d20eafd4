/*
 * Holder for an in-app notification payload: locale fields, an optional notice with type, date
 * range, force flag, message, link and version, and an optional update prompt with current, latest
 * and forced versions.
 */
package com.dradeno.groovo.data;

public class BMInAppNotificationInfo {
    String cc;
    String country;
    String country_code;
    String lang;
    boolean internal;

    public BMInAppNoticeNotice notice;
    public BMInAppNoticeUpdate update;

    public class BMInAppNoticeNotice {
        public String type;
        public String start_date;
        public String end_date;
        public boolean force;
        public String message;
        public String link;
        public String version;
    }
    public class BMInAppNoticeUpdate {
        public String version;
        public String latest_version;
        public String force_version;
        public String message;
    }
}
