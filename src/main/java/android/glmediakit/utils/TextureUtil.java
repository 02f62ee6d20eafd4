package android.glmediakit.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The full-screen quad every frame draws: its vertex positions and its texture coordinates, plain
 * or flipped. The buffers are shared and never written after they are built.
 */
public class TextureUtil {
    public static final int COORDS_PER_VERTEX = 2;

    /**
     * Triangle strip: bottom-left, bottom-right, top-left, top-right.
     */
    private static final float[] CUBE = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    private static final float[] TEXTURE_NO_ROTATION = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    private static FloatBuffer sCubeBuffer;
    private static FloatBuffer[] sTextureBuffers;

    private TextureUtil() {
    }

    /**
     * Builds the shared buffers. The getters build them on first use too, so calling this early
     * only moves the work to start-up.
     */
    public static synchronized void initialize() {
        if (sCubeBuffer != null) {
            return;
        }
        sCubeBuffer = createBuffer(CUBE);
        sTextureBuffers = new FloatBuffer[4];
        for (int i = 0; i < 4; i++) {
            boolean flipHorizontal = (i & 1) != 0;
            boolean flipVertical = (i & 2) != 0;
            sTextureBuffers[i] = createBuffer(flip(TEXTURE_NO_ROTATION, flipHorizontal, flipVertical));
        }
    }

    public static FloatBuffer getVertexBuffer() {
        initialize();
        return sCubeBuffer;
    }

    public static FloatBuffer getTextureBuffer(boolean flipHorizontal, boolean flipVertical) {
        initialize();
        return sTextureBuffers[(flipHorizontal ? 1 : 0) | (flipVertical ? 2 : 0)];
    }

    private static float[] flip(float[] coords, boolean flipHorizontal, boolean flipVertical) {
        float[] result = coords.clone();
        for (int i = 0; i < result.length; i += COORDS_PER_VERTEX) {
            if (flipHorizontal) {
                result[i] = 1.0f - result[i];
            }
            if (flipVertical) {
                result[i + 1] = 1.0f - result[i + 1];
            }
        }
        return result;
    }

    private static FloatBuffer createBuffer(float[] coords) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(coords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        buffer.put(coords).position(0);
        return buffer;
    }
}
