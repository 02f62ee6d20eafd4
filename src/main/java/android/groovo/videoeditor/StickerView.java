/*
 * Shows a drawable sticker inside a view and lets the user drag it, pinch-scale it and turn it
 * with two fingers. Placement is held as mDrawRect, the unrotated bounds in view pixels, plus
 * mRotation in degrees; onDraw rotates the canvas about the rect's center and draws the drawable
 * into it. Touch events come in through bmTouchEvent, which runs the two-finger angle math, feeds
 * the ScaleGestureDetector (whose onScale resizes the rect) and moves the rect on drag, clamping
 * it with checkValidDrawRect. A delayed task and a down timestamp tell long taps from quick taps,
 * both reported through StickerViewCallback, and OnTransformListener gets the rect and rotation
 * when a gesture ends.
 */
package android.groovo.videoeditor;

import android.content.Context;
import android.glmediakit.glimage.sticker.BMSticker;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.groovo.videoeditor.utils.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatImageView;

import com.github.lorronix.apngview.ApngDrawable;
import com.github.lorronix.apngview.Dispatcher;

public class StickerView extends AppCompatImageView implements ScaleGestureDetector.OnScaleGestureListener {

  private final String TAG = StickerView.class.getSimpleName();
  /**
   * Fractions of the view width: the rect may not shrink below 5% of it, and a new rect starts at
   * 70% of it.
   */
  private static final float MIN_SCALE = 0.05f;
  private static final float MAX_SCALE = 5.0f;
  private static final float DEFAULT_SCALE = 0.7f;
  private PointF mPosition = new PointF(0.5f, 0.5f);
  private float mScale = 1f;
  private int mRotation = 0;
  private boolean mFlip = false;
  /**
   * mSrcRect only supplies the drawable's aspect ratio; mDrawRect is the sticker's bounds in view
   * pixels before rotation.
   */
  private Rect mSrcRect;
  private Rect mDrawRect;
  private Rect mHitRect;
  private StickerViewCallback mStickerViewCallback;
  /**
   * Either flag being set makes onDraw add the corner brackets; the second one is set while a
   * second finger is down.
   */
  private boolean mIsPressed = false;
  private boolean mIsSecPressed = false;

  private OnTransformListener mListener;

  public BMSticker sticker;
  private ScaleGestureDetector mDetector;
  /**
   * Anchor for drag deltas, moved to the current gesture center after each applied move.
   */
  private Point mDown = new Point();
  private Point mCenter = new Point();

  private boolean mIsEnabled = false;
  private int mOrientation = 0;
  private Paint mPaint;
  private Paint mPressedPaint;
  private Path mPath;
  private ApngDrawable mApngDrawable;
  private boolean mBeforePointUp;
  /**
   * mIsHold stays true from a down until the finger passes the touch slop, a second finger lands,
   * the gesture is cancelled or the long-tap task fires; mTouchedTime and mHoldStart record the
   * down time and point.
   */
  private Runnable mRunnableLongtap;
  private boolean mIsHold;
  private long mTouchedTime;
  private Point mHoldStart;
  /**
   * Milliseconds: a hold reaching 500 ms is a long tap; a release under 200 ms with the hold
   * unbroken is a single tap.
   */
  private final int DURATION_LONG_TAP = 500;
  private final int DURATION_ONE_TAP = 200;

  public StickerView(Context context, StickerViewCallback stickerViewCallback) {
    super(context);
    mPaint = new Paint();
    mPaint.setAntiAlias(true);
    mPaint.setColor(0xcc000000);
    mPaint.setStyle(Paint.Style.FILL);

    mPressedPaint = new Paint();
    mPressedPaint.setStyle(Paint.Style.STROKE);
    mPressedPaint.setStrokeWidth(10.0f);
    mPressedPaint.setColor(0x77CFCFCF);

    mDetector = new ScaleGestureDetector(context, this);
    mStickerViewCallback = stickerViewCallback;
  }

  /**
   * The tag set here is passed back as the id argument of onTransformUpdated.
   */
  public void setListener(OnTransformListener listener, Object tag) {
    mListener = listener;
    setTag(tag);
  }

  public void notifyTransformUpdate() {
    // The listener receives mDrawRect itself, so later gestures change the same Rect object it was
    // given.
    if (mListener != null)
      mListener.onTransformUpdated(this, mDrawRect, mRotation, getTag());
  }

  public void setImageFile(String file) {
    setImageDrawable(new BitmapDrawable(getResources(), file));
  }

