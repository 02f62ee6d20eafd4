/*
 * Groups GL frames and fans the BMGroovoFilterSetFilter settings out to its members. Each setter
 * walks mFrames, inherited from GLFrameGroup, and forwards the same arguments to every frame that
 * itself implements BMGroovoFilterSetFilter, skipping the rest without error. Frames must be added
 * before a setter is called, because a setter only reaches the frames present at that moment and
 * keeps nothing to replay on frames added later. The two setSecondInputResource overloads are the
 * only methods not forwarded to members.
 */
package android.glmediakit.glimage.effect;

import android.content.Context;
import android.glmediakit.glimage.GLFrameBase;
import android.glmediakit.glimage.GLFrameGroup;

public class GLEffectGroup extends GLFrameGroup implements BMGroovoFilterSetFilter {
    /**
     * Context handed in at construction and kept for subclasses.
     */
    protected Context mContext;

    public GLEffectGroup(Context context) {
        super();
        mContext = context;
    }

    // BMGroovoFilterSetFilter interface
    public void setSecondInputResource(int resId) {
        // by default, not used
        new UnsupportedOperationException();
    }

    public void setSecondInputResource(int resId, int minFilter, int magFilter, int wrap) {
        // by default, not used
        new UnsupportedOperationException();
    }

    /**
     * An empty group, or one holding no matching frames, is left unchanged.
     */
    public void setDuration(float duration) {
        for (GLFrameBase frame : mFrames) {
            if (frame instanceof BMGroovoFilterSetFilter) {
                ((BMGroovoFilterSetFilter) frame).setDuration(duration);
            }
        }
    }

    /**
     * The same flag goes to every matching frame, so the group cannot mix reversed and
     * non-reversed members through this call.
     */
    public void setReverse(boolean bIsReverse) {
        for (GLFrameBase frame : mFrames) {
            if (frame instanceof BMGroovoFilterSetFilter) {
                ((BMGroovoFilterSetFilter) frame).setReverse(bIsReverse);
            }
        }
    }

    public void setAlways(boolean bIsAlways) {
        for (GLFrameBase frame : mFrames) {
            if (frame instanceof BMGroovoFilterSetFilter) {
                ((BMGroovoFilterSetFilter) frame).setAlways(bIsAlways);
            }
        }
    }

    public void allowDuplicated(boolean bAllow) {
        for (GLFrameBase frame : mFrames) {
            if (frame instanceof BMGroovoFilterSetFilter) {
                ((BMGroovoFilterSetFilter) frame).allowDuplicated(bAllow);
            }
        }
    }

    public void applyVelocity(float fVelocity) {
        for (GLFrameBase frame : mFrames) {
            if (frame instanceof BMGroovoFilterSetFilter) {
                ((BMGroovoFilterSetFilter) frame).applyVelocity(fVelocity);
            }
        }
    }

    /**
     * The same value reference is passed to every matching frame.
     */
    public void addStaticAttribute(String pszAttribute, Object value) {
        for (GLFrameBase frame : mFrames) {
            if (frame instanceof BMGroovoFilterSetFilter) {
                ((BMGroovoFilterSetFilter) frame).addStaticAttribute(pszAttribute, value);
            }
        }
    }

    /**
     * Each overload forwards to the child overload with the same parameters rather than filling in
     * defaults here, so every child applies its own defaults for the omitted arguments.
     */
    public void addVelocityAttribute(String pszAttribute, float min, float max, float defaultValue) {
        for (GLFrameBase frame : mFrames) {
            if (frame instanceof BMGroovoFilterSetFilter) {
                ((BMGroovoFilterSetFilter) frame).addVelocityAttribute(pszAttribute, min, max, defaultValue);
            }
        }
    }

    public void addVelocityAttribute(String pszAttribute, float min, float max, float defaultValue, boolean isToggle) {
        for (GLFrameBase frame : mFrames) {
            if (frame instanceof BMGroovoFilterSetFilter) {
                ((BMGroovoFilterSetFilter) frame).addVelocityAttribute(pszAttribute, min, max, defaultValue, isToggle);
            }
        }
    }

    /**
     * Widest overload: all eight arguments, including the interpolation enum from GLEffectBase,
     * reach the children unchanged.
     */
    public void addVelocityAttribute(String pszAttribute, float min, float max, float defaultValue, boolean isToggle, boolean isProgressive, GLEffectBase.BMAnimationInterpolation interpolation, boolean isFixedVelocity) {
        for (GLFrameBase frame : mFrames) {
            if (frame instanceof BMGroovoFilterSetFilter) {
                ((BMGroovoFilterSetFilter) frame).addVelocityAttribute(pszAttribute, min, max, defaultValue, isToggle, isProgressive, interpolation, isFixedVelocity);
            }
        }
    }
}
