/*
 * Draws the frame's input to the screen framebuffer, either over the whole current viewport or
 * fitted inside a given rectangle while keeping the aspect ratio. getBitmap renders into offscreen
 * frames and reads the result back as a Bitmap.
 */
package android.glmediakit.glimage;

import android.glmediakit.utils.ImageUtil;
import android.graphics.Bitmap;
import android.opengl.GLES20;

public class GLFrameScreen extends GLFrame2D {

    public GLFrameScreen() {
        super();
    }
   
    public synchronized void drawToScreen() {
        bindScreenFrameBuffer();
        drawSelf();
    }
   
    public synchronized void drawToScreen(int x, int y, int width,
			int height) {
		bindScreenFrameBuffer();
		int inpuWidth = getInputWidth();
		int inputHeight = getInputHeight();
		int viewW = width;
		// Fits by width first, in integer math: input 1280x720 in a 1080x1920 view gives 1080x607
		// at y offset 656.
		int viewH = inputHeight * width / inpuWidth;
		int viewX = (width - viewW) / 2;
		int viewY = (height - viewH) / 2;
		// Scaled height exceeds the view, so fit by height instead, leaving equal side margins.
		if (viewY < 0) {
			viewH = height;
			viewW = inpuWidth * viewH / inputHeight;
			viewX = (width - viewW) / 2;
			viewY = (height - viewH) / 2;
		}
		GLES20.glViewport(viewX + x, viewY + y, viewW, viewH);
		drawSelf();
	}

    public Bitmap getBitmap(int rotate) {
        // Renders this frame, then runs a vertically flipping pass on a temporary frame, plus a
        // rotation pass when needed; every temporary frame is destroyed after its pixels are read.
        draw();
        GLFrame2D last = new GLFrame2D();
        last.setFlipVertical();
        last.setInputFrameBuffer(getOutputFrame());
        last.draw();
        Bitmap b = null;
        if (rotate % 360 != 0) {
            GLFrameBase r = new GLFrameRotate(rotate);
            r.setInputFrameBuffer(last.getOutputFrame());
            r.draw();
            GLFrameBuffer buffer = r.getOutputFrame();
            b = ImageUtil.pixelBufferToBitmap(buffer.readPixels(), buffer.getWidth(), buffer.getHeight());
            r.destroy();
        } else {
            GLFrameBuffer buffer = last.getOutputFrame();
            b = ImageUtil.pixelBufferToBitmap(buffer.readPixels(), buffer.getWidth(), buffer.getHeight());
        }
        last.destroy();
        return b;
    }
}