  @Override
  public void setImageDrawable(Drawable drawable) {
    super.setImageDrawable(drawable);
    // The drawable must be non-null here; its intrinsic size is kept only for the aspect ratio
    // used in resetDrawRect.
    mSrcRect = new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    // Does nothing if a rect already exists, so a new image keeps the current placement; before
    // layout it also does nothing and layout builds the rect later.
    resetDrawRect();
  }

  public void setImageRotation(int r) {
    mRotation = r;
  }

  public int getImageRotation() {
    return mRotation;
  }

  public void setFlip(boolean flip) {
    mFlip = flip;
  }

  public boolean getFlip() { return mFlip; }

  public void setDrawRect(Rect rect) {
    // The caller's Rect is stored as is, so drags and scaling afterwards change that same object.
    mDrawRect = rect;
    update();
  }

  public ApngDrawable getApngDrawable() {
    return mApngDrawable;
  }

  public void setApngDrawable(ApngDrawable d) {
    mApngDrawable = d;
  }

  public Rect getImageRect() {
    return mDrawRect;
  }

  private void trimHeight(Rect rect, float ratio) {
    int diff = (int) (rect.width() * ratio / 2f);
    int top = rect.centerY() - diff;
    int bottom = rect.centerY() + diff;
    rect.top = top;
    rect.bottom = bottom;
  }

  private void update() {
    invalidate();
  }

  private boolean isVisible() {
    return getVisibility() == View.VISIBLE;
  }

  public void setOrientation(int orientation) {
    // While the view is not visible the call is ignored and the old orientation stays in force.
    if (isVisible() && orientation != mOrientation) {
      mOrientation = orientation;
      update();
    }
  }

  @Override
  public void setEnabled(boolean enabled) {
    // Only the local flag is stored; super is not called, so View's own enabled state stays
    // unchanged.
    mIsEnabled = enabled;
  }

  @Override
  public boolean isEnabled() {
    return mIsEnabled;
  }

  private void resetDrawRect() {
    if (mSrcRect == null || mDrawRect != null) return;

    // Example: view 1000x800 and drawable 400x200 give width 700, height 350, placed at (150,
    // 225).
    int viewWidth = getWidth() ,  viewHeight = getHeight();
    if (viewWidth <= 0 || viewHeight <= 0) return;

    int width = (int) (viewWidth * DEFAULT_SCALE);
    // Integer math; a drawable with zero intrinsic width would throw ArithmeticException here.
    int height = width * mSrcRect.height() / mSrcRect.width();

    mDrawRect = new Rect(0, 0, width, height);
    mDrawRect.offsetTo((viewWidth - width) / 2, (viewHeight - height) / 2);
    update();
  }

  @Override
  public void onDraw(Canvas canvas) {
    Drawable drawable = getDrawable();
    if (drawable == null || mSrcRect == null || mDrawRect == null) return;

    // Example: orientation 90 and rotation 30 give (270 + 30) % 360 = 300; a negative mRotation
    // keeps its sign through Java's %, so the angle can be negative.
    final int angle = ((360 - mOrientation) % 360 + mRotation) % 360;
    canvas.save();
    if (mFlip) {
      // Scaling by -1 and then rotating by -angle is the same as mirroring the sticker and then
      // turning it by +angle, so a flip keeps the visible rotation.
      canvas.scale(-1, 1, mDrawRect.centerX(), mDrawRect.centerY());
      canvas.rotate(-angle, mDrawRect.centerX(), mDrawRect.centerY());
    } else {
      canvas.rotate(angle, mDrawRect.centerX(), mDrawRect.centerY());
    }

    drawable.setBounds(mDrawRect);
    drawable.draw(canvas);

    // Drawn before restore so the brackets turn together with the sticker.
    if (mIsPressed || mIsSecPressed)
      drawPressedRect(canvas, mDrawRect);

    canvas.restore();
  }

  private void drawPressedRect(Canvas canvas, Rect rect) {
    final int left = rect.left, top = rect.top, right = rect.right, bottom = rect.bottom;
    // Each corner arm is a sixth of the rect height, e.g. 50 px for a 300 px tall rect.
    final int length = rect.height() / 6;
    // One Path is kept and reset on each draw rather than created per frame.
    if (mPath == null) {
      mPath = new Path();
    }
    mPath.reset();
    mPath.moveTo(left, top + length);
    mPath.lineTo(left, top);
    mPath.lineTo(left + length, top);

    mPath.moveTo(left, bottom - length);
    mPath.lineTo(left, bottom);
    mPath.lineTo(left + length, bottom);

    mPath.moveTo(right - length, top);
    mPath.lineTo(right, top);
    mPath.lineTo(right, top + length);

    mPath.moveTo(right, bottom - length);
    mPath.lineTo(right, bottom);
    mPath.lineTo(right - length, bottom);

    canvas.drawPath(mPath, mPressedPaint);


  }

