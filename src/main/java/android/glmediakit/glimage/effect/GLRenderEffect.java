/*
 * Renderer that installs one BMGroovoFilterSet at a time: setEffect clears the current filters and
 * adds the new set as a frame, giving it whatever audio data was stored before.
 */
package android.glmediakit.glimage.effect;

import android.content.Context;
import android.glmediakit.glimage.GLFrameBase;
import android.glmediakit.glimage.GLRenderBase;
import android.groovo.videoeditor.BMAudioData;

public class GLRenderEffect extends GLRenderBase<GLFrameBase> {
    private final static String TAG = "GLRendererEffect";

    private Context mContext;
    private BMAudioData mAudioData;


    public GLRenderEffect(Context context) {
        super();

        mContext = context;
    }

    /**
     * Only stored here; it reaches an effect when setEffect runs, so set it first.
     */
    public void setAudioData(BMAudioData audioData) {
        mAudioData = audioData;
    }

    /**
     * Holding mQueue makes the reset and the add a single step; passing null only clears.
     */
    public synchronized void setEffect(BMGroovoFilterSet effect) {
        synchronized (mQueue) {
            resetFilters();

            if (effect != null) {
                effect.setAudioData(mAudioData);
                addFrame(effect);
            }
        }
    }
}
