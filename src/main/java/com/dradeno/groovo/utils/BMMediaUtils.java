package com.dradeno.groovo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class BMMediaUtils {
	private static final String TAG = "BMMediaUtils";

	/**
	 * Encodes the bitmap as JPEG and returns it as a Base64 string, or null for a null bitmap.
	 */
	public static String encodeBase64FromBitmap(Bitmap bitmap) {
		String bitmapToSend = null;
		if (bitmap != null) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// JPEG at quality 70 drops any alpha. Base64.DEFAULT wraps the output with line
			// breaks.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);

			byte[] byteArray = stream.toByteArray();
			bitmapToSend = Base64.encodeToString(byteArray, Base64.DEFAULT);
		}
		return bitmapToSend;
	}

	// Scales down so that the shorter side is at most newSize
	public static Bitmap resizeMaxSize(Bitmap bitmap, float newSize) {
		Bitmap resized = bitmap;

		if (bitmap != null) {
			float ratio;
			if (bitmap.getWidth() > bitmap.getHeight()) {
				// The ratio brings the shorter side to newSize, e.g. 1920x1080 with newSize 720
				// gives 0.667, so the result is 1280x720.
				ratio = newSize / bitmap.getHeight();
			} else {
				ratio = newSize / bitmap.getWidth();
			}

			// Only shrinks; at ratio 1 or above the input instance itself is returned, which the
			// log shows as scaled false.
			if (ratio < 1f) {
				// The casts truncate, so a side can come out one pixel short.
				int width = (int) (bitmap.getWidth() * ratio);
				int height = (int) (bitmap.getHeight() * ratio);

				resized = Bitmap.createScaledBitmap(bitmap, width, height, true);
			}
		}

		if (bitmap != null) {
			Log.d(TAG, String.format("in w: %d, h: %d, out w: %d, h: %d,  scaled: %b",
							bitmap.getWidth(), bitmap.getHeight(), resized.getWidth(), resized.getHeight(), ((bitmap == resized) ? false : true)));
		}

		return resized;
	}

	public static Bitmap getFirstFrame(String path) {
		// Null when no thumbnail can be made from the file.
		return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
	}

	/**
	 * 그림을 이미지로 파일로 저장하기 위한 함수.
	 *
	 * @param bitmap   그림 이미지
	 * @param pathFile 저장될 File Path.
	 */
	public static boolean saveBitmapToFile(Bitmap bitmap, String pathFile) {

		FileOutputStream fos = null;
		boolean result = false;
		try {
			fos = new FileOutputStream(new File(pathFile));
			// PNG is lossless, so the quality of 100 has no effect. Any exception leaves the
			// result false, and the stream is closed on both paths.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			result = true;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	/**
	 * 저장해 놓은 그림 파일로 부터 그림 Bitmap을 가져오는 함수.
	 *
	 * @param path 그림 파일의 path.
	 */
	public static Bitmap getBitmap(String path) {

		Bitmap bit = null;

		try {
			File f = new File(path);

			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.ARGB_8888;

			// Null when the file is missing or cannot be decoded. ARGB_8888 keeps alpha.
			FileInputStream fis = new FileInputStream(f);
			try {
				bit = BitmapFactory.decodeStream(fis, null, opt);
			} finally {
				fis.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bit;
	}

	/**
	 * Bitmap을 Byte Array로 변경하는 함수
	 *
	 * @param bitmap
	 * @return byte array
	 */
	public static byte[] bitmapToByteArr(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		byte[] byteArray = stream.toByteArray();
		return byteArray;
	}

	/**
	 * Video 파일의 재생이 가능한 시간 알아내기
	 *
	 * @param path file path
	 * @return Video 파일 Duration
	 */
	public static long getVideoDuration(final Context context, String path) {

		MediaMetadataRetriever retriever = new MediaMetadataRetriever();

		long timeInMilliSec = 0;

		try {
		retriever.setDataSource(context, Uri.fromFile(new File(path)));

		String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

		// Zero is returned when the duration metadata is absent; otherwise the value is in
		// milliseconds.
		if (time != null) {
			timeInMilliSec = Long.parseLong(time);
		}

		} finally {
		try {
			retriever.release();
		} catch (java.io.IOException e) {
			Log.e(TAG, "release", e);
		}
		}

		Log.d(TAG, String.format("duration: %d, file: %s", timeInMilliSec, path));

		return timeInMilliSec;
	}
}
