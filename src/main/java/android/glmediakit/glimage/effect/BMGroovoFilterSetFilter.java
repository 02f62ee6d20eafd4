/*
 * Declares the operations BMGroovoFilterSet needs to configure a beat-triggered effect and fire it
 * on audio events, with GLEffectBase as the implementation.
 */
package android.glmediakit.glimage.effect;

public interface BMGroovoFilterSetFilter {
    public void addStaticAttribute(String attributeName, Object value);
    public void addVelocityAttribute(String attributeName, float min, float max, float defaultValue);
    public void addVelocityAttribute(String attributeName, float min, float max, float defaultValue, boolean isToggle);
    public void addVelocityAttribute(String attributeName, float min, float max, float defaultValue, boolean isToggle, boolean isProgressive, GLEffectBase.BMAnimationInterpolation interpolationType, boolean isFixedVelocity);

    public void setSecondInputResource(int resId);
    public void setSecondInputResource(int resId, int minFilter, int magFilter, int wrap);

    public void setDuration(float duration);
    public void setReverse(boolean reverse);
    public void setAlways(boolean always);
    public void allowDuplicated(boolean duplicated);

    /**
     * Called by BMGroovoFilterSet when the audio event at the current time matches this filter;
     * GLEffectBase starts its animation from the current timestamp.
     */
    public void applyVelocity(float velocity);
}
