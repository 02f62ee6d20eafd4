/*
 * Fixes the base strategy's output size at 720 wide by 1280 high, with the shorter side as width.
 */
package android.groovo.videoeditor.format;

class Android720pFormatStrategy extends AndroidFormatStrategy {
    private static final String TAG = "720pFormatStrategy";

    public static final int LONGER_LENGTH = 1280;
    public static final int SHORTER_LENGTH = 720;

    public Android720pFormatStrategy() {
        super(SHORTER_LENGTH, LONGER_LENGTH);
    }
}
