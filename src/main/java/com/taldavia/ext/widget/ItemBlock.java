/*
 * Tile sized by the class 3 width and height dimensions, whose flash effects use the small flash
 * picture; binding, status and clicks come from ItemBase.
 */
package com.taldavia.ext.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ry.gamecenter.tv.R;

public class ItemBlock extends ItemBase {
    public ItemBlock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ItemBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemBlock(Context context) {
        super(context);
    }

    @Override
    protected int getItemWidth() {
        return getResources().getDimensionPixelSize(R.dimen.base_item_class_3_width);
    }

    @Override
    protected int getItemHeight() {
        return getResources().getDimensionPixelSize(R.dimen.base_item_class_3_height);
    }

    @Override
    protected ImageView createFlashView() {
        // A new view on each call, so each flash effect in ItemBase gets its own overlay child.
        ImageView flashView = new ImageView(getContext());
        flashView.setImageResource(R.drawable.flash_small);
        return flashView;
    }
}
