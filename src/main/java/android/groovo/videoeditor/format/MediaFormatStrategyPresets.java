/*
 * Static factories for AndroidFormatStrategy: a 720x1280 portrait preset, a 1280x1280 square
 * preset, and one that takes any size. That size is checked only when a video format is created.
 */
package android.groovo.videoeditor.format;

public class MediaFormatStrategyPresets {

    public static final int LONGER_LENGTH = 1280;
    public static final int SHORTER_LENGTH = 720;

    /**
     * The private constructor keeps this class a holder of static factories.
     */
    private MediaFormatStrategyPresets() {
    }

    public static MediaFormatStrategy createAndroid720pStrategy() {
        return new AndroidFormatStrategy(SHORTER_LENGTH, LONGER_LENGTH);
    }

    public static MediaFormatStrategy createInstaStrategy() {
        return new AndroidFormatStrategy(1280, 1280);
    }

    public static MediaFormatStrategy createAndroidStrategy(int outputWidth, int outputHeight) {
        return new AndroidFormatStrategy(outputWidth, outputHeight);
    }
}
