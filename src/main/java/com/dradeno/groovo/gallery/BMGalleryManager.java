/*
 * Singleton that reads image and video records from the Android MediaStore into BMGalleryData
 * objects and launches the system picker and crop activities. The list path runs
 * getGalleryDataList → getGalleryImageList → getGalleryVideoList. Each step appends the rows that
 * pass checkMimeType against MIMETYPE_GROOVO_GALLEY to one caller-supplied list, which is then
 * sorted by date added. The single-item lookups query one content Uri and read only its first row.
 * Picker and crop results come back through the calling activity's result callback, keyed by the
 * request codes in OnOpenGalleryInterface.
 */
package com.dradeno.groovo.gallery;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;

import com.dradeno.groovo.BMMainApplication;
import com.dradeno.groovo.utils.Log;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BMGalleryManager  {

	final static private String TAG = BMGalleryManager.class.getSimpleName();
	
	/**
	 * Request codes passed to startActivityForResult, so the calling activity's result handler can
	 * tell which picker or crop returned.
	 */
	public interface OnOpenGalleryInterface {
		
		final public int PICK_IMAGE_SINGLE = 1 ;
		final public int PICK_IMAGE_MULTIPLE = 2 ;
		final public int PICK_CROP_IMGAE = 3 ;

	
		public void openGallery(Activity activity, int flag );
		
	}

	/**
	 * Private copies of the interface codes, used as case labels in openGallery and as request
	 * codes.
	 */
	private final int PICK_IMAGE_SINGLE = OnOpenGalleryInterface.PICK_IMAGE_SINGLE;
	private final int PICK_IMAGE_MULTIPLE = OnOpenGalleryInterface.PICK_IMAGE_MULTIPLE;
	private final int PICK_CROP_IMGAE = OnOpenGalleryInterface.PICK_CROP_IMGAE;


	public static final String MIMETYPE_JPEG = "image/jpeg";
	public static final String MIMETYPE_JPG = "image/jpg";
	public static final String MIMETYPE_BMP = "image/bmp";
	public static final String MIMETYPE_PNG = "image/png";
	public static final String MIMETYPE_GIF = "image/gif";
	public static final String MIMETYPE_WAV = "video/wav";
	public static final String MIMETYPE_MP4 = "video/mp4";

	/**
	 * Base columns, used by getGalleryImageMimeType.
	 */
	String[] projection_MediaColumns = { MediaStore.MediaColumns._ID,
			MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED,
			MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.DISPLAY_NAME,
			MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT,
			MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.SIZE,
			MediaStore.MediaColumns.TITLE
			};
	/**
	 * Image columns, used by getGalleyDataFromURI and getGalleryImageList; they add ORIENTATION
	 * and DATE_TAKEN to the base set.
	 */
	String[] projection_Image = { MediaStore.MediaColumns._ID,
			MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED,
			MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.DISPLAY_NAME,
			MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT,
			MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.SIZE,
			MediaStore.MediaColumns.TITLE, MediaStore.Images.ImageColumns.ORIENTATION,
			MediaStore.MediaColumns.DATE_TAKEN, };
	/**
	 * Video columns, used by getGalleryVideoList, which reads only the base columns and DURATION
	 * from them.
	 */
	String[] projection_Video = { MediaStore.MediaColumns._ID,
			MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED,
			MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.DISPLAY_NAME,
			MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT,
			MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.SIZE,
			MediaStore.MediaColumns.TITLE,
			MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
			MediaStore.Video.VideoColumns.BUCKET_ID ,
			MediaStore.Video.VideoColumns.DATE_TAKEN ,
			MediaStore.Video.VideoColumns.DESCRIPTION ,
			MediaStore.Video.VideoColumns.IS_PRIVATE ,
			MediaStore.Video.VideoColumns.LATITUDE ,
			MediaStore.Video.VideoColumns.LONGITUDE ,
			MediaStore.Video.VideoColumns.MINI_THUMB_MAGIC ,
			MediaStore.Video.VideoColumns.ALBUM ,
			MediaStore.Video.VideoColumns.ARTIST ,
			MediaStore.Video.VideoColumns.BOOKMARK ,
			MediaStore.Video.VideoColumns.CATEGORY ,
			MediaStore.Video.VideoColumns.LANGUAGE ,
			MediaStore.Video.VideoColumns.DURATION ,
			MediaStore.Video.VideoColumns.RESOLUTION ,
			MediaStore.Video.VideoColumns.TAGS ,
	};
	/**
	 * Allowlist for checkMimeType. MIMETYPE_GIF is left out, so items reported as image/gif are
	 * never added to the gallery lists.
	 */
	private String[] MIMETYPE_GROOVO_GALLEY = { MIMETYPE_JPEG, MIMETYPE_JPG, 
			MIMETYPE_BMP, MIMETYPE_PNG,
			MIMETYPE_WAV, MIMETYPE_MP4 };

	
	/**
	 * Created eagerly when the class loads; the private constructor keeps it the only instance.
	 */
	private static final BMGalleryManager mInstance = new BMGalleryManager();
	/**
	 * Kept from the first call to getInstance(Context) that passes a non-null value; later
	 * contexts are ignored.
	 */
	private static Context context ;
	
	
	private BMGalleryManager() {
		Log.d(TAG, "initialized");
	}

	public static BMGalleryManager getInstance() {

		return mInstance;
	}

	public static BMGalleryManager getInstance(Context con) {
		// Passing null leaves the field unset, so a later call can still fill it.
		if( context == null)
			context = con;
		return mInstance;
	}


	/**
	 * Launches an ACTION_PICK for images, using the flag itself as the request code. Only
	 * PICK_IMAGE_SINGLE and PICK_IMAGE_MULTIPLE start anything; any other flag, including
	 * PICK_CROP_IMGAE, is ignored.
	 */
	public void openGallery(Activity activity, int flag) {
		
		Intent intent = null;

		switch (flag) {
		case PICK_IMAGE_SINGLE:

			intent = new Intent(Intent.ACTION_PICK);
			intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
			intent.setType("image/*");
			activity.startActivityForResult(intent, PICK_IMAGE_SINGLE);

			break;

		case PICK_IMAGE_MULTIPLE:

			intent = new Intent(Intent.ACTION_PICK);
			intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
			intent.setType("image/*");
			activity.startActivityForResult(intent, PICK_IMAGE_MULTIPLE);

			break;

		default:
			break;
		}

	}

	/**
	 * Starts the camera crop action with request code PICK_CROP_IMGAE and asks for the result
	 * bitmap in the returned intent. The aspect ratio is always 1:1; the aspectX and aspectY
	 * arguments are sent as the output width and height.
	 */
	public void openImageCrop(Activity activity, Uri uri, int aspectX ,  int aspectY) {
		try {
			Intent cropIntent = new Intent("com.android.camera.action.CROP");
			// indicate image type and Uri
			cropIntent.setDataAndType(uri, "image/*");
			// set crop properties
			cropIntent.putExtra("crop", true);
			// indicate aspect of desired crop
			cropIntent.putExtra("aspectX", 1);
			cropIntent.putExtra("aspectY", 1);
			// indicate output X and Y
			cropIntent.putExtra("outputX", aspectX);
			cropIntent.putExtra("outputY", aspectY);
			// retrieve data on return
			cropIntent.putExtra("return-data", true);
			// start the activity
			activity.startActivityForResult(cropIntent, PICK_CROP_IMGAE);
		}
		// respond to users whose devices do not support the crop action
		catch (ActivityNotFoundException anfe) {
			// When no activity handles the crop action, the exception is only printed, so the
			// caller gets neither a result nor an error.
			anfe.printStackTrace();
		}
	}

	
	
	/**
	 * Decodes the full image behind uri through the content resolver; returns null when that
	 * throws IOException.
	 */
	public Bitmap getBitmapFromURI(Context context, Uri uri) {
		
		Log.d(TAG, " getImageFromURI() ::  "+ uri );
		
		Bitmap bitmap = null;
		try {
			bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri ) ;
		}catch(IOException e ) {
			e.printStackTrace();
		}
		
		return bitmap;
		
	}

	/**
	 * Builds one item from the first row of a query on uri with the image projection, and returns
	 * null when the query yields no cursor or no rows. Unlike the list methods, it stores the
	 * item's own Uri. It sets the date taken but not the date added, so getDateAdded later falls
	 * back to the date taken.
	 */
	public BMGalleryData getGalleyDataFromURI(Context context, Uri uri) {

		Log.d(TAG, " getGalleyDataFromURI() ::  "+ uri );

		BMGalleryData data = null;
		
		String msg = " *** Data Info ***\n" ;
		Cursor cursor = context.getContentResolver().query(uri, projection_Image, null, null, null, null);
		
		if (cursor != null && cursor.moveToFirst()) {

			// _ID is read twice: as an int for the clums id and as a string for the id.
			int clumnId = cursor.getInt(cursor.getColumnIndex(MediaColumns._ID));
			String id = cursor.getString(cursor.getColumnIndex(MediaColumns._ID));
			String filePath = cursor.getString(cursor.getColumnIndex(MediaColumns.DATA));
			String size = cursor.getString(cursor.getColumnIndex(MediaColumns.SIZE));
			String mimeType = cursor.getString(cursor.getColumnIndex(MediaColumns.MIME_TYPE));
			String displayName = cursor.getString(cursor.getColumnIndex(MediaColumns.DISPLAY_NAME));
			String dateTaken = cursor.getString(cursor.getColumnIndex(MediaColumns.DATE_TAKEN));

			// These second reads only feed the debug message; the values set on data come from the
			// reads above.
			String filePathStr = cursor.getString(cursor.getColumnIndex(MediaColumns.DATA));
			msg += " - File DATA : " + filePathStr + "\n";

			String file_ID = cursor.getString(cursor.getColumnIndex(MediaColumns._ID));
			msg += " - File_ID : " + file_ID + "\n";

			String sizeStr = cursor.getString(cursor.getColumnIndex(MediaColumns.SIZE));
			msg += " - File SIZE : " + sizeStr + "\n";

			String mimeTypeStr = cursor.getString(cursor.getColumnIndex(MediaColumns.MIME_TYPE));
			msg += " - File MIME_TYPE : " + mimeTypeStr + "\n";

			String displayNameStr = cursor.getString(cursor.getColumnIndex(MediaColumns.DISPLAY_NAME));
			msg += " - File Name : " + displayNameStr + "\n";

			String dateAdded = cursor.getString(cursor.getColumnIndex(MediaColumns.DATE_ADDED));
			msg += " - File DATE_ADDED : " + dateAdded + "\n";
			
			data = new BMGalleryData();
			data.setUri(uri);
			data.setFilePath(filePath);
			data.setId(id);
			data.setSize(size);
			data.setMimeType(mimeType);
			data.setDisplayName(displayName);
			data.setDateTaken(dateTaken);
			data.setClumsId(clumnId);
			msg += "\n";

		}
		
		Log.d(TAG, msg );
		if (cursor != null)
			cursor.close();

		return data;

	}
	

	/**
	 * Appends images, then videos, to dataList and returns that same list after sorting. dataList
	 * must be non-null and modifiable, and any items it already holds are sorted along with the
	 * new ones.
	 */
	public List<BMGalleryData> getGalleryDataList(Activity activity,
			List<BMGalleryData> dataList) {

		List<BMGalleryData> returnList = null;

		// images first, then videos are appended to the same list
		returnList = getGalleryImageList(activity, dataList);
		returnList = getGalleryVideoList(activity, returnList);

		// newest first
		Collections.sort(returnList, new Comparator<BMGalleryData>() {
			@Override
			public int compare(BMGalleryData lhs, BMGalleryData rhs) {
				// Puts the newest first by comparing date-added strings in reverse. getDateAdded
				// never returns null, and an item with neither date gets an empty string, which
				// sorts after every non-empty one.
				return rhs.getDateAdded().compareTo(lhs.getDateAdded()) ;
			}
		});

		return returnList;
	}
	

	/**
	 * Walks every row of the external image collection, derives a display width and height, and
	 * appends the row to dataList only if its id is still set and its MIME type is in
	 * MIMETYPE_GROOVO_GALLEY. Each item's Uri is the collection Uri, not a per-item one.
	 */
	public List<BMGalleryData> getGalleryImageList(Activity activity,
			List<BMGalleryData> dataList) {

		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

		Cursor cursor = BMMainApplication.getContext().getContentResolver().query(
				uri, projection_Image, null, null, null);
		
		if (cursor != null)
			Log.d(TAG,"cursor count: " + cursor.getCount());

		if (cursor != null && cursor.moveToFirst()) {

			do {

				BMGalleryData data = null;

				data = new BMGalleryData();
				
				int clumnId = cursor.getInt(cursor.getColumnIndex(MediaColumns._ID));
				String id = cursor.getString(cursor.getColumnIndex(MediaColumns._ID));
				String filePath = cursor.getString(cursor.getColumnIndex(MediaColumns.DATA));
				String size = cursor.getString(cursor.getColumnIndex(MediaColumns.SIZE));
				String mimeType = cursor.getString(cursor.getColumnIndex(MediaColumns.MIME_TYPE));
				String displayName = cursor.getString(cursor.getColumnIndex(MediaColumns.DISPLAY_NAME));
				String dateAdded = cursor.getString(cursor.getColumnIndex(MediaColumns.DATE_ADDED));
				String width = cursor.getString(cursor.getColumnIndex(MediaColumns.WIDTH));
				String height = cursor.getString(cursor.getColumnIndex(MediaColumns.HEIGHT));

				int orientation = cursor.getInt(cursor.getColumnIndex(MediaColumns.ORIENTATION));

				data.setUri(uri);
				data.setFilePath(filePath);
				data.setId(id);
				data.setSize(size);
				data.setMimeType(mimeType);
				data.setDisplayName(displayName);
				data.setDateAdded(dateAdded);
				data.setClumsId(clumnId);
				data.setOrientation(orientation);
				

				// Orientation 0 or 180 keeps the stored size; 90 or 270 swaps it in the else
				// branch. For example, a 4000×3000 row with orientation 90 becomes width 3000,
				// height 4000.
				if ( orientation == 0 || orientation == 180  ) {
					if(width == null || height == null) {

						Log.d(TAG, " galleryData.orientation == 0 || orientation == 180 : " );

						// With either dimension missing, the file is decoded with default options,
						// loading its full pixel data, just to measure it. A failed decode clears
						// the id so the row is skipped below.
						BitmapFactory.Options options = new BitmapFactory.Options();
						File file = new File(filePath);
						String fileName = file.getAbsolutePath();
						Bitmap bmp = BitmapFactory.decodeFile(fileName, options);

						if( bmp != null) {

							Log.d(TAG, " bmp != null  ");
							Log.d(TAG, " bmp.width : " + bmp.getWidth()) ;
							Log.d(TAG, " bmp.height : " + bmp.getHeight());

							data.width = bmp.getWidth();
							data.height = bmp.getHeight();
						} else {
							Log.d(TAG, " bmp == null  ");
							data.setId(null);
						}
						
					} else {
						if(width != null)
							data.width = Integer.parseInt(width);
						if(height != null)
							data.height = Integer.parseInt(height);
					}
				} else {
					// rotated by 90 or 270 degrees: width and height are swapped
					if(width ==null || height ==null) {

						BitmapFactory.Options options = new BitmapFactory.Options();
						File file = new File(filePath);
						String fileName = file.getAbsolutePath();
						Bitmap bmp = BitmapFactory.decodeFile(fileName, options);

						if( bmp != null ) {
							Log.d(TAG, " bmp != null  ");
							Log.d(TAG, " bmp.height : " + bmp.getWidth()) ;
							Log.d(TAG, " bmp.width : " + bmp.getHeight());

							data.height = bmp.getWidth();
							data.width = bmp.getHeight();
						} else {
							Log.d(TAG, " bmp == null  ");
							data.setId(null);
						}
						
					} else {
						if(width != null)
							data.height = Integer.parseInt(width);
						if(height != null)
							data.width = Integer.parseInt(height);
					}
				}

				// A null id marks a row whose file could not be decoded, or one whose _ID was
				// null.
				if (data.getId() != null ) {
					if ( checkMimeType(mimeType, MIMETYPE_GROOVO_GALLEY ) ) 
						dataList.add(data);		
				}
				
			} while (cursor.moveToNext());

		}
		
		if (cursor != null)
			cursor.close();
		return dataList;

	}
	

	/**
	 * Returns the file path of the MINI_KIND thumbnail for the image with this id, or null if
	 * there is none or the query throws. The cursor is closed in every case.
	 */
	public String getImageThumbInfo(Activity activity, long id) {
		String path = null;

		Cursor cursor = null;
		try {
			cursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(
					activity.getContentResolver(), id,
					MediaStore.Images.Thumbnails.MINI_KIND, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA));
				Log.w(TAG, "get thumbnail path");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return path;
	}

	/**
	 * Single-row lookup with the base projection that also attaches the thumbnail path; returns
	 * null when the query yields no cursor or no rows.
	 */
	public BMGalleryData getGalleryImageMimeType(Activity activity, Uri uri) {

		BMGalleryData data = null;

		Cursor cursor = activity.getContentResolver().query(
				uri, projection_MediaColumns, null, null, null);

		if (cursor != null && cursor.moveToFirst()) {

			data = new BMGalleryData();

			int clumnId = cursor.getInt(cursor.getColumnIndex(MediaColumns._ID));
			String id = cursor.getString(cursor.getColumnIndex(MediaColumns._ID));
			String filePath = cursor.getString(cursor.getColumnIndex(MediaColumns.DATA));
			String size = cursor.getString(cursor.getColumnIndex(MediaColumns.SIZE));
			String mimeType = cursor.getString(cursor.getColumnIndex(MediaColumns.MIME_TYPE));
			String displayName = cursor.getString(cursor.getColumnIndex(MediaColumns.DISPLAY_NAME));
			String dateAdded = cursor.getString(cursor.getColumnIndex(MediaColumns.DATE_ADDED));

			data.setUri(uri);
			data.setFilePath(filePath);
			data.setId(id);
			data.setSize(size);
			data.setMimeType(mimeType);
			data.setDisplayName(displayName);
			data.setDateAdded(dateAdded);
			data.setClumsId(clumnId);

			// The int _ID widens to the long id that getImageThumbInfo expects.
			String thumbPath = getImageThumbInfo(activity, clumnId);

			data.setThumnailPath(thumbPath);

		}
		if (cursor != null)
			cursor.close();
		return data;

	}
	

	/**
	 * Same walk as getGalleryImageList, but over the external video collection. The stored width
	 * and height are used as they are, with no orientation swap or decoding, and each item gets
	 * its duration and the video flag.
	 */
	public List<BMGalleryData> getGalleryVideoList(Activity activity,
			List<BMGalleryData> dataList) {

		Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

		Cursor cursor = BMMainApplication.getContext().getContentResolver().query(
				uri, projection_Video, null, null, null);

		if (cursor != null && cursor.moveToFirst()) {

			do {
				
				BMGalleryData data = null;
				data = new BMGalleryData();

				int clumnId = cursor.getInt(cursor.getColumnIndex(MediaColumns._ID));
				String id = cursor.getString(cursor.getColumnIndex(MediaColumns._ID));
				String filePath = cursor.getString(cursor.getColumnIndex(MediaColumns.DATA));
				String size = cursor.getString(cursor.getColumnIndex(MediaColumns.SIZE));
				String mimeType = cursor.getString(cursor.getColumnIndex(MediaColumns.MIME_TYPE));
				String displayName = cursor.getString(cursor.getColumnIndex(MediaColumns.DISPLAY_NAME));
				String dateAdded = cursor.getString(cursor.getColumnIndex(MediaColumns.DATE_ADDED));
				String duration = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
				String width = cursor.getString(cursor.getColumnIndex(MediaColumns.WIDTH));
				String height = cursor.getString(cursor.getColumnIndex(MediaColumns.HEIGHT));

				if(width != null)
					data.width = Integer.parseInt(width);
				if(height != null)
					data.height = Integer.parseInt(height);

				data.setUri(uri);
				data.setFilePath(filePath);
				data.setId(id);
				data.setSize(size);
				data.setMimeType(mimeType);
				data.setDisplayName(displayName);
				data.setDateAdded(dateAdded);
				data.setClumsId(clumnId);
				data.setDuration(duration);
				data.setIsVideo(true);

				if (data.getId() != null ) { 
					if(checkMimeType(mimeType, MIMETYPE_GROOVO_GALLEY ))
						dataList.add(data) ;					
				}

			} while (cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();
		return dataList;
	}


	/**
	 * Exact, case-sensitive match against each entry, so "image/gif" yields false against
	 * MIMETYPE_GROOVO_GALLEY and a null checkString also yields false. Every entry is compared
	 * even after a match, and entries must be non-null.
	 */
	public boolean checkMimeType(String checkString, String[] stringArray) {

		boolean conform = false;

		for (String str : stringArray) {
			if (str.equals(checkString))
				conform = true ;
		}

		return conform;
	}

}
