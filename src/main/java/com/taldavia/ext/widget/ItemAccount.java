package com.taldavia.ext.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.taldavia.ext.model.AccountHelper;
import com.taldavia.ext.model.AccountInformation;
import com.taldavia.ext.model.ItemData;
import com.ry.gamecenter.tv.R;

public class ItemAccount extends ItemBase {
    /**
     * Created on the first logged-out bind and reused on later binds.
     */
    private LoginReceiver loginReceiver;
    /**
     * Created in init so listeners can be added before the first collapse; the same set runs every
     * collapse.
     */
    private AnimatorSet animeSet;

    public ItemAccount(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();

    }

    public ItemAccount(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public ItemAccount(Context context) {
        super(context);
        init();

    }

    private void init() {
        animeSet = new AnimatorSet();
    }

    @Override
    protected int getItemWidth() {
        return getResources().getDimensionPixelSize(R.dimen.base_item_class_account_width);
    }

    @Override
    protected int getItemHeight() {
        return getResources().getDimensionPixelSize(R.dimen.base_item_class_1_height);
    }

    public void collapse(float xLocation, float yLocation) {
        // Centre of the tile in parent coordinates: half its width plus its x. Example: width 200
        // at x 40 gives 140.
        float itemX = (getRight() - getLeft()) / 2 + getX();
        float itemY = (getBottom() - getTop()) / 2 + getY();

        float offsetX = xLocation - itemX;
        float offsetY = itemY - yLocation;

        // Both scales and the alpha run from 1 to 0 together over 360 ms with deceleration, so the
        // tile ends invisible and at zero size.
        ObjectAnimator scaleXAnime = ObjectAnimator.ofFloat(this, "scaleX", 1.0f, 0.0f);
        ObjectAnimator scaleYAnime = ObjectAnimator.ofFloat(this, "scaleY", 1.0f, 0.0f);
        ObjectAnimator alphaAnime = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f);

        animeSet.setInterpolator(new DecelerateInterpolator());
        animeSet.playTogether(scaleXAnime,scaleYAnime,alphaAnime);
        animeSet.setDuration(360);
        animeSet.start();
    }

    /**
     * Moves focus to the next view to the right before collapsing, so focus leaves the vanishing
     * tile. If nothing lies to the right, focus stays where it is.
     */
    public void focusAndCollapse(int x, int y) {
        View next = this.focusSearch(View.FOCUS_RIGHT);
        if (null != next) {
            next.requestFocus();
        }

        collapse(x, y);

    }

    /**
     * Listeners go on the shared set and so apply to every later collapse.
     */
    public void addAnimatorListener(Animator.AnimatorListener listener) {
        if (null != animeSet) {
            animeSet.addListener(listener);
        }
    }


    @Override
    protected ImageView createFlashView() {
        // With no flash view, ItemBase creates no flash animator for this tile.
        return null;
    }

    @Override
    public void bind(ItemData itemData) {
        super.bind(itemData);
        // The link is replaced only when an account loads; a logged-out tile keeps the link it was
        // bound with.
        if (null != AccountHelper.load(getContext())) {
            imageGroup.showDrawable(R.drawable.item_account_logined);
            itemData.setUrl("hallaccount://");
        } else {
            imageGroup.showDrawable(R.drawable.item_account_not_login);

            // Only a logged-out tile listens for a login; a logged-in tile never registers a
            // receiver. A rebind registers the same receiver again in place of a second one.
            if (null == loginReceiver) {
                loginReceiver = new LoginReceiver();
            }
            loginReceiver.register();
        }
    }

    /**
     * register unregisters first, so calling it again leaves one registration; exceptions from the
     * broadcast manager are ignored in both methods.
     */
    class LoginReceiver extends BroadcastReceiver {

        public void register() {
            unregister();

            try {
                IntentFilter filter = new IntentFilter("com.ry.gamecenter.tv.login");
                LocalBroadcastManager.getInstance(getContext()).registerReceiver(this, filter);
            } catch (Exception e) {

            }
        }

        public void unregister() {
            try {
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(this);
            } catch (Exception e) {

            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            AccountInformation account = intent.getParcelableExtra("result");
            if (null == account) {
                imageGroup.showDrawable(R.drawable.item_account_not_login);
            } else {
                imageGroup.showDrawable(R.drawable.item_account_logined);
                itemData.setUrl("hallaccount://");
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the login receiver when the tile leaves the window; a later logged-out bind
        // registers it again.
        if (null != loginReceiver) {
            loginReceiver.unregister();
        }

        super.onDetachedFromWindow();
    }
}
