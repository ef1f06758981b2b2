package com.welritro.library.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

/**
 * A span which draws its drawable vertically centered between the line's top and bottom.
 */
public final class VerticalCenterImageSpan extends DynamicDrawableSpan {
	/**
	 * Held directly so getDrawable returns the same instance on every draw.
	 */
	private Drawable drawable;

	/**
	 * @param drawable Drawable to be displayed instead of text.
	 */
	public VerticalCenterImageSpan(Drawable drawable) {
		this.drawable = drawable;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text,
			int start, int end, float x, 
			int top, int y, int bottom, Paint paint) {
		// The drawable must already have bounds set, since draw uses them and only the intrinsic
		// height sets the offset.
		Drawable b = getDrawable();
		canvas.save();
		// Centers within the line: top 0, bottom 40, height 20 gives transY (40-0-20)/2+0 = 10.
		int transY = (bottom-top-b.getIntrinsicHeight())/2 + top;
		canvas.translate(x, transY);
		b.draw(canvas);
		canvas.restore();
	}
	
	@Override
	public Drawable getDrawable() {
		return drawable ;		
	}
}
