/*
 * A FrameLayout that takes the system window insets itself and paints its insetForeground drawable
 * over its children, in the edge strips those insets cover. fitSystemWindows stores the insets and
 * turns drawing on only when a drawable is set. draw then paints the top and bottom strips at full
 * width and the left and right strips between them. The drawable's callback is tied to attachment
 * to the window.
 */
package com.mivorio.dev623844.app716396;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A layout that draws a drawable in the insets passed to
 * {@link #fitSystemWindows(android.graphics.Rect)}.
 */
public class ScrimInsetsFrameLayout extends FrameLayout {
    /**
     * Null until the first fitSystemWindows call, and draw adds nothing while it is null.
     */
    private Rect insets;
    /**
     * Comes from the insetForeground attribute. When it is null, nothing is painted.
     */
    private Drawable scrimDrawable;
    /**
     * Reused for each strip, so draw allocates no rects.
     */
    private Rect bounds = new Rect();
    private OnInsetsCallback insetsCallback;

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadStyle(context, attrs, 0);
    }

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadStyle(context, attrs, defStyle);
    }

    private void loadStyle(Context context, AttributeSet attrs, int defStyle) {
        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.ScrimInsetsFrameLayout, defStyle, 0);
        // Without a typed array the drawable stays null and the drawing flag is left as it was.
        if (a == null) {
            return;
        }
        scrimDrawable = a.getDrawable(R.styleable.ScrimInsetsFrameLayout_insetForeground);
        a.recycle();
        // Kept off until insets arrive, so the framework can skip this view's own drawing.
        setWillNotDraw(true);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int width = getWidth();
        int height = getHeight();

        // Children are drawn first, and strips are added only once both the insets and a drawable
        // exist.
        if (insets == null || scrimDrawable == null) {
            return;
        }

        final int saveCount = canvas.save();
        // Shifting by the scroll keeps the strips on the visible edges while the content scrolls.
        canvas.translate(getScrollX(), getScrollY());

        // Draw top.
        bounds.set(0, 0, width, insets.top);
        scrimDrawable.setBounds(bounds);
        scrimDrawable.draw(canvas);

        // Draw bottom.
        bounds.set(0, height - insets.bottom, width, height);
        scrimDrawable.setBounds(bounds);
        scrimDrawable.draw(canvas);

        // Draw left.
        bounds.set(0, insets.top, insets.left, height - insets.bottom);
        scrimDrawable.setBounds(bounds);
        scrimDrawable.draw(canvas);

        // Draw right.
        bounds.set(width - insets.right, insets.top, width, height - insets.bottom);
        scrimDrawable.setBounds(bounds);
        scrimDrawable.draw(canvas);

        // And restore to the original matrix
        canvas.restoreToCount(saveCount);
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // This is a separate copy, so later changes to the passed rect don't move the strips.
        this.insets = new Rect(insets);
        setWillNotDraw(scrimDrawable == null);
        android.support.v4.view.ViewCompat.postInvalidateOnAnimation(this);
        // Returning true marks the insets as handled here, so they are not applied to the
        // children.
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scrimDrawable != null) {
            // Lets the drawable request redraws of this view while it is attached. It is cleared
            // on detach so the drawable no longer refers to the view.
            scrimDrawable.setCallback(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scrimDrawable != null) {
            scrimDrawable.setCallback(null);
        }
    }

    public void setOnInsetsCallback(OnInsetsCallback insetsCallback) {
        this.insetsCallback = insetsCallback;
    }

    public interface OnInsetsCallback {
    }
}
