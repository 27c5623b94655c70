/*
 * Draws an on/off switch from three bitmaps and lets the user drag a knob across it. The view
 * registers itself as its own touch listener. A press inside the on bitmap starts a drag, moves
 * update the knob position, and release sets the state from which half of the track it ends in. A
 * listener is told only when that state actually changes. onDraw shows the plain on or off bitmap
 * when idle, and the track plus a clamped knob while dragging.
 */
package com.baidu.blabla.base.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.blabla.R;

public class SlidButtonView extends View implements View.OnTouchListener, DialogInterface.OnClickListener {

    /**
     * Current switch state; true draws the on bitmap when idle.
     */
    private boolean mStatus = true;
    /**
     * True between an accepted ACTION_DOWN and the matching ACTION_UP or ACTION_CANCEL.
     */
    private boolean mIsSlid = false;
    /**
     * Latest touch x in view coordinates, used to place the knob while dragging.
     */
    private float nowX;
    private float downX;
    private Rect onRec;
    private Rect offRec;
    private Bitmap on;
    private Bitmap off;
    private Bitmap btn;
    Matrix matrix = new Matrix();
    Paint paint = new Paint();
    private OnChangedListener mChangedListener;

    public SlidButtonView(Context context) {
        super(context);
        init();
    }

    public SlidButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Boolean getPushStatus() {
        return mStatus;
    }

    public void setPushStatus(Boolean status) {
        mStatus = status;
        invalidate();
    }

    private void init() {
        on = BitmapFactory.decodeResource(getResources(), R.drawable.setting_btn_on);
        off = BitmapFactory.decodeResource(getResources(), R.drawable.setting_btn_off);
        btn = BitmapFactory.decodeResource(getResources(), R.drawable.setting_btn_none);
        // onRec covers the knob's width at the left edge and offRec the same width at the right
        // edge of the off bitmap.
        onRec = new Rect(0, 0, btn.getWidth(), btn.getHeight());
        offRec = new Rect(off.getWidth() - btn.getWidth(), 0, off.getWidth(), btn.getHeight());
        this.setOnTouchListener(this);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // While dragging, the track image follows the finger: left of the on bitmap's midpoint
        // draws off, otherwise on.
        if (mIsSlid) {
            if (nowX < on.getWidth() / 2)
                canvas.drawBitmap(off, matrix, paint);
            else
                canvas.drawBitmap(on, matrix, paint);
            float left;
            if (mIsSlid) {
                if (nowX >= on.getWidth()) {
                    left = on.getWidth() - btn.getWidth() / 2;
                } else {
                    // Centres the knob on the finger; with a 100px track and a 40px knob, nowX 30
                    // gives left 10, and nowX 120 hits the branch above and gives 80.
                    left = nowX - btn.getWidth() / 2;
                }
            } else {
                if (mStatus) {
                    left = offRec.left;
                } else {
                    left = onRec.left;
                }
            }
            // Clamps the knob to the track: with the sizes above, left -10 becomes 0 and 80
            // becomes 60.
            if (left < 0) {
                left = 0;
            } else if (left > on.getWidth() - btn.getWidth()) {
                left = on.getWidth() - btn.getWidth();
            }
            canvas.drawBitmap(btn, left, 0, paint);
        } else {
            if (mStatus) {
                canvas.drawBitmap(on, matrix, paint);
            } else {
                canvas.drawBitmap(off, matrix, paint);
            }

        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Presses right of or below the on bitmap return false, so no drag starts.
            if (event.getX() > on.getWidth() || event.getY() > on.getHeight()) {
                return false;
            }
            mIsSlid = true;
            downX= event.getX();
            nowX = downX;
            break;
        case MotionEvent.ACTION_MOVE:
            // Only the position is updated; the state is decided at ACTION_UP.
            nowX = event.getX();
            break;
        case MotionEvent.ACTION_UP:
            mIsSlid = false;
            boolean lastStatus = mStatus;
            // The midpoint uses integer division; with a 100px track, releasing at x 50 turns the
            // switch on and at x 49.9 turns it off.
            if (event.getX() >= (on.getWidth() / 2)) {
                mStatus = true;
            } else {
                mStatus = false;
            }
            // The listener hears only real changes, so a drag that ends on the same side reports
            // nothing.
            if (lastStatus != mStatus && mChangedListener != null) {
                mChangedListener.OnChanged(mStatus);
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            // A parent took the gesture: the drag ends and the state stays as it was.
            mIsSlid = false;
            break;
        default:
            break;
        }
        invalidate();
        return true;
    }

    /**
     * Holds one listener; a later call replaces it, and null stops notifications.
     */
    public void setOnChangedListener(OnChangedListener l) {
        mChangedListener = l;
    }

    public interface OnChangedListener {
        void OnChanged(boolean checkState);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Boolean isChoose = false;
        if (mStatus) {
            Canvas canvasTest = new Canvas();
            Matrix matrixTest = new Matrix();
            Paint paintTest = new Paint();
            canvasTest.drawBitmap(off, matrixTest, paintTest);
        } else {
            Canvas canvasTest = new Canvas();
            Matrix matrixTest = new Matrix();
            Paint paintTest = new Paint();
            canvasTest.drawBitmap(on, matrixTest, paintTest);
            isChoose = true;
        }
        mStatus = isChoose;
    }

}
