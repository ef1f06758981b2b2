/*
 * bind stores the item, points a StatusObserver at the item's game sub id, loads the picture and
 * title, and builds overlay views for the item's effects. refreshStatus sets the install or
 * upgrade flag and the progress ring from the local game and download records; it runs at init, at
 * the end of bind and on each download change. A click opens the downloaded package when a
 * finished download exists and there is no network. Otherwise it logs an event for the link and
 * starts it. Focus changes are passed to the effects, matched to overlay children by index.
 */
package com.taldavia.ext.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritro.library.widget.ImageGroup;
import com.taldavia.ext.act.WekitH5Activity;
import com.taldavia.ext.db.DownloadCache;
import com.taldavia.ext.db.LocalGame;
import com.taldavia.ext.download.DownloadInstaller;
import com.taldavia.ext.download.DownloadObserver;
import com.taldavia.ext.download.DownloadState;
import com.taldavia.ext.download.DownloadTaskManager;
import com.taldavia.ext.model.ItemData;
import com.taldavia.ext.model.LocalGameManager;
import com.taldavia.ext.tracer.EventTracer;
import com.ry.gamecenter.tv.R;

import java.util.List;

import unnamed.NetworkUtils;

/**
 * Base tile that shows a picture, title, installed or upgrade flag and download progress, and
 * opens its link on click. Subclasses give the size through getItemWidth() and getItemHeight(), and an
 * optional flash picture.
 */
public abstract  class  ItemBase extends MirrorLayout implements View.OnClickListener, ViewBorderProvider{
    /**
     * Id counter shared by all tiles; each new tile takes the current value and increments it, so
     * tiles made in the process get distinct ids.
     */
    private static int nextId = 0x11ad;
    protected ImageGroup imageGroup;
    private RingProgress progressRing;
    /**
     * Created in init, before any bind; unregistered and nulled on detach.
     */
    private StatusObserver statusObserver;
    private FrameLayout borderLayout;
    private ImageView statusIcon;
    private FrameLayout installLayout;
    private TextView tipText;
    protected ItemData itemData;
    /**
     * Stays null for tiles bound only to items without a game holder, which keeps the flag and
     * progress hidden.
     */
    private String subId;
    private FrameLayout animationLayout;
    /**
     * At most one per tile, made by the first flash effect that has a view; it is also stored as a
     * view tag.
     */
    private ObjectAnimator flashAnimator;

    public ItemBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ItemBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ItemBase(Context context) {
        super(context);
        init();
    }

    private void trackEvent(String url) {
        if ("halllogin://".equals(url)) {
            EventTracer.trackEvent(getContext(), "counts_hallLogin");

        } else if ("hallaccount://".equals(url)) {
            EventTracer.trackEvent(getContext(), "counts_hallAccount");

        } else if ("hallplayed://".equals(url)) {
            EventTracer.trackEvent(getContext(), "counts_hallplayed");

        } else if ("hallmanage://".equals(url)) {
            EventTracer.trackEvent(getContext(), "counts_hallmanage");
        } else if (url != null && url.startsWith("hallgame://")) {
            // refreshStatus sets the flag's visibility from the local game record, so this
            // reflects install state as of the last refresh.
            if (statusIcon.getVisibility() == View.VISIBLE) {
                EventTracer.trackEventDetail(getContext(), "counts_detailgameInstall", itemData.getGameHolder().getName(), "", itemData.getGameHolder().getSubId(), "");
            } else {
                EventTracer.trackEventDetail(getContext(), "counts_detailgameUninstall", itemData.getGameHolder().getName(), "", itemData.getGameHolder().getSubId(), "");
            }
        }else if (url != null && url.startsWith("hallsubjectlist://")){
            EventTracer.trackEventDetail(getContext(),"nameCounts_TopicGame","",url,"","");
        }else {
            EventTracer.trackEvent(getContext(), "unknowEvent");
        }
    }

