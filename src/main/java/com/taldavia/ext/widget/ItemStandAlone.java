/*
 * Specializes ItemBase by answering its three hooks: width and height come from the class 1
 * dimension resources on each call, and each createFlashView call builds a new ImageView holding
 * R.drawable.flash.
 */
package com.taldavia.ext.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ry.gamecenter.tv.R;

/**
 * Item view using the class 1 item size and the standard flash image.
 */
public class ItemStandAlone extends ItemBase {

    public ItemStandAlone(Context context) {
        super(context);
    }

    public ItemStandAlone(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemStandAlone(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getItemWidth() {
        // Read from resources on every call and rounded to whole pixels by getDimensionPixelSize.
        return getResources().getDimensionPixelSize(R.dimen.base_item_class_1_width);
    }

    @Override
    protected int getItemHeight() {
        return getResources().getDimensionPixelSize(R.dimen.base_item_class_1_height);
    }

    @Override
    protected ImageView createFlashView() {
        // A new view per call; nothing here keeps or reuses it.
        ImageView flashView = new ImageView(getContext());
        flashView.setImageResource(R.drawable.flash);
        return flashView;
    }
}