  @Override
  public void layout(int l, int t, int r, int b) {
    // Width and height become known at layout, so this is where the default rect is first built.
    super.layout(l, t, r, b);
    resetDrawRect();
  }

  /**
   * First grows the rect to the minimum width, then shifts it without resizing until it fits the
   * bounds; with margin the bounds reach half the rect's size past each view edge, so up to half
   * the sticker can leave the screen. Example: view width 1000 and rect width 200 give l = -100; a
   * left edge at -150 is moved right by 50.
   */
  private void checkValidDrawRect(boolean margin) {
    if (mDrawRect == null || mDrawRect.width() == 0 || mDrawRect.height() == 0) return;

    int width = getWidth(), height = getHeight();
    if (mDrawRect.width() < width * MIN_SCALE) {
      float scale = width * MIN_SCALE / mDrawRect.width();
      scaleDrawRect(scale);
    }

    int l = 0, r = width, t = 0, b = height;
    if (margin) {
      l = -mDrawRect.width() / 2;
      r += mDrawRect.width() / 2;
      t = -mDrawRect.height() / 2;
      b += mDrawRect.height() / 2;
    }

    if (mDrawRect.left < l) {
      mDrawRect.offset(-(mDrawRect.left - l), 0);
    }

    // The right and bottom bounds are exclusive: with r = 1100 a right edge at 1120 is offset by
    // -21 to 1099.
    if (mDrawRect.right >= r) {
      mDrawRect.offset(r - mDrawRect.right - 1, 0);
    }

    if (mDrawRect.top < t) {
      mDrawRect.offset(0, -(mDrawRect.top -t));
    }

    if (mDrawRect.bottom >= b) {
      mDrawRect.offset(0, b - mDrawRect.bottom - 1);
    }
  }

  private void scaleDrawRect(float scale) {
    Drawable d = getDrawable();
    if (d == null) return;

    // Half-sizes: the height is taken from the drawable's aspect ratio, not the current rect, so
    // rounding doesn't build up. Example: rect width 200, scale 1.5 and a 400x200 drawable give
    // half-width 150 and half-height 75, a 300x150 rect on the same center.
    int width = (int) (mDrawRect.width() * scale / 2f);
    int height = width * d.getIntrinsicHeight() / d.getIntrinsicWidth();

    int left = mDrawRect.centerX() - width;
    int right = mDrawRect.centerX() + width;
    int top = mDrawRect.centerY() - height;
    int bottom = mDrawRect.centerY() + height;

    mDrawRect.left = left;
    mDrawRect.right = right;
    mDrawRect.top = top;
    mDrawRect.bottom = bottom;
  }

  private boolean hitTest(int x, int y) {
    Rect hit =  mDrawRect;
    if (mOrientation % 180 != 0) {
      // Sideways orientation: swap width and height around the center
      int height = mDrawRect.height() / 2;
      int width = mDrawRect.width() / 2;
      int centerX = mDrawRect.centerX();
      int centerY = mDrawRect.centerY();
      if(mHitRect == null) {
        mHitRect = new Rect();
      }
      mHitRect.left = centerX - height;
      mHitRect.right = centerX + height;
      mHitRect.top = centerY - width;
      mHitRect.bottom = centerY + width;
      hit = mHitRect;
    }
    return hit.contains(x, y);
  }

