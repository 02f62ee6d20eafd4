package android.glmediakit.glimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.groovo.videoeditor.utils.Log;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

/**
 * Static OpenGL ES helpers: error checks, texture creation and deletion, pixel read-back and the
 * shader text loaders. Every GL call must run on the thread whose context is current.
 */
public class GlUtil {
    private static final String TAG = "GlUtil";

    /**
     * Longer side a bitmap may have before it is scaled down for upload.
     */
    private static final int MAX_BITMAP_SIZE = 2048;

    private GlUtil() {
    }

    /**
     * Logs the pending GL error, if any, with the given label.
     */
    public static void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError 0x" + Integer.toHexString(error));
        }
    }

    /**
     * GL reports a uniform or attribute the program does not have as -1.
     */
    public static void checkLocation(int location, String label) {
        if (location < 0) {
            Log.e(TAG, "Unable to locate '" + label + "' in program");
        }
    }

    /**
     * Creates a 2D texture of the given size and format, filled from data or left undefined when
     * data is null (as a frame buffer attachment).
     */
    public static int createImageTexture(ByteBuffer data, int width, int height, int format) {
        int[] textureHandles = new int[1];
        GLES20.glGenTextures(1, textureHandles, 0);
        int textureHandle = textureHandles[0];
        checkGlError("glGenTextures");

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle);
        setTextureParameters(GLES20.GL_TEXTURE_2D, GLES20.GL_LINEAR, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format,
                GLES20.GL_UNSIGNED_BYTE, data);
        checkGlError("glTexImage2D");
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return textureHandle;
    }

    /**
     * Reads the RGBA pixels of a frame buffer, bottom row first. Each int holds one pixel's bytes
     * in memory order R, G, B, A.
     */
    public static int[] readPixels(int frameBuffer, int width, int height) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        checkGlError("glReadPixels");
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        IntBuffer intBuffer = buffer.asIntBuffer();
        int[] pixels = new int[width * height];
        intBuffer.get(pixels);
        return pixels;
    }

    public static int createBitmapTexture(Bitmap bitmap) {
        return createBitmapTexture(bitmap, GLES20.GL_LINEAR, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE);
    }

    /**
     * Uploads the bitmap to a new 2D texture. A mipmap minifying filter also builds the mipmaps.
     */
    public static int createBitmapTexture(Bitmap bitmap, int minFilter, int magFilter, int wrap) {
        int[] textureHandles = new int[1];
        GLES20.glGenTextures(1, textureHandles, 0);
        int textureHandle = textureHandles[0];
        checkGlError("glGenTextures");

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle);
        setTextureParameters(GLES20.GL_TEXTURE_2D, minFilter, magFilter, wrap);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        if (minFilter != GLES20.GL_LINEAR && minFilter != GLES20.GL_NEAREST) {
            GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
        }
        checkGlError("createBitmapTexture");
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return textureHandle;
    }

    /**
     * Uploads the bitmap into an existing texture, which is reallocated when the size changes. A
     * texture of NO_TEXTURE creates a new one. Returns the texture holding the bitmap.
     */
    public static int createBitmapTexture(Bitmap bitmap, int texture) {
        if (texture == GLFrameBase.NO_TEXTURE) {
            return createBitmapTexture(bitmap);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        checkGlError("createBitmapTexture, texture: " + texture);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return texture;
    }

    public static void deleteTexture(int texture) {
        int[] textures = new int[]{texture};
        GLES20.glDeleteTextures(1, textures, 0);
        checkGlError("glDeleteTextures");
    }

    /**
     * Scales the bitmap down so its longer side is at most MAX_BITMAP_SIZE, keeping the aspect
     * ratio. A null bitmap, or one small enough, is returned as it is. With recycle, the original is
     * recycled once a scaled copy has been made.
     */
    public static Bitmap resizeBitmapIfNeeded(Bitmap bitmap, boolean recycle) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int longer = Math.max(width, height);
        if (longer <= MAX_BITMAP_SIZE) {
            return bitmap;
        }
        float scale = (float) MAX_BITMAP_SIZE / longer;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
        if (recycle && scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * Clears the bound frame buffer to opaque black.
     */
    public static void clearBlack() {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    /**
     * Creates a texture for GL_TEXTURE_EXTERNAL_OES, the target a SurfaceTexture fills.
     */
    public static int genTextureOem() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        checkGlError("glGenTextures");

        int textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        setTextureParameters(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_LINEAR, GLES20.GL_LINEAR,
                GLES20.GL_CLAMP_TO_EDGE);
        checkGlError("genTextureOem");
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        return textureId;
    }

    public static String readTextFileFromRawResource(Context context, int resourceId) {
        try {
            return readText(context.getResources().openRawResource(resourceId));
        } catch (IOException e) {
            throw new RuntimeException("can't read raw resource: " + resourceId, e);
        }
    }

    /**
     * Reads the asset dir/file as text, for example "raw/overlay.fsh". Lines keep their "\n".
     */
    public static String readFileFromInputStream(Context context, String file, String dir) {
        String path = dir + "/" + file;
        try {
            return readText(context.getAssets().open(path));
        } catch (IOException e) {
            throw new RuntimeException("can't read asset: " + path, e);
        }
    }

    private static String readText(InputStream inputStream) throws IOException {
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append('\n');
            }
        } finally {
            reader.close();
        }
        return builder.toString();
    }

    private static void setTextureParameters(int target, int minFilter, int magFilter, int wrap) {
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, magFilter);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, wrap);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, wrap);
    }
}
