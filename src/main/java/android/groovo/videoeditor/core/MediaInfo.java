/*
 * Reads width, height, rotation, bitrate, capture frame rate and duration of the media at a path
 * into public fields through MediaMetadataRetriever. The constructor opens the retriever, hands it
 * to updateMovieInfo, and releases it in a finally block even when reading throws. A key that is
 * missing, empty or not a number leaves its field at its default of zero.
 */
package android.groovo.videoeditor.core;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import java.io.IOException;

/**
 * 媒体信息
 *
 */

public class MediaInfo {
    public int videoWidth = 0;
    public int videoHeight = 0;
    public int bitrate = 0;
    /**
     * Filled from the capture frame rate key, so it stays 0 when the file does not report one.
     */
    public float frameRate = 0;
    public int rotation = 0;
    public long duration = 0;//单位毫秒

    public MediaInfo(String videoPath) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            // If this throws, parsing is skipped and the exception leaves the constructor, but the
            // finally block still releases the retriever.
            mediaMetadataRetriever.setDataSource(videoPath);
            updateMovieInfo(mediaMetadataRetriever);
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only fields whose key parses are overwritten, so calling this again with another retriever
     * keeps earlier values for keys that are absent there.
     */
    public void updateMovieInfo(MediaMetadataRetriever retriever) {
        String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        if (!TextUtils.isEmpty(width)) {
            try {
                videoWidth = Integer.parseInt(width);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        if (!TextUtils.isEmpty(height)) {
            try {
                videoHeight = Integer.parseInt(height);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // Parsed as a whole number, so a value of "90" gives rotation 90.
        String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        if (!TextUtils.isEmpty(rotation)) {
            try {
                this.rotation = Integer.parseInt(rotation);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        String bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
        if (!TextUtils.isEmpty(bitrate)) {
            try {
                this.bitrate = Integer.parseInt(bitrate);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // Parsed as a float, so "29.97" gives 29.97 while unparsable text only prints a stack
        // trace.
        String fps = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
        if (!TextUtils.isEmpty(fps)) {
            try {
                this.frameRate = Float.parseFloat(fps);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        if (!TextUtils.isEmpty(duration)) {
            try {
                this.duration = Long.parseLong(duration);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public String toString() {
        // %f prints six decimals, so a frame rate of 30 appears as 30.000000.
        return String.format("videoWidth(%d) videoHeight(%d) bitrate(%d), frameRate(%f), rotation(%d) duration(%d)",
        videoWidth, videoHeight, bitrate, frameRate, rotation, duration);
    }
}
