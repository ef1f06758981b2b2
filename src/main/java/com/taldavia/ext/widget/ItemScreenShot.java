/*
 * Hosts one screenshot in a focusable frame, inflating a layout whose ImageGroup gets this object
 * as its view factory. bindImage loads a path into that ImageGroup with ImageOptions built from
 * the resources, and getViewBorder reports the inner image rather than the frame. Each instance
 * takes a fresh id from a counter shared by all instances. The image reference is cleared on
 * detach and found again on attach.
 */
package com.taldavia.ext.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.welritro.library.widget.ImageGroup;
import com.taldavia.ext.model.ImageOptions;
import com.ry.gamecenter.tv.R;

public class ItemScreenShot extends FrameLayout implements ViewSwitcher.ViewFactory, ViewBorderProvider {

    private ImageGroup imageView;
    /**
     * Shared by every instance and pre-incremented in init, so the first item gets id 1235, the
     * next 1236, and so on; the counter is never reset.
     */
    private static int idCounter = 1234;

    public ItemScreenShot(Context context) {
        super(context);
        init();
    }

    public ItemScreenShot(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ItemScreenShot(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        idCounter++;
        setId(idCounter);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);

        inflate(getContext(), R.layout.item_screenshot_layout, this);
        imageView = (ImageGroup) findViewById(R.id.item_image);
        // Registers makeView as the source of the views the ImageGroup builds.
        imageView.setFactory(this);
    }

    public void bindImage(String path) {
        imageView.loadImage(new ImageGroup.ImageInfo("", path), new ImageOptions(getResources()),
                R.drawable.default_place_holder);
        // Focusability is set on the inner image on each bind, in addition to the frame's own
        // focusability set in init.
        imageView.setFocusable(true);
        imageView.setFocusableInTouchMode(true);
    }

    @Override
    public View getViewBorder() {
        return imageView;
    }

    @Override
    public View makeView() {
        // Each view built here fills its parent and center-crops, so a screenshot of any aspect
        // ratio fills the frame with its edges cut off rather than letterboxed.
        ImageView view = new ImageView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return view;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Takes back the image reference dropped on detach, for bindImage() and getViewBorder().
        imageView = (ImageGroup) findViewById(R.id.item_image);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the image reference on detach; onAttachedToWindow takes it back.
        imageView = null;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