  /**
   * Offset between the sticker rotation and the finger angle, taken when the second finger lands,
   * so turning continues from the current rotation instead of jumping to the finger angle.
   */
  private int mLastAngle = 0;
  private boolean doRotationEvent(MotionEvent event) {
    if (event.getPointerCount() < 2) return false;

    float x1, x2, y1, y2;
    x1 = event.getX(0);
    x2 = event.getX(1);
    y1 = event.getY(0);
    y2 = event.getY(1);
    // atan gives -90..90 degrees; equal x values yield ±90, and two coincident points give NaN,
    // which the int cast turns into 0. The checks below subtract 180 when pointer 0 is right of
    // pointer 1, e.g. (200,200) and (100,100) give 45 - 180 = -135.
    int angle = (int) (Math.atan((y1 - y2) / (x1 - x2)) * 180 / Math.PI);

    if (x1 > x2 && y1 > y2) {
      angle -= 180;
    } else if (x1 > x2 && y1 < y2) {
      angle -= 180;
    }

    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_MOVE :
        // Example: rotation 30 with a finger angle of 10 at pointer down stores 20; when the
        // fingers reach 50 the rotation becomes 70.
        mRotation =((angle + mLastAngle) % 360);
        update();
        break;
      case MotionEvent.ACTION_POINTER_DOWN :
        mLastAngle = mRotation - angle;
        break;
    }
    return true;
  }

  private Point getCenter(MotionEvent event) {
    // Returns null for three or more pointers; the move path then skips the event, and a null
    // anchor makes the next move re-anchor.
    if (event.getPointerCount() ==  1) {
      Point center = new Point();
      center.x = (int) event.getX();
      center.y = (int) event.getY();
      return center;
    } else if (event.getPointerCount() == 2) {
      float x1, x2, y1, y2;
      x1 = event.getX(0);
      x2 = event.getX(1);
      y1 = event.getY(0);
      y2 = event.getY(1);

      Point center = new Point();
      center.x = (int) ((x1 + x2) / 2);
      center.y = (int) ((y1 + y2) / 2);

      return center;
    }
    return null;
  }

  /**
   * Called from outside instead of onTouchEvent and always returns true; mStickerViewCallback must
   * be non-null because it is called before any null check. Rotation is applied first on every
   * event with two or more pointers.
   */
  public boolean bmTouchEvent(MotionEvent event) {
    doRotationEvent(event);
    int action = event.getActionMasked();
    mStickerViewCallback.onTouchSticker(this, event);

    if (MotionEvent.ACTION_DOWN == action) {
      mIsSecPressed = false;
      mIsPressed = false;
      mIsHold = true;
      mHoldStart = getCenter(event);
      // Any pending long-tap task is cancelled before a new one is posted with a 500 ms delay; it
      // reports a long tap only if the hold is still unbroken.
      mTouchedTime = System.currentTimeMillis();
      if (mRunnableLongtap != null) {
        Dispatcher.cancelTaskOnMain(mRunnableLongtap);
      }
      final StickerView self = this;
      mRunnableLongtap = Dispatcher.runOnMain(new Runnable() {
        @Override
        public void run() {
          if (mIsHold) {
            mIsHold = false;
            if (mStickerViewCallback != null) {
              mStickerViewCallback.onLongTapped(self);
            }
          }
          mRunnableLongtap = null;
          Log.d(TAG, "check long touch: " + mIsHold);
        }
      }, DURATION_LONG_TAP);
      if (mStickerViewCallback != null) {
        mStickerViewCallback.setEditing(true, false);
      }
      mIsPressed = true;
      mStickerViewCallback.setRemoveMode(mIsPressed);
      // The scale detector also needs the down event to follow the gesture.
      mDetector.onTouchEvent(event);
    } else if (MotionEvent.ACTION_POINTER_DOWN == event.getActionMasked()) {
      // A second finger ends the hold, cancels the long-tap task and turns remove mode off; the
      // view is redrawn only if the first-finger press was showing.
      mIsSecPressed = true;
      mIsHold = false;
      boolean isPressedBackup = mIsPressed;
      mIsPressed = false;
      if (mRunnableLongtap != null) {
        Dispatcher.cancelTaskOnMain(mRunnableLongtap);
      }
      mStickerViewCallback.setRemoveMode(mIsPressed);
      if (isPressedBackup) {
        update();
      }
    }


    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_POINTER_DOWN:
        // Drag anchor: the finger point, or the midpoint of two fingers.
        mDown = getCenter(event);
        Log.d(TAG, " ----- " + MotionEvent.actionToString(event.getActionMasked()) + "\tdown: " + mDown + ", count:" + event.getPointerCount());
        break;
      case MotionEvent.ACTION_POINTER_UP:
        // The next move re-anchors the drag start instead of jumping
        mBeforePointUp = true;
        return true;
      default:
        mIsPressed = true;
        if (mIsPressed || mIsSecPressed) {
          // Move, up and cancel events go to the detector so pinch scaling happens through
          // onScale.
          mDetector.onTouchEvent(event);
          if (MotionEvent.ACTION_POINTER_DOWN == event.getActionMasked()) {
            return true;
          } else if (MotionEvent.ACTION_POINTER_UP == event.getActionMasked()) {
            mIsPressed = false;
            mIsSecPressed = false;
            mStickerViewCallback.setRemoveMode(mIsPressed);
            update();
            notifyTransformUpdate();
            return true;
          } else if (MotionEvent.ACTION_MOVE == action) {
            Point center = getCenter(event);
            if (center == null) {
              return true;
            }
            // Needed when the pointer count changes, since the center jumps between a midpoint and
            // a single finger point.
            if (mBeforePointUp || mDown == null) {
              mDown = center;
              mBeforePointUp = false;
              return true;
            }
            // Example: anchor (100,100) and center (130,90) move the rect 30 right and 10 up; the
            // anchor then moves to the center so each move applies only its own delta.
            int dx = center.x - mDown.x;
            int dy = center.y - mDown.y;
            if (mDrawRect != null) {
              mDrawRect.offset(dx, dy);
              checkValidDrawRect(true);
              update();
              mDown = center;
            }
            // The hold ends once the total x and y distance from the down point exceeds the touch slop.
            if (mIsHold && Math.abs(center.x - mHoldStart.x) + Math.abs(center.y - mHoldStart.y)
                > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
              mIsHold = false;
            }
            return true;
          } else if (MotionEvent.ACTION_UP == action) {
            debugLog("MotionEvent.ACTION_UP");
            // The release redraws without brackets and reports the final rect and rotation.
            updateDrawRect(mDrawRect);
            mIsPressed = false;
            mIsSecPressed = false;
            mStickerViewCallback.setRemoveMode(mIsPressed);
            update();
            notifyTransformUpdate();
            // The pending long-tap task is not cancelled here, but with mIsHold false by then it
            // only clears its own reference.
            if (mIsHold) {
              long releasedTime = System.currentTimeMillis();
              Log.d(TAG, "touched time: " + (releasedTime - mTouchedTime));
              if (releasedTime - mTouchedTime < DURATION_ONE_TAP) {
                final StickerView self = this;
                Dispatcher.runOnMain(new Runnable() {
                  @Override
                  public void run() {
                    mStickerViewCallback.onOneTapped(self);
                  }
                });
              }
            }
            mIsHold = false;

            return true;
          } else if (MotionEvent.ACTION_CANCEL == action) {
            Log.d(TAG, "MotionEvent.ACTION_CANCEL");
            mIsPressed = false;
            mIsSecPressed = false;
            mIsHold = false;
            // Cancel also drops any pending long tap so it cannot fire after the gesture.
            if (mRunnableLongtap != null) {
              Dispatcher.cancelTaskOnMain(mRunnableLongtap);
              mRunnableLongtap = null;
            }
            mStickerViewCallback.setRemoveMode(mIsPressed);
            update();
            notifyTransformUpdate();
          }
          return true;
        }
    }
    return true;
  }

  @Override
  public boolean onScale(ScaleGestureDetector detector) {
    float scale = detector.getScaleFactor();
    if (mDrawRect != null) {
      // Makes pinching 2.5 times as strong around 1: a factor of 1.1 becomes 1.25 and 0.9 becomes
      // 0.75. A step that would shrink the rect below the minimum width is skipped entirely,
      // leaving it unchanged.
      scale += (scale - 1) * 1.5f;
      if (mDrawRect.width() * scale >= getWidth() * MIN_SCALE) {
        scaleDrawRect(scale);
        checkValidDrawRect(true);
        update();
      }
    }
    return true;
  }

  @Override
  public boolean onScaleBegin(ScaleGestureDetector detector) {
    debugLog("onScaleBegin");
    return true;
  }

  @Override
  public void onScaleEnd(ScaleGestureDetector detector) {
    debugLog("onScaleEnd");

    updateDrawRect(mDrawRect);
  }

  public interface OnTransformListener {
    public void onTransformUpdated(StickerView view, Rect rect, int rotation, Object id);
  }

  public interface StickerViewCallback {
    /**
     * setEditing(true, false) is called on each down; setRemoveMode is true while a single finger
     * holds the sticker and false after a second finger, up or cancel.
     */
    void setEditing(boolean enable, boolean edit);
    void setRemoveMode(boolean enable);
    void onLongTapped(StickerView view);
    void onOneTapped(StickerView view);
    void onTouchSticker(StickerView callerView, MotionEvent event);
    void onSwipeLeft();
    void onSwipeRight();
    void onSwipeTop();
    void onSwipeBottom();
  }

  private void debugLog(String text) {
  }

  public void updateDrawRect(Rect rect) {

  }

}
