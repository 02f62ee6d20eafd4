/*
 * Checks that a sticker's normalised centre and scale become a model-view-projection matrix in
 * clip space. The sticker is built from a file path, so a PNG asset is first copied into the cache
 * folder and used as a one-frame sticker.
 */
package android.glmediakit.glimage.sticker;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class GLOverlayStickerApngTest {

    @Test
    public void stickerCentreMapsToClipSpaceWithYDown() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the watermark, a plain PNG, stands in for a one-frame sticker
        File file = new File(context.getCacheDir(), "sticker.png");
        try (InputStream in = context.getAssets().open("watermark.png");
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            int read;
            // read returns -1 once the asset is used up, which ends the copy loop.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        BMSticker sticker = new BMSticker(file.getPath());
        sticker.setCenter(0.25f, 0.25f);
        sticker.setScale(0.5f);

        GLOverlayStickerApng overlay = new GLOverlayStickerApng(context, sticker, 1f);
        overlay.setInputSize(720, 1280);
        overlay.draw();

        float[] mvp = overlay.getTransformMatrix();
        // upper-left quarter of a 720x1280 frame
        assertEquals(-0.5f, mvp[12] / mvp[15], 1e-4f);
        assertEquals(0.5f, mvp[13] / mvp[15], 1e-4f);
        // A scale of 0.5 shows up directly as the x scale in the matrix.
        assertEquals(0.5f, mvp[0], 1e-4f);
    }
}