    /**
     * Inflates the shared layout into the tile and finds the child views. The refreshStatus call
     * here has no sub id, so the flag and progress start hidden. The tile is its own click
     * listener.
     */
    private void init() {
        setId(nextId++);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnClickListener(this);
        statusObserver = new StatusObserver(getContext());
        View contentView = inflate(getContext(), R.layout.item_base_layout, null);
        addView(contentView);
        borderLayout = (FrameLayout) contentView.findViewById(R.id.item_base_layout);
        borderLayout.setForeground(getResources().getDrawable(R.drawable.main_item_forgeground_selector));
        imageGroup = (ImageGroup) contentView.findViewById(R.id.item_image);
        progressRing = (RingProgress) contentView.findViewById(R.id.item_progress);
        tipText = (TextView) contentView.findViewById(R.id.item_tip_text);
        statusIcon = (ImageView) contentView.findViewById(R.id.item_status);
        installLayout = (FrameLayout) contentView.findViewById(R.id.item_install);
        animationLayout = (FrameLayout) contentView.findViewById(R.id.item_animation);
        refreshStatus();
    }

    private void refreshStatus() {
        if (TextUtils.isEmpty(subId)) {
            statusIcon.setVisibility(View.INVISIBLE);
            installLayout.setVisibility(View.INVISIBLE);
        } else {
            LocalGame localGame = LocalGameManager.getInstance().getGame(subId);
            if (localGame !=null) {
                // Upgrade flag when the local game reports an upgrade, install flag otherwise.
                // Either is shown only when a local game exists.
                if (localGame.isUpgrade()) {
                    statusIcon.setImageResource(R.drawable.upgrade_flag);
                } else {
                    statusIcon.setImageResource(R.drawable.install_flag);
                }
            }
            statusIcon.setVisibility(localGame == null ? View.INVISIBLE : View.VISIBLE);

            DownloadCache downloadCache = DownloadTaskManager.getInstance().getBySubId(subId);
            // The progress layout is shown whenever a download record exists, whatever its state.
            if (downloadCache != null) {
                installLayout.setVisibility(View.VISIBLE);
                // Received over total as a float, scaled and rounded to a whole percent. Example:
                // 30 of 120 gives 0.25 and a ring value of 25.
                float progressPercent = downloadCache.getRecv() * 1.0f / downloadCache.getTotal();
                progressRing.setProgress(Math.round(progressPercent * 100));
            } else {
                installLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    protected abstract int getItemWidth();

    /**
     * Must be called before clicks or focus changes, which read itemData. Effects add overlay
     * children in list order, one per effect, except that a flash effect whose createFlashView
     * returns null adds none.
     */
    public void bind(ItemData itemData) {
        this.itemData = itemData;
        if (itemData.getGameHolder() != null) {
            this.subId = itemData.getGameHolder().getSubId();
            statusObserver.watch(subId);
        }
        tipText.setVisibility(TextUtils.isEmpty(itemData.getTitle()) ? View.INVISIBLE : View.VISIBLE);
        tipText.setText(itemData.getTitle());
        imageGroup.loadImage(new ImageGroup.ImageInfo(null, itemData.getImageKey()), null, R.drawable.default_place_holder);
        List<ItemData.ItemEffect> effects = this.itemData.getEffects();
        if (effects != null) {
            animationLayout.setVisibility(View.VISIBLE);
            for (final ItemData.ItemEffect effect : effects) {
                // An effect without params counts as having no animate type, so it takes the image
                // path below.
                String animateType = (effect.getParams() == null ? "" : effect.getParams().optString("animate"));
                // A flash effect has an empty image key and animate set to "flash"; any other
                // effect loads its image key into an inflated image group.
                if (TextUtils.isEmpty(effect.getImageKey()) && "flash".equals(animateType)) {
                    final ImageView flashView = createFlashView();
                    if (flashView != null) {
                        animationLayout.addView(flashView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        flashView.setVisibility(View.INVISIBLE);
                    }


                    // Only one flash animator per tile; later flash effects still add their view
                    // but get no animator, and a tile without a flash view gets none.
                    if (flashView != null && flashAnimator == null) {
                        // Sweeps the flash view from one tile width to the left, through its own
                        // place, to one width to the right in 500 ms. Example: width 300 runs
                        // -300, 0, 300.
                        flashAnimator = ObjectAnimator.ofFloat(flashView, "translationX", -getItemWidth(), 0.0f, getItemWidth());
                        flashAnimator.setDuration(500);
                        flashAnimator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                                flashView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                flashView.setVisibility(View.INVISIBLE);
                                // Repeat the flash sweep after a pause
                                NetworkUtils.postDelayed(getContext(), new Runnable() {
                                    @Override
                                    public void run() {
                                        // Restarts the same animator 15000 ms after each sweep
                                        // ends, so the flash repeats while it runs.
                                        flashAnimator.start();
                                    }
                                }, 15000);
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {
                            }
                        });
                        flashAnimator.start();
                        // The tag makes the animator retrievable from the tile under the
                        // stop_flashanimation key.
                        setTag(R.id.stop_flashanimation, flashAnimator);
                    }
                } else {
                    ImageGroup effectImage = (ImageGroup) inflate(getContext(), R.layout.recommend_layout, null);
                    effectImage.loadImage(new ImageGroup.ImageInfo("", effect.getImageKey()), null, R.drawable.translate_background);
                    animationLayout.addView(effectImage, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                }
            }
        }
        // Refreshes last, after subId is set, so the status matches the newly bound game.
        this.refreshStatus();
    }

    protected abstract int getItemHeight();

    protected abstract ImageView createFlashView();

    @Override
    public View getViewBorder() {
        return borderLayout;
    }

    @Override
    public void onClick(View v) {
        DownloadCache downloadCache = DownloadTaskManager.getInstance().getBySubId(subId);
        // The package shortcut is taken only when a record exists, parses as FINISH and there is
        // no network; with network, a finished download falls through to the link.
        if (downloadCache != null && DownloadState.parse(downloadCache.getSysStatus()) == DownloadState.FINISH && !NetworkUtils.isNetworkAvailable(getContext())) {
            DownloadInstaller.getInstance().openApkFile(downloadCache.getDownloadId());
        } else {
            String resolvedUrl = itemData.getUrl();
            // Tracking runs before the link is checked, so a null or empty link still records an
            // unknown event.
            trackEvent(resolvedUrl);
            if (resolvedUrl != null && !TextUtils.isEmpty(resolvedUrl)) {
                if (resolvedUrl.startsWith("http://")) {
                    Intent intent = new Intent(getContext(), WekitH5Activity.class);
                        intent.putExtra("url", resolvedUrl);
                        intent.putExtra("startTag", "fromApk");
                    getContext().startActivity(intent);
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(resolvedUrl));
                        intent.putExtra("ad", resolvedUrl);
                        intent.putExtra("startTag", "fromApk");
                        getContext().startActivity(intent);
                    } catch (Exception ex) {
                        // A link that no activity handles is printed and otherwise ignored.
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        imageGroup = null;
        // Unregistering stops download changes from refreshing a detached tile.
        statusObserver.unregister();
        statusObserver = null;
        super.onDetachedFromWindow();
    }

    /**
     * Reruns refreshStatus on each download change for the watched sub id.
     */
    class StatusObserver extends DownloadObserver {

        public StatusObserver(Context context) {
            super(context);
        }

        @Override
        public void onDownloadChanged() {
            refreshStatus();
        }

    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // The overlay is visible only after bind received an effect list.
        if (animationLayout.getVisibility() == View.VISIBLE && itemData.getEffects().size() > 0) {

            // Each effect receives the overlay child at the same index; the loop stops at the
            // smaller of the two counts.
            for (int i = 0; i < animationLayout.getChildCount()  && i<itemData.getEffects().size(); i++) {
                if (gainFocus) {
                    itemData.getEffects().get(i).onFocusGained(animationLayout.getChildAt(i));
                } else {
                    itemData.getEffects().get(i).onFocusLost(animationLayout.getChildAt(i));
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Measures at the subclass size exactly, whatever the parent's constraints.
        int width = getItemWidth();
        int height = getItemHeight();
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
