/*
 * Decides the output size and the video and audio encoder formats, each built from its input
 * format.
 */
package android.groovo.videoeditor.format;

import android.media.MediaFormat;

public interface MediaFormatStrategy {

    int getOutputWidth();
    int getOutputHeight();
    MediaFormat createVideoOutputFormat(final MediaFormat inputFormat);

    MediaFormat createAudioOutputFormat(final MediaFormat inputFormat);
}
