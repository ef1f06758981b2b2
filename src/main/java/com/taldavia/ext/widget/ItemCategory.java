/*
 * Shows one game category as an icon plus a name inside a focusable linear layout of fixed size.
 * bind fills the two child views from a GameCategoryHolder, while enlarge and reset drive the
 * view's own property animator to grow it around its center and snap it back. The image reference
 * is dropped on detach and looked up again on attach, so bind works only while the view is
 * attached or before its first detach.
 */
package com.taldavia.ext.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritro.library.widget.ImageGroup;
import com.taldavia.ext.db.GameCategoryHolder;
import com.ry.gamecenter.tv.R;

/**
 * Gallery item view: category
 */
public class ItemCategory extends LinearLayout implements ViewBorderProvider {

    private ImageGroup imageView;
    private TextView nameView;
    /**
     * Fixed size read from dimension resources at construction; onMeasure imposes it whatever the
     * parent asks for.
     */
    private int itemWidth , itemHeight ;
	/**
	 * Kept from the last enlarge and reset calls; both hold the single animator that animate()
	 * returns for this view.
	 */
	ViewPropertyAnimator resetAnimator,enlargeAnimator;

    public ItemCategory(Context context) {
        this(context, null);
    }

    public ItemCategory(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);

        View view = inflate(getContext(), R.layout.item_category, this);
        imageView = (ImageGroup) view.findViewById(R.id.cate_img);
        nameView = (TextView) view.findViewById(R.id.cate_name);

        itemWidth = getResources().getDimensionPixelSize(R.dimen.category_width);
        itemHeight = getResources().getDimensionPixelSize(R.dimen.category_height);
    }
    
    public void enlarge(){
        // Pivot at the center so the 1.2 scale grows evenly on every side: a 200 by 100 item
        // becomes 240 by 120 over 100 ms, spreading 20 px left and right and 10 px above and
        // below.
        setPivotX(getMeasuredWidth() / 2);
        setPivotY(getMeasuredHeight() / 2);
      enlargeAnimator = this.animate();
      enlargeAnimator.scaleX(1.2f);
      enlargeAnimator.scaleY(1.2f);
      enlargeAnimator.setDuration(100);
      enlargeAnimator.start();
    }

    public void bind(GameCategoryHolder holder) {
        // ic_category_default is handed to the loader as the default drawable for the icon.
        imageView.loadImage(new ImageGroup.ImageInfo("", holder.getIconPath()), null, R.drawable.ic_category_default);
        nameView.setText(holder.getName());
    }

    public void reset() {
      resetAnimator = this.animate();
      // Cancels any running enlarge first, then a zero-duration animation returns translation,
      // scale and rotation to identity, so the item snaps back instead of shrinking.
      resetAnimator.cancel();
      resetAnimator.translationX(0);
      resetAnimator.translationY(0);
      resetAnimator.scaleX(1.0f);
      resetAnimator.scaleY(1.0f);
      resetAnimator.setDuration(0);
      resetAnimator.rotation(0);
      resetAnimator.start();
    }

    @Override
    public View getViewBorder() {
        // Reports the whole item, not an inner child, as its border view.
        return this;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Takes back the image reference dropped on detach, so a reattached item can be bound again.
        imageView = (ImageGroup) findViewById(R.id.cate_img);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the image reference on detach; onAttachedToWindow takes it back.
        imageView = null;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // EXACTLY specs make the children lay out inside the dimen size; the parent's width and
        // height specs are ignored.
        int w = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);
        int h = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
        super.onMeasure(w, h);
    }

}
