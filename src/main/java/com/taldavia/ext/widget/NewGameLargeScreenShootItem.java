/*
 * A focusable screenshot tile for the large display. On construction it takes a new id from a
 * static counter, inflates its layout, and becomes the ImageGroup's view factory, so each image
 * view the group gets fills the tile and stretches its image with FIT_XY. getViewBorder returns
 * the ImageGroup, so containers that use a BorderPainter draw the focus frame around the image and
 * not the whole tile.
 */
package com.taldavia.ext.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.welritro.library.widget.ImageGroup;
import com.ry.gamecenter.tv.R;

public class NewGameLargeScreenShootItem extends FrameLayout implements View.OnClickListener, ViewSwitcher.ViewFactory,
        ViewBorderProvider {

    /**
     * Shared by all instances; it starts from the class name's hash and is increased before each
     * setId, so every tile gets a different value from it, which the list view needs to link focus
     * by id.
     */
    private static int idSeed = "NewGameLargeScreenShootItem".hashCode();

    private ImageGroup imageGroup;

    public NewGameLargeScreenShootItem(Context context) {
        super(context);
        init();
    }

    public NewGameLargeScreenShootItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewGameLargeScreenShootItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        idSeed++;
        setId(idSeed);

        setOnClickListener(this);

        setFocusable(true);
        setFocusableInTouchMode(true);

        inflate(getContext(), R.layout.new_game_large_screen_shoot_item, this);

        imageGroup = (ImageGroup) findViewById(R.id.new_detail_large_screenshoot_item_image);
        imageGroup.setFactory(this);
    }

    @Override
    public View getViewBorder() {
        return imageGroup;
    }

    public ImageGroup getmImage() {
        return imageGroup;
    }

    /**
     * Each view built for the group matches the parent in both directions and stretches its image
     * to fit.
     */
    @Override
    public View makeView() {
        ImageView iView = new ImageView(getContext());
        iView.setScaleType(ImageView.ScaleType.FIT_XY);
        iView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return iView;
    }

    @Override
    public void onClick(View v) {

    }

}
