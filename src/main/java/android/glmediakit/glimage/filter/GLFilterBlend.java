/*
 * Blends a second image resource over each frame using the shader in raw resource overlay.fsh,
 * with an integer blend type and an opacity. onInit looks up both uniform locations once, and
 * onPreDraw uploads the values before every draw.
 */
package android.glmediakit.glimage.filter;

import android.content.Context;
import android.glmediakit.glimage.GLFrameSecondImage;
import android.glmediakit.glimage.GlUtil;

public class GLFilterBlend extends GLFrameSecondImage {
    private int mTypeLocation, mOpacityLocation;

    private float mOpacity = 1.0f;
    private int mType;

    public GLFilterBlend(Context context, int resId, int mode) {
        super(context, GlUtil.readFileFromInputStream(context, "overlay.fsh", "raw"));
        setImageResource(resId);
        mType = mode;
    }

    @Override
    public void onInit() {
        super.onInit();
        mTypeLocation = getUniformLocation("type");
        mOpacityLocation = getUniformLocation("opacity");
        checkGlError("onInit");
    }

    @Override
    protected synchronized void onPreDraw() {
        super.onPreDraw();
        // A negative location means the shader has no such uniform, so nothing is uploaded for it.
        if (mTypeLocation >= 0) {
            setInteger(mTypeLocation, mType);
        }
        if (mOpacityLocation >= 0) {
            setFloat(mOpacityLocation, mOpacity);
        }
    }
}
