/*
 * Holds app-wide constants: numeric limits and durations, the names and keys of stored
 * preferences, and keys for notification events.
 */
package com.dradeno.groovo.utils;

public final class BMConstant {

	public static final int MAX_PROGRESS = 1000;
	public static final int COUNT_APPLEMUSIC_LOAD_TRACK = 25;
	public static final int DURATION_ANIMATION_DEFAULT = 250;
	public static final int DURATION_ANIMATION_HIGHLIGHT = 2000;
	/**
	 * Page sizes differ by use: 30 for feeds, 50 for lists and 20 otherwise.
	 */
	public static final int LIMIT_COUNT_FEED = 30;
	public static final int LIMIT_COUNT_LIST = 50;
	public static final int LIMIT_COUNT_DEFAULT = 20;

	// Permission
	public static final String KEY_PERMISSION_NAVER_ASK_AGAIN_FLAG = "isPermissionNaverAskAgainFlag";

	/**
	 * Used by function [SharedPreference]
	 **************/
	// PREFERENCE - MAIN
	public static final String KEY_PREF_GROOVO_VIDEO_MANAGER = "groovovideomanager";
	/**
	 * These are preference file names; changing a value points reads at a different store, so
	 * anything saved under the old name is no longer found.
	 */
	public static final String NAME_PREF_DRADENO = "buzzmusiqmanager";
	public static final String NAME_PREF_APP = "appmanager";
	public static final String KEY_PROFILE = "profile";
	/**
	 * Keys are matched by exact string, so each must stay distinct within its store and unchanged
	 * once data has been saved under it.
	 */
	public static final String KEY_TOKEN = "token";
	// PREFERENCE - TUTORIALS
	public static final String KEY_IS_SEEN_MATCHYOURMOOD_TUTO = "seenMatchYourMoodTuto";
	public static final String KEY_IS_SEEN_FEATURED_TUTO = "seenFeaturedTuto";
	public static final String KEY_IS_SEEN_DYNAMIC_FILTER_TUTO = "seenDynamicTuto";
	/**
	 * Values need not match their constant names; code reads and writes through the constant, so
	 * only the string itself decides the stored key.
	 */
	public static final String KEY_IS_SEEN_STATIC_FILTER_TUTO = "seenStaticuto";
	public static final String KEY_IS_SEEN_TRIMTRACK_TUTO = "seenTrimTrackTuto";
	public static final String KEY_IS_SEEN_PICKER_TUTO = "seenPickerTuto";
	public static final String KEY_IS_SEEN_PROFILE_TUTO = "seenProfileTuto";
	public static final String KEY_IS_NOTI_TUTO = "notiListTuto";
	// PREFERENCE - APPLE MUSIC
	public static final String KEY_APPLEMUSIC_TOKEN = "applemsuicToken";
	public static final String KEY_ENCRYPTED = "encrypted";
	public static final String KEY_PREF_PUBLIC_VIDEOS = "publicVideos";
	// Purchase
	public static final String KEY_PURCHASE_STATUS = "purchaseStatus";
	// FIRST INIT
	public static final String KEY_APP_INIT_SEEN = "appInitSeen";

	/**
	 * Notification
	 */
	public static final String NOTI_KEY_MUTE = "notiKeyMute";
	/**
	 * Each notification key is a distinct string; two constants with the same value could not be
	 * told apart by code comparing them.
	 */
	public static final String NOTI_KEY_DETAIL_FOCUS = "notiKeyDetailFocus";
	public static final String NOTI_KEY_SIGNIN = "notiKeySignIn";
	public static final String NOTI_KEY_SIGNOUT = "notiKeySignOut";
	public static final String NOTI_KEY_DELETE_FEED = "notiKeyDeleteFeed";
	public static final String NOTI_KEY_RESHARE_FEED = "notiKeyReshareFeed";
}
