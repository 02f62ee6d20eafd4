/*
 * Scans a MediaExtractor's tracks in index order and picks tracks by the prefix of their MIME
 * type. getFirstVideoAndAudioTrack does the one scan, and getFirstAudioTrack runs it and copies
 * only the audio half into a single-track result. Results can only be made here and start at index
 * -1 with a null format, so callers test the index before using the format.
 */
package android.groovo.videoeditor.utils;

import android.media.MediaExtractor;
import android.media.MediaFormat;

/**
 * Finds tracks by MIME type. A track that is not there has index -1 and a null format.
 */
public class MediaExtractorUtils {

    private MediaExtractorUtils() {
    }

    public static class TrackResult {
        public int mVideoTrackIndex = -1;
        public MediaFormat mVideoTrackFormat;
        public int mAudioTrackIndex = -1;
        public MediaFormat mAudioTrackFormat;

        private TrackResult() {
        }
    }

    public static class SingleTrackResult {
        public int mTrackIndex = -1;
        public MediaFormat mTrackFormat;

        private SingleTrackResult() {
        }
    }

    /**
     * The first video track and the first audio track, either of which may be missing.
     */
    public static TrackResult getFirstVideoAndAudioTrack(MediaExtractor extractor) {
        TrackResult trackResult = new TrackResult();
        int trackCount = extractor.getTrackCount();
        for (int i = 0; i < trackCount; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            // A track with no MIME key matches neither kind and is skipped.
            if (mime == null) {
                continue;
            }
            // The index test keeps the first match of each kind: tracks audio, video, audio give
            // video 1 and audio 0, and the second audio track fails both tests.
            if (trackResult.mVideoTrackIndex < 0 && mime.startsWith("video/")) {
                trackResult.mVideoTrackIndex = i;
                trackResult.mVideoTrackFormat = format;
            } else if (trackResult.mAudioTrackIndex < 0 && mime.startsWith("audio/")) {
                trackResult.mAudioTrackIndex = i;
                trackResult.mAudioTrackFormat = format;
            }
        }
        return trackResult;
    }

    public static SingleTrackResult getFirstAudioTrack(MediaExtractor extractor) {
        SingleTrackResult trackResult = new SingleTrackResult();
        TrackResult tracks = getFirstVideoAndAudioTrack(extractor);
        trackResult.mTrackIndex = tracks.mAudioTrackIndex;
        trackResult.mTrackFormat = tracks.mAudioTrackFormat;
        return trackResult;
    }
}
