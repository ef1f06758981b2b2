/*
 * Specializes ItemBase the same way ItemStandAlone does and differs only in its resources: width
 * and height come from the class 2 dimensions, and the flash view shows R.drawable.flash_width.
 */
package com.taldavia.ext.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ry.gamecenter.tv.R;

/**
 * Item view using the class 2 item size and the wide flash image.
 */
public class ItemTwin extends ItemBase {

    public ItemTwin(Context context) {
        super(context);
    }

    public ItemTwin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemTwin(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getItemWidth() {
        // Read from resources on every call and rounded to whole pixels.
        return getResources().getDimensionPixelSize(R.dimen.base_item_class_2_width);
    }

    @Override
    protected int getItemHeight() {
        return getResources().getDimensionPixelSize(R.dimen.base_item_class_2_height);
    }

    @Override
    protected ImageView createFlashView() {
        ImageView flashView = new ImageView(getContext());
        // Each call returns a new ImageView holding the wide flash drawable.
        flashView.setImageResource(R.drawable.flash_width);
        return flashView;
    }

}
