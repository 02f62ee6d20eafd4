/*
 * Chains child frames so that each enabled child draws from the output texture of the enabled
 * child before it. The group renders nothing itself: its draw override replaces the base draw, so
 * it binds no output buffer of its own. getOutputFrame returns the terminal frame's buffer when
 * one is set. Input size, value, enabled flag, timestamp, init and destroy are forwarded to each
 * child, so drawFrame on the group sizes every child before the chain runs. Initial frames only
 * receive the group's input texture here; this class does not draw them.
 */
package android.glmediakit.glimage;

import java.util.ArrayList;
import java.util.List;

public class GLFrameGroup extends GLFrameBase {

    protected GLFrameBase mTerminalFrame;
    protected List<GLFrameBase> mFrames = new ArrayList<>();
    protected List<GLFrameBase> mInitialFrames = new ArrayList<>();
    private static final String TAG = "GLFrameGroup";

    @Override
    protected void onDraw() {

    }

    public synchronized GLFrameGroup addFrame(GLFrameBase frame) {
        if(frame != null) {
            mFrames.add(frame);
        }
        return this;
    }

    public synchronized GLFrameGroup addFrames(List<GLFrameBase> frames) {
        if(frames != null && !frames.isEmpty()) {
            mFrames.addAll(frames);
        }
        return this;
    }

    public void addInitialFrame(GLFrameBase frame) {
        mInitialFrames.add(frame);
    }

    public void setTerminalFrame(GLFrameBase frame) {
        mTerminalFrame = frame;
    }

    @Override
    public GLFrameBase supportValueRange(boolean value) {
        for (GLFrameBase frame : mFrames) {
            if (frame != null) {
                frame.supportValueRange(value);
            }
        }

        return super.supportValueRange(value);
    }

    @Override
    public boolean isSupportValueRange() {
        for (GLFrameBase frame : mFrames) {
            if (frame != null && frame.isSupportValueRange()) {
                return true;
            }
        }

        return super.isSupportValueRange();
    }

    @Override
    public void setValue(float value) {
        super.setValue(value);

        for (GLFrameBase frame : mFrames) {
            if (frame != null) {
                frame.setValue(value);
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (GLFrameBase frame : mFrames) {
            if (frame != null) {
                frame.setEnabled(enabled);
            }
        }
    }

    @Override
    public boolean isEnabled() {
        // Any enabled child makes the group enabled; only a group with no children falls back to
        // its own flag.
        if (mFrames.size() > 0) {
            for (GLFrameBase frame : mFrames) {
                if (frame.isEnabled()) {
                    return true;
                }
            }
            return false;
        }
        return super.isEnabled();
    }

    @Override
    public synchronized void setTimestamp(long timestamp) {
        super.setTimestamp(timestamp);

        for (GLFrameBase frame : mFrames) {
            if (frame != null) {
                frame.setTimestamp(timestamp);
            }
        }
    }

    @Override
    public GLFrameBuffer getOutputFrame() {
        if (mTerminalFrame != null) {
            return mTerminalFrame.getOutputFrame();
        }
        return super.getOutputFrame();
    }

    @Override
    public void destroy() {
        for (GLFrameBase frame : mFrames) {
            // Children release their programs and buffers first, then the group releases its own.
            frame.destroy();
        }

        super.destroy();
    }

    @Override
    public void init() {
        for (GLFrameBase frame : mFrames) {
            frame.init();
        }

        super.init();
    }

    @Override
    protected int getOutputWidth() {
        // Zero makes bindOutputFrameBuffer skip allocating a buffer for the group when a terminal
        // frame supplies the output.
        if (mTerminalFrame != null) {
            return 0;
        }

        return super.getOutputWidth();
    }

    @Override
    protected int getOutputHeight() {
        if (mTerminalFrame != null) {
            return 0;
        }

        return super.getOutputHeight();
    }

    @Override
    public void setInputSize(int width, int height) {
        super.setInputSize(width, height);
        for (GLFrameBase frame : mFrames) {
            frame.setInputSize(width, height);
        }
    }

    @Override
    public synchronized void draw() {
        for (GLFrameBase frame : mInitialFrames) {
            frame.setInputTexture(getInputTexture(), 0);
        }

        if (mFrames != null) {
            final int size = mFrames.size();
            // each enabled frame draws from the output of the previous one
            int previousTexture = getInputTexture();
            // Example: with children A (enabled), B (disabled) and C (enabled), A draws from the
            // group's input, B is skipped, and C draws from A's output texture.
            for (int i = 0; i < size; i++) {
                GLFrameBase frame = mFrames.get(i);
                if (frame.isEnabled()) {
                    frame.setInputTexture(previousTexture);
                    frame.draw();
                    // Each child's draw has bound and filled its own output buffer, so this is the
                    // texture it just rendered; a disabled child leaves previousTexture unchanged.
                    previousTexture = frame.getOutputTexture();
                }
            }
        }
    }
}
