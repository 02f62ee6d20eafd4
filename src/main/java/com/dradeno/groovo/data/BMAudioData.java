/*
 * Extends the video editor's audio data with a reference to the chosen track.
 */
package com.dradeno.groovo.data;

public class BMAudioData extends android.groovo.videoeditor.BMAudioData {
    public BMTrack bmTrack;
}
