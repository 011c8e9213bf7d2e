package com.cyratia.share.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/** A container that centers its children and maps touch events through the inverse of its drawing matrix. */
public class RotateView extends ViewGroup
{
    public RotateView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public RotateView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // xc and yc hold the full width and height, not the center. Each child is halved against
        // them below.
        final int xc = getWidth(), yc = getHeight(), childCount = getChildCount();
        // screenOffset starts as this view's screen position. Only the first child adjusts it: X
        // is overwritten with that child's local left, and the child's local top is added to the
        // screen Y.
        getLocationOnScreen(screenOffset);
        for (int i = 0; i < childCount; ++i)
        {
            final View child = getChildAt(i);
            final int childWidth = child.getMeasuredWidth(), childHeight = child.getMeasuredHeight();
            // Children are centered and may overflow. For a 300x400 view, each child is measured
            // to 500x500, so left = (300-500)/2 = -100 and top = -50.
            final int left = (xc - childWidth) / 2, top = (yc - childHeight) / 2;
            child.layout(left, top, left + childWidth, top + childHeight);
            if (i == 0) {
                screenOffset[0] = left;
                screenOffset[1] += top;
            }
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The parent measure runs first so that getMeasuredWidth and getMeasuredHeight hold this
        // view's size before the diagonal is taken from them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measure every child to the diagonal of this view:
        final int diag =
                (int) Math.hypot(getMeasuredWidth(), getMeasuredHeight()),
                diagSpec = MeasureSpec.makeMeasureSpec(diag, MeasureSpec.EXACTLY);
        // The diagonal is truncated to int, for example hypot(300, 400) = 500. A square of that
        // side covers the view at any rotation.
        for (int i = 0; i < getChildCount(); ++i)
        {
            final View child = getChildAt(i);
            child.measure(diagSpec, diagSpec);
        }
    }

    @Override
    protected final void dispatchDraw(Canvas canvas)
    {
        final int width = getWidth(), height = getHeight();
        final float xc = width * 0.5f, yc = height * 0.5f;

        // The inverse is taken after the rotation and before the children draw, so touches are
        // mapped through the same transform the children are drawn with.
        canvas.save();
        // rotate around the center:
        canvas.rotate(-0f, xc, yc);
        // init the inverse matrix:
        canvas.getMatrix().invert(inverseMatrix);

        // dispatch rotated:
        super.dispatchDraw(canvas);

        // This restore pairs with the save above and keeps the rotation out of drawing that
        // happens after dispatchDraw.
        canvas.restore();
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (rotateTouch)
        {
            // mapPoints rewrites the array in place. The event location is replaced before any
            // child receives the event.
            final float[] verts = { ev.getX(), ev.getY() };
            inverseMatrix.mapPoints(verts);
            ev.setLocation(verts[0], verts[1]);
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Screen X, Y of this view. */
    int[] screenOffset = new int[2];
    /** Whether to map touch positions through the inverse matrix. */
    boolean rotateTouch = true;
    /** Inverse of the drawing matrix, used for the touch coordinates. */
    Matrix inverseMatrix = new Matrix();
}
