/*
 * Builds a shader effect whose uniforms come from three sources: built-ins such as resolution,
 * time and strength, static values that are parsed from annotated uniform lines or added in code,
 * and velocity attributes driven by audio hits. applyVelocity records the velocity and start
 * timestamp of a hit and enables the effect. Each draw turns elapsed time into an eased progress
 * and stores the mapped value on every attribute. onInit resolves uniform locations by name, and
 * onPreDraw uploads all values and lazily loads an optional second-input bitmap.
 */
package android.glmediakit.glimage.effect;

import android.content.Context;
import android.glmediakit.glimage.GLTwoInputFrame;
import android.glmediakit.glimage.GlUtil;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.groovo.videoeditor.utils.Log;
import android.opengl.GLES20;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class GLEffectBase extends GLTwoInputFrame implements BMGroovoFilterSetFilter {

    private final static String TAG = GLEffectBase.class.getSimpleName();

    /**
     * Precision qualifiers; when the second token of a uniform declaration is one of these, the
     * type and the name each shift one token to the right.
     */
    private static final Set<String> PRE_TYPE = new HashSet<String>(Arrays.asList(
        new String[]{"highp", "mediump", "lowp"}
    ));

    /**
     * Uniform names fed by the built-in setters in onPreDraw, so annotated lines using them are
     * not turned into static attributes.
     */
    private static final Set<String> REVERSE_KEYWORD = new HashSet<String>(Arrays.asList(
        new String[]{"inputImageTexture", "enabled", "progress", "strength", "amplitude", "resolution", "time"}
    ));

    /**
     * Easing curves that reshape progress in 0..1 before a linear blend between a begin value and
     * an end value; draw calls them with 0 and 1 to get an eased progress.
     */
    public enum BMAnimationInterpolation {
        Linear,
        QuadraticIn, QuadraticOut, QuadraticInOut,
        CubicIn, CubicOut, CubicInOut,
        ExponentialIn, ExponentialOut, ExponentialInOut,
        SinusoidalIn, SinusoidalOut, SinusoidalInOut,
        ;

        /**
         * Each branch reshapes progress and then blends linearly; QuadraticOut at 0.5 gives 2*0.5
         * - 0.25 = 0.75. InOut variants split at the midpoint: QuadraticInOut at 0.25 squares 0.5
         * to 0.25 of the way from begin to middle, which is 0.125 for begin 0 and end 1. Linear
         * falls through to the plain blend.
         */
        public float getInterpolation(float progress, float beginValue, float endValue) {
            if (this == QuadraticIn) {
                return linearInterpolation(progress * progress, beginValue, endValue);
            } else if (this == QuadraticOut) {
                return linearInterpolation(2 * progress - progress * progress, beginValue, endValue);
            } else if (this == QuadraticInOut) {
                float middleValue = (beginValue + endValue) / 2;

                if ((progress * 2) <= 1.f) {
                    return linearInterpolation((progress * 2) * (progress * 2), beginValue, middleValue);
                } else {
                    float newProgress = (progress * 2) - 1.f;
                    return linearInterpolation(2 * newProgress - newProgress * newProgress, middleValue, endValue);
                }
            } else if (this == CubicIn) {
                return linearInterpolation(progress * progress * progress, beginValue, endValue);
            } else if (this == CubicOut) {
                progress -= 1.f;
                return linearInterpolation(progress * progress * progress + 1.f, beginValue, endValue);
            } else if (this == CubicInOut) {
                float middleValue = (beginValue + endValue) / 2;

                if ((progress * 2) <= 1.f) {
                    return linearInterpolation((progress * 2) * (progress * 2) * (progress * 2), beginValue, middleValue);
                } else {
                    float newProgress = (progress * 2) - 2.f;
                    return linearInterpolation(newProgress * newProgress * newProgress + 1.f, middleValue, endValue);
                }
            } else if (this == ExponentialIn) {
                return linearInterpolation(Math.pow(2, 10 * (progress - 1)), beginValue, endValue);
            } else if (this == ExponentialOut) {
                return linearInterpolation(-Math.pow(2, -10 * progress) + 1, beginValue, endValue);
            } else if (this == ExponentialInOut) {
                float middleValue = (beginValue + endValue) / 2;
                // Doubling progress picks the half: below 1 it eases in from begin to the
                // midpoint, and from 1 up it eases out from the midpoint to end.
                progress *= 2.f;

                if (progress < 1.f) {
                    return linearInterpolation(Math.pow(2, 10 * (progress - 1)), beginValue, middleValue);
                } else {
                    return linearInterpolation(-Math.pow(2, -10 * (progress - 1)) + 1, middleValue, endValue);
                }
            } else if (this == SinusoidalIn) {
                return linearInterpolation(-Math.cos(progress * Math.PI / 2) + 1, beginValue, endValue);
            } else if (this == SinusoidalOut) {
                return linearInterpolation(Math.sin(progress * Math.PI / 2), beginValue, endValue);
            } else if (this == SinusoidalInOut) {
                return linearInterpolation(-0.5 * (Math.cos(progress * Math.PI) - 1), beginValue, endValue);
            }
            return linearInterpolation(progress, beginValue, endValue);
        }

        /**
         * Plain blend: progress 0 gives beginValue and 1 gives endValue; nothing clamps, so values
         * outside 0..1 extrapolate.
         */
        private float linearInterpolation(double progress, double beginValue, double endValue) {
            return (float)(beginValue * (1.0 - progress) + (progress * endValue));
        }
    }

    /**
     * Per-uniform state for an audio-driven value: the range velocity maps into, how a hit affects
     * it (toggle, progressive or immediate), and the last computed value that onPreDraw uploads.
     * loc is filled in onInit.
     */
    public class VelocityAttribute {

        final String attributeName;
        final float min;
        final float max;
        final float defaultValue;
        final boolean isToggle;
        final boolean isProgressive;
        final BMAnimationInterpolation interpolationType;
        final boolean isFixedVelocity;
        int loc;

        private float mTargetVelocity;
        private float mLastValue;

        @Override
        public String toString() {
            return String.format("VelocityAttribute - attributeName:%s, min(%.3f) max(%.3f) defaultValue(%.3f) isToggle(%b)",
                                    attributeName, min, max, defaultValue, isToggle)
                    + String.format(" isProgressive(%b) interpolationType(%s) isFixedVelocity(%b)",
                                    isProgressive, interpolationType.toString(), isFixedVelocity);
        }

        public VelocityAttribute(String name, float min, float max, float defaultValue, boolean isToggle, boolean isProgressive, BMAnimationInterpolation interpolationType, boolean isFixedVelocity) {
            this.attributeName = name;
            this.min = min;
            this.max = max;
            this.defaultValue = defaultValue;
            this.isToggle = isToggle;
            this.isProgressive = isProgressive;
            // A null curve becomes Linear, so draw can call getInterpolation without a null check.
            this.interpolationType = (interpolationType == null) ? BMAnimationInterpolation.Linear : interpolationType;
            this.isFixedVelocity = isFixedVelocity;

            this.mLastValue = defaultValue;
            // The target stays at full scale until the first hit replaces it.
            this.mTargetVelocity = 1.0f;
        }

        public void reset() {
            mLastValue = defaultValue;
        }

        /**
         * Maps a 0..1 velocity onto min..max, then while progress is below 1 scales the distance
         * above min by progress. With min 0.2 and max 1.0, velocity 0.5 maps to 0.6, and at
         * progress 0.5 that becomes 0.4.
         */
        public float convertVelocity(float velocity, float progress) {
            velocity = velocity * (max - min) + min;
            if (progress < 1.0f) {   // animation
                velocity = (velocity - min) * progress + min;
            }
            return velocity;
        }

        public void setTargetVelocity(float velocity) {
            mTargetVelocity = velocity;
        }

        public float getTargetVelocity() {
            return mTargetVelocity;
        }

        public void setLastValue(float value) {
            mLastValue = value;
        }

        public float getLastValue() {
            return mLastValue;
        }

        public BMAnimationInterpolation getInterpolationType() {
            return interpolationType;
        }
    }

    /**
     * Holds a fixed uniform value that onPreDraw uploads on every frame according to its boxed
     * type; loc is filled in onInit.
     */
    public class StaticAttribute<T> {

        T value;
        String attributeName;
        int loc;

        @Override
        public String toString() {
            return String.format("StaticAttribute - attributeName:%s, value:%s, valueType:%s", attributeName, value.toString(), value.getClass().getSimpleName());
        }

        public StaticAttribute(String name, T value) {
            this.attributeName = name;
            this.value = value;
        }
    }

    /**
     * Keyed by uniform name, so adding an attribute under an existing name replaces the earlier
     * one.
     */
    private HashMap<String, StaticAttribute> mStaticAttributeMap = new HashMap<>();
    private HashMap<String, VelocityAttribute> mVelocityAttributeMap = new HashMap<>();

    /**
     * Uniform locations set in onInit; a negative value means the shader lacks that uniform, and
     * onPreDraw skips it.
     */
    protected int mUniformEnabled;
    protected int mUniformResolution;
    protected int mUniformProgress;
    protected int mUniformUseFFT;

    protected int mUniformStrength;

    protected int mUniformTime;

    protected float[] mResolution;
    protected float mStrength;

    /**
     * Effect length in seconds, compared with elapsed timestamp milliseconds divided by 1000; at
     * zero or below, draw neither animates nor ends a hit.
     */
    protected float mDuration;
    protected boolean mReverse;
    protected boolean mAlways;
    protected boolean mAllowDuplicated;

    protected float mVelocity;

    private int mBitmapTexture;
    private int mImageResId;
    private int mMinFilter;
    private int mMagFilter;
    private int mWrap;
    /**
     * Timestamp of the last accepted hit, or -1 when no animation is running.
     */
    private long mStartTimestamp;

    protected Context mContext;

    public GLEffectBase(Context context, String fragmentShader) {
        super(fragmentShader);

        parseStaticValue(fragmentShader);
        mResolution = new float[2];
        mStrength = 1.0f;
        mDuration = 0.0f;
        mReverse = false;
        mAlways = false;
        mAllowDuplicated = true;
        mVelocity = 0;
        mStartTimestamp = -1;

        mContext = context;

        mBitmapTexture = 0;
        mImageResId = 0;
        // New effects start disabled until applyVelocity or an explicit setEnabled turns them on.
        setEnabled(false);
    }

    public GLEffectBase(Context context, int resourceId) {
        this(context, GlUtil.readTextFileFromRawResource(context, resourceId));
    }

    public GLEffectBase(Context context, String filename, String path) {
        this(context, GlUtil.readFileFromInputStream(context, filename + ".fsh", path));
    }

    // Reads "uniform <type> <name>; ## a, b, value" declarations before main() as static attributes
    private void parseStaticValue(String fragmentShader) {
        String[] lines = fragmentShader.split("\n");
        for (String line : lines) {
            // Only declarations above main() are scanned.
            if (line.contains("main()")) {
                break;
            }

            if (line.contains("uniform") && line.contains("##")) {
                String[] param = getParams(line);

                if (param != null) {
                    // For "uniform highp float amount; ## 0.0, 1.0, 0.5", the text before ';'
                    // splits into uniform, highp, float and amount, so the type is float, the key
                    // is amount and the value is 0.5. These indices hold only for single-space
                    // separators with no leading indentation.
                    String[] element = line.split(";");
                    element = element[0].split(" ");

                    final int value_i = PRE_TYPE.contains(element[1]) ? 2 : 1;
                    String type = element[value_i];
                    String key = element[value_i + 1];
                    String value = param[2];

                    if (REVERSE_KEYWORD.contains(key)) {
                        Log.d(TAG, "not handle: " + key);
                    } else {
                        if (type.equals("bool")) {
                            Boolean.getBoolean(value);
                        }
                        if (type.equals("int")) {
                            Integer.getInteger(value);
                        }

                        // Only float uniforms become static attributes; other types are logged and
                        // skipped.
                        if (type.equals("float")) {
                            float v = Float.valueOf(value);
                            addStaticAttribute(key, v);
                        } else {
                            Log.w(TAG, "type: " + type + " not handle!!!!");
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the three comma-separated values after '##' with spaces removed, or null when the
     * marker is missing or there are not exactly three values; the caller uses only the third.
     */
    private String[] getParams(String line) {
        String[] temp = line.split("##");
        if (temp.length < 2) {
            return null;
        }

        String params = temp[1];
        params = params.replace(" ", "");
        String[] param = params.split(",");
        if (param.length != 3) {
            return null;
        }

        return param;
    }

    /**
     * Resets per-run state: the bitmap texture id is zeroed so that onPreDraw builds it again, any
     * running animation is cancelled, and velocity attributes return to their defaults.
     */
    @Override
    public void init() {
        super.init();

        mBitmapTexture = 0;
        mStartTimestamp = -1;

        if (!mAlways) {
            setEnabled(false);
        }

        for (VelocityAttribute attribute : mVelocityAttributeMap.values()) {
            attribute.reset();
        }
    }

    @Override
    public void destroy() {
        deleteBitmapTexture();
        super.destroy();
    }

    @Override
    public void setSecondInputResource(int resourceId) {
        setSecondInputResource(resourceId,
                               GLES20.GL_LINEAR,
                               GLES20.GL_LINEAR,
                               GLES20.GL_CLAMP_TO_EDGE);
    }

    /**
     * Stores the resource and sampling settings. Any existing texture is deleted through a
     * runnable queued with addGLRunnable, and onPreDraw then builds a new texture from the stored
     * values.
     */
    @Override
    public void setSecondInputResource(int resourceId, int minFilter, int magFilter, int wrap) {
        mImageResId = resourceId;
        mMinFilter = minFilter;
        mMagFilter = magFilter;
        mWrap = wrap;

        if (mBitmapTexture != 0) {
            addGLRunnable(new Runnable() {
                @Override
                public void run() {
                    deleteBitmapTexture();
                }
            });
        }
    }

    private void deleteBitmapTexture() {
        if (mBitmapTexture != 0) {
            GlUtil.deleteTexture(mBitmapTexture);
            mBitmapTexture = 0;
        }
    }

    @Override
    public void setDuration(float duration) {
        mDuration = duration;
    }

    @Override
    public void setReverse(boolean reverse) {
        mReverse = reverse;
    }

    @Override
    public void setAlways(boolean always) {
        mAlways = always;
    }

    @Override
    public void allowDuplicated(boolean duplicated) {
        mAllowDuplicated = duplicated;
    }

    /**
     * A hit is accepted when the effect is always-on, currently idle, or allows overlapping hits;
     * otherwise a hit that arrives while the previous one runs is ignored. Toggles flip between 0
     * and 1, progressive attributes only record a target that draw animates toward, and the rest
     * jump straight to the mapped value.
     */
    @Override
    public synchronized void applyVelocity(float velocity) {
        if (mAlways || !isEnabled() || mAllowDuplicated) {
            mVelocity = velocity;
            mStartTimestamp = getTimestamp();

            for (VelocityAttribute attribute : mVelocityAttributeMap.values()) {
                if (attribute.isToggle) {
                    if (attribute.getLastValue() != 0.0f) {
                        attribute.setLastValue(0.0f);
                    } else {
                        attribute.setLastValue(1.0f);
                    }
                } else if (attribute.isProgressive) {
                    // Fixed-velocity attributes ignore the strength of the hit and always animate
                    // to the top of their range.
                    if (attribute.isFixedVelocity) {
                        attribute.setTargetVelocity(1.0f);
                    } else {
                        attribute.setTargetVelocity(velocity);
                    }
                } else {
                    attribute.setTargetVelocity(velocity);
                    float lastValue = attribute.convertVelocity(velocity, 1.0f);
                    attribute.setLastValue(lastValue);
                }
            }

            setEnabled(true);
        }
    }

    @Override
    public void addStaticAttribute(String attributeName, Object value) {
        StaticAttribute attribute = new StaticAttribute(attributeName, value);
        mStaticAttributeMap.put(attributeName, attribute);
    }

    @Override
    public void addVelocityAttribute(String attributeName, float min, float max, float defaultValue) {
        addVelocityAttribute(attributeName, min, max, defaultValue, false);
    }

    @Override
    public void addVelocityAttribute(String attributeName, float min, float max, float defaultValue, boolean isToggle) {
        addVelocityAttribute(attributeName, min, max, defaultValue, isToggle, false, BMAnimationInterpolation.Linear, false);
    }

    @Override
    public void addVelocityAttribute(String attributeName, float min, float max, float defaultValue, boolean isToggle, boolean isProgressive, BMAnimationInterpolation interpolationType, boolean isFixedVelocity) {
        VelocityAttribute attribute = new VelocityAttribute(attributeName, min, max, defaultValue, isToggle, isProgressive, interpolationType, isFixedVelocity);

        mVelocityAttributeMap.put(attributeName, attribute);
    }

    @Override
    public synchronized void draw() {
        long timestamp = getTimestamp();

        // Animation runs only after a hit and with a positive duration. Timestamps are in
        // milliseconds: a hit at 1000 and a frame at 1250 give 0.25 s, which with a 0.5 s duration
        // is progress 0.5.
        if ((mStartTimestamp >= 0) && (mDuration > 0.0f)) {
            float diffTimestamp = (timestamp - mStartTimestamp) / 1000.0f;

            if (diffTimestamp > mDuration) {
                mStartTimestamp = -1;
                // Always-on effects stay enabled after the animation ends.
                if (!mAlways) {
                    setEnabled(false);
                }

                // With reverse set, attributes snap back to their defaults at the end; otherwise
                // they keep their final values.
                if (mReverse) {
                    for (VelocityAttribute attribute : mVelocityAttributeMap.values()) {
                        attribute.reset();
                    }
                }
            } else {
                float progress = diffTimestamp / mDuration;

                for (VelocityAttribute attribute : mVelocityAttributeMap.values()) {
                    // Toggles already flipped in applyVelocity and do not animate.
                    if (attribute.isToggle) {
                        continue;
                    }
                    float velocity = attribute.getTargetVelocity();
                    // The eased progress p scales the target through convertVelocity, so a Linear
                    // attribute with target 1 at p 0.5 sits at the midpoint of its range.
                    float p = attribute.getInterpolationType().getInterpolation(progress, 0, 1);
                    velocity = attribute.convertVelocity(velocity, p);

                    attribute.setLastValue(velocity);
                }
            }
        }

        super.draw();
    }

    @Override
    protected void onInit() {
        super.onInit();

        mUniformResolution = getUniformLocation("resolution");

        mUniformTime = getUniformLocation("time");

        mUniformStrength = getUniformLocation("strength");

        mUniformEnabled = getUniformLocation("enabled");
        mUniformProgress = getUniformLocation("progress");
        mUniformUseFFT = getUniformLocation("useFFT");

        // Attribute locations are resolved by name here, and onPreDraw uploads to these stored
        // locations.
        for (GLEffectBase.StaticAttribute attribute : mStaticAttributeMap.values()) {
            attribute.loc = getUniformLocation(attribute.attributeName);
        }
        for (VelocityAttribute attribute : mVelocityAttributeMap.values()) {
            attribute.loc = getUniformLocation(attribute.attributeName);
        }
    }

    @Override
    protected void onPreDraw() {
        // The bitmap is decoded into a texture the first time it is needed and recycled right
        // after the texture is created; later frames reuse the texture id.
        if (needSecondInput()) {
            if ((mBitmapTexture == 0) && (mImageResId > 0)) {
                Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), mImageResId);
                mBitmapTexture = GlUtil.createBitmapTexture(bitmap, mMinFilter, mMagFilter, mWrap);
                bitmap.recycle();
            }

            if (mBitmapTexture != 0) {
                setInputTexture(mBitmapTexture, 1);
            }
        }

        if (mUniformEnabled >= 0) {
            setBoolean(mUniformEnabled, true);
        }

        if (mUniformProgress >= 0) {
            float progress = 0.0f;
            setFloat(mUniformProgress, progress);
        }

        // Resolution is the input size in pixels and is refreshed on every frame, so size changes
        // are picked up.
        if (mUniformResolution >= 0) {
            mResolution[0] = getInputWidth();
            mResolution[1] = getInputHeight();
            setFloatVec2(mUniformResolution, mResolution);
        }

        if (mUniformUseFFT >= 0) {
            boolean userFFT = false;

            setBoolean(mUniformUseFFT, userFFT);
        }

        if (mUniformTime >= 0) {
            // Converts the frame timestamp from milliseconds to seconds.
            float timestamp = getTimestamp();
            float time = timestamp / 1000;
            setFloat(mUniformTime, time);
        }

        if (mUniformStrength >= 0) {
            setFloat(mUniformStrength, mStrength);
        }

        // Static values are dispatched on their boxed type, with Double narrowed to float; any
        // other type is logged and not uploaded.
        for (StaticAttribute attribute : mStaticAttributeMap.values()) {
            if (attribute.value instanceof Integer) {
                int value = (Integer) attribute.value;
                setInteger(attribute.loc, value);
            } else if (attribute.value instanceof Float) {
                float value = (Float) attribute.value;
                setFloat(attribute.loc, value);
            } else if (attribute.value instanceof Double) {
                float value = ((Double)attribute.value).floatValue();
                setFloat(attribute.loc, value);
            } else if (attribute.value instanceof Boolean) {
                boolean value = (Boolean) attribute.value;
                setBoolean(attribute.loc, value);
            } else {
                Log.e(TAG, "no matcing static attribute: " + attribute.attributeName);
            }
        }

        // Each velocity attribute uploads its last value: the default until a hit, then whatever
        // draw or applyVelocity stored most recently.
        for (VelocityAttribute attribute : mVelocityAttributeMap.values()) {
            setFloat(attribute.loc, attribute.getLastValue());
        }

        super.onPreDraw();
    }
}
