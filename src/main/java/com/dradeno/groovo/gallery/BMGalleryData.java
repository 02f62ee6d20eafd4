/*
 * Mutable, Serializable holder for one gallery item: media-store fields such as id, path, size,
 * MIME type, dates, orientation and duration, plus a title/image pair. Every field is filled from
 * outside, through setters or, for width and height, by direct assignment, and none is validated.
 * getDateAdded is the one accessor with logic: it repairs a missing date added in place.
 */
package com.dradeno.groovo.gallery;

import android.net.Uri;

import com.dradeno.groovo.utils.Log;

import java.io.Serializable;

public class BMGalleryData implements Serializable {

	final static private String TAG = BMGalleryData.class.getSimpleName();

	public BMGalleryData() {
	}

	public BMGalleryData(int photo, String name) {
		this.image = photo;
		this.title = name;
	}

	/**
	 * title and image are set only by the two-argument constructor; the no-argument constructor,
	 * which the gallery queries use, leaves them null and 0.
	 */
	String title;

	public String getName() {
		return title;
	}

	int image;

	public int getPhoto() {
		return image;
	}

	String mId;
	Uri mUri;
	String mFilePath;
	String mSize;
	String mMimeType;
	String mDisplayName;
	String mDateAdded;
	String mDuration;
	String mDateTaken;
	/**
	 * Public and written directly by the gallery queries; they stay 0 when no size could be read.
	 */
	public int width;
	public int height;
	int mOrientation;

	public boolean isInavlid;

	boolean mIsVideo;
	String mThumnailPath;
	/**
	 * Holds -1 until setClumsId stores the numeric _ID of the media-store row.
	 */
	int mClumsId = -1;

	public void setUri(Uri uri) {
		this.mUri = uri;
	}
	
	public Uri getUri() {
		return mUri;
	}
	
	public void setFilePath(String iconPath) {
		this.mFilePath = iconPath;
	}

	public String getFilePath() {
		return this.mFilePath;
	}
	
	public void setId(String id) {
		this.mId = id;
	}

	public String getId() {
		return this.mId;
	}
	
	public void setSize(String size) {
		this.mSize = size;
	}

	public String getSize() {
		return this.mSize;
	}
	
	public void setMimeType(String type) {
		this.mMimeType = type;
	}

	public String getMimeType() {
		return this.mMimeType;
	}
	
	public void setDisplayName(String displayName) {
		this.mDisplayName = displayName;
	}

	public String getDisplayName() {
		return this.mDisplayName;
	}

	public void setDateTaken(String date) {
		this.mDateTaken = date;
	}
	
	public String getDateTaken() {
		return this.mDateTaken;		
	}
	
	public void setThumnailPath(String path) {
		this.mThumnailPath = path;
	}

	public String getThumnailPath() {
		return this.mThumnailPath;
	}
	
	public void setClumsId(int id) {
		this.mClumsId = id;
	}

	public int getClumsId() {
		return this.mClumsId;
	}
	
	public void setOrientation(int orientation) {
		this.mOrientation = orientation;
	}

	public int getOrientation() {
		return this.mOrientation;
	}
	
	public void setDateAdded(String added) {
		this.mDateAdded = added;
	}

	// falls back to the date taken, then to an empty string
	public String getDateAdded() {
		if (this.mDateAdded == null) {
			Log.d(TAG, "added data null" );
			// The fallback is stored back into mDateAdded, so later calls keep returning it even
			// if setDateTaken is called afterwards; only setDateAdded replaces it.
			this.mDateAdded = this.mDateTaken;
			
			if ( this.mDateAdded == null) {
				Log.d(TAG, "taken data null" );
				this.mDateAdded = "";
			}
		}
		return this.mDateAdded ;
	}
		
	public void setDuration(String duration) {
		this.mDuration = duration;
	}
	
	public String getDuration() {
		return this.mDuration;
	}
	
	public boolean isVideo() {
		
		return this.mIsVideo ;
	}
		
	public void setIsVideo(boolean b) {
		this.mIsVideo = b;	
	}
}
