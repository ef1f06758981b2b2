/*
 * Draws a circular progress indicator made of three layers. A background drawable sits underneath,
 * a semi-transparent pie covers the part of the ring not yet done, and at progress 100 a center
 * drawable with a pulsing alpha appears. setProgress clamps the value to 0 through 100 and starts
 * or stops the pulse. Attach and detach restart or cancel the pulse, so the endless animator only
 * runs while the view is in a window. onMeasure computes the square arc bounds and centers the
 * drawable before drawing.
 */
package com.taldavia.ext.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.ry.gamecenter.tv.R;

import unnamed.AttrIds;

public class RingProgress extends View
{

    public RingProgress(Context context)
    {
        super(context);
        // Angle 270 is the top of the circle, since drawArc measures angles clockwise from the
        // right.
        startAngle = 270;
        initAttributes(context, null);
    }

    public RingProgress(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
        startAngle = 270;
        initAttributes(context, attributeset);
    }

    public RingProgress(Context context, AttributeSet attributeset, int defStyle)
    {
        super(context, attributeset, defStyle);
        startAngle = 270;
        initAttributes(context, attributeset);
    }

    private void initAttributes(Context context, AttributeSet attributeset)
    {
        float defaultRingWidth = getResources().getDimension(R.dimen.down_circle);
        // Styleable indices 0, 1 and 2 are the ring width, the background resource and the center
        // drawable resource; each falls back to a resource default when the attribute is absent.
        TypedArray typedarray = context.getTheme().obtainStyledAttributes(attributeset, AttrIds.Styleable.RingProgress, 0, 0);
        ringWidth = typedarray.getDimensionPixelSize(0, (int)defaultRingWidth);
        backgroundResId = typedarray.getResourceId(1, R.drawable.loading_mask);
        drawableResId = typedarray.getResourceId(2, R.drawable.installbox);
        typedarray.recycle();
        // Progress starts at 25 until setProgress is called.
        progress = 25;
        padding = new Rect();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(android.graphics.Paint.Style.FILL);
        paint.setColor(0xff1f78ca);
        arcBounds = new RectF();
        setBackgroundResource(backgroundResId);
        // The background's padding is kept so that onMeasure can center the ring inside it.
        getBackground().getPadding(padding);
        centerDrawable = getResources().getDrawable(drawableResId);
    }

    private void startAnimation()
    {
        // Cancelling first keeps a single animator running, and a repeated setProgress(100)
        // restarts the pulse from full alpha.
        stopAnimation();
        // Alpha goes from opaque to transparent and back in each 2-second cycle, repeating until
        // stopAnimation.
        animator = ValueAnimator.ofInt(new int[] {
            255, 0, 255
        });
        animator.addUpdateListener(new AlphaUpdateListener());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setDuration(2000L);
        animator.start();
    }

    private void stopAnimation()
    {
        if(animator != null)
        {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Cancelling here stops the infinite animator once the view leaves the window.
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // A full ring that was detached pulses again.
        if(progress >= 100)
            startAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        paint.setColor(0xb2000000);
        // The sweep is negative, so the dark pie runs counterclockwise from the top over the part
        // still to do. Example: progress 25 gives (75 * -360) / 100 = -270, leaving the first
        // quarter clockwise from the top uncovered. Progress 33 gives -241 after integer
        // truncation, and progress 100 gives 0, so nothing is drawn.
        canvas.drawArc(arcBounds, startAngle, ((100 - progress) * -360) / 100, true, paint);
        if(progress >= 100)
            centerDrawable.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The ring is a square of side ringWidth, centered in the requested size minus the
        // background padding. Example: width 200, left and right padding 10 and ringWidth 120 give
        // left 10 + (200 - 20 - 120) / 2 = 40 and right 160.
        arcBounds.left = padding.left + (width - padding.left - padding.right - ringWidth) / 2;
        arcBounds.top = padding.top + (height - padding.top - padding.bottom - ringWidth) / 2;
        arcBounds.right = arcBounds.left + ringWidth;
        arcBounds.bottom = arcBounds.top + ringWidth;
        // The center drawable keeps its intrinsic size and is centered on the measured size, not
        // on the padded area.
        int drawableLeft = (getMeasuredWidth() - centerDrawable.getIntrinsicWidth()) / 2;
        int drawableTop = (getMeasuredHeight() - centerDrawable.getIntrinsicHeight()) / 2;
        centerDrawable.setBounds(drawableLeft, drawableTop, drawableLeft + centerDrawable.getIntrinsicWidth(), drawableTop + centerDrawable.getIntrinsicHeight());
    }

    public void setProgress(int value)
    {
        // Example: -5 becomes 0 and 140 becomes 100.
        if(value < 0)
            value = 0;
        int clamped;
        if(value > 100)
            clamped = 100;
        else
            clamped = value;
        progress = clamped;
        // Reaching 100 starts the pulse, and any lower value stops it.
        if(progress >= 100)
            startAnimation();
        else
            stopAnimation();
        invalidate();
    }

    private Paint paint;
    private RectF arcBounds;
    private int backgroundResId;
    private int drawableResId;
    private Rect padding;
    private int ringWidth;
    private int progress;
    private ValueAnimator animator;
    private Drawable centerDrawable;
    private final int startAngle;

    class AlphaUpdateListener
        implements android.animation.ValueAnimator.AnimatorUpdateListener
    {

        @Override
        public void onAnimationUpdate(ValueAnimator animation)
        {
            // The value is an Integer because the animator was built with ValueAnimator.ofInt. The
            // alpha updates on every frame, but the drawable is only drawn at full progress.
            int alpha = ((Integer)animation.getAnimatedValue()).intValue();
            centerDrawable.setAlpha(alpha);
            invalidate();
        }

    }

}
