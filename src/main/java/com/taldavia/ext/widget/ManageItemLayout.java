package com.taldavia.ext.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.welritro.library.widget.ImageGroup;
import com.taldavia.ext.act.ManageActivity;
import com.taldavia.ext.act.PlayedActivity;
import com.taldavia.ext.db.GameHolder;
import com.taldavia.ext.db.LocalGame;
import com.taldavia.ext.db.PlayedHelper;
import com.taldavia.ext.model.LocalGameManager;
import com.taldavia.ext.tracer.EventTracer;
import com.taldavia.ext.utils.DisplayUtils;
import com.ry.gamecenter.tv.R;

import unnamed.NetworkUtils;

public class ManageItemLayout extends MirrorLayout implements View.OnClickListener, ViewBorderProvider {

    private ImageGroup imageView;
    private FrameLayout frameView;
    private GameHolder game;
    /**
     * Post-incremented per instance, so the first item gets id 4825 and the next 4826; the counter
     * is shared by every instance.
     */
    private static int idCounter = 4825;
    private boolean localPlay = true;

    public ManageItemLayout(Context context) {
        super(context);
        init();
    }

    public ManageItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ManageItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setShowMirror(true);
        // 55 dp gives 55 px at density 1 and more on denser screens, above the 30 px floor that
        // setMirrorHeight enforces.
        setMirrorHeight(DisplayUtils.dpToPx(55.0F, getResources().getDisplayMetrics()));

        // MirrorLayout accepts a single direct child, so manage_item has to inflate to one root
        // view.
        inflate(getContext(), R.layout.manage_item, this);
        setId(idCounter++);
        imageView = (ImageGroup) findViewById(R.id.item_image);
        frameView = (FrameLayout) findViewById(R.id.item_frame);
        // The selector goes on the inner frame, which getViewBorder also returns.
        frameView.setForeground(getResources().getDrawable(R.drawable.main_item_forgeground_selector));
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.setOnClickListener(this);
    }

    /**
     * Logs a click event.
     * 0: click on the played page
     * 1: click on the manage page
     */
    private void trackClick(GameHolder game, int pageCode, View view) {
      switch(pageCode) {
        case 0:
          // The data string of the Intent that launched the host activity is logged with the name
          // and subId; the cast requires the view's context to be an Activity.
          EventTracer.trackEventDetail(getContext(), "counts_gamename_hallplayed",
            game.getName(), ((Activity) view.getContext()).getIntent().getDataString(), game.getSubId(), "");
          break;
        case 1:
          EventTracer.trackEventDetail(getContext(), "detailgameCounts_hallmanage",
            game.getName(), ((Activity) view.getContext()).getIntent().getDataString(), game.getSubId(), "");
          break;
        default: 
          break;
      }
    }

    public void setGame(GameHolder game) {
        this.game = game;
        // imageView is null after onDetachedFromWindow, so this works on an item that is attached
        // or has never been detached.
        imageView.loadImage(new ImageGroup.ImageInfo("", game.getTvPreview()), null, R.drawable.default_place_holder);
        this.invalidate();
    }

    @Override
    public View getViewBorder() {
        return frameView;
    }

    @Override
    public void onClick(View v) {
        if (!localPlay) {
            Intent detailIntent = null;
            // Logged only when the host is ManageActivity; the detail page opens from any
            // activity.
            if (((Activity) v.getContext()).getClass() == ManageActivity.class) {
                this.trackClick(game, 1, v);
            }

            detailIntent = new Intent(Intent.ACTION_VIEW);
            detailIntent.setData(Uri.parse("hallgame://" + game.getSubId()));
            detailIntent.putExtra("page", "hallmanage://");
            getContext().startActivity(detailIntent);
        } else {
            // Looked up by subId; when the game is not known locally, nothing launches and nothing
            // is recorded.
            LocalGame localGame = LocalGameManager.getInstance().getGame(game.getSubId());
            if (localGame != null) {
                try {
                    // Any exception thrown while resolving or starting the launch intent shows the
                    // failure toast instead of propagating.
                    Intent pkgIntent = getContext().getApplicationContext().getPackageManager()
                            .getLaunchIntentForPackage(localGame.getPkgName());
                    getContext().getApplicationContext().startActivity(pkgIntent);
                } catch (Exception e) {
                    NetworkUtils.showToast(getResources().getString(R.string.manage_play_fail), Toast.LENGTH_SHORT);
                }
                // Placed after the try, so the play is recorded even when the launch failed.
                PlayedHelper.recordPlayed(game.getSubId());
            }

            // The played-page event depends only on the host being PlayedActivity, whether or not
            // the game was found.
            if (((Activity) v.getContext()).getClass() == PlayedActivity.class) {
                this.trackClick(game, 0, v);
            }
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        imageView = null;
        super.onDetachedFromWindow();
    }

    /**
     * true launches the local game on click; false opens its detail page.
     */
    public void setClickMethod(boolean localPlay) {
        this.localPlay = localPlay;
    }

}
