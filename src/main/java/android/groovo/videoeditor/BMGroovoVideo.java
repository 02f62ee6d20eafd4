/*
 * Holds serializable fields for a video entry: color, featured flag, size, an expires value and
 * its track.
 */
package android.groovo.videoeditor;

import java.io.Serializable;

public class BMGroovoVideo implements Serializable
{
    private static final String TAG = "BMGroovoVideo";

    String color;

    boolean featured;
    public float width;
    public float height;
    public int expires;
    public BMTrack track;

    public BMGroovoVideo() {
    }
}
