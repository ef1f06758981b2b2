/*
 * Shows the action buttons for one installed game: open, upgrade, clear data and uninstall. init
 * inflates the button layout into this group and registers the group as click listener for all
 * four; bindGame must be called first, since clicks are ignored while no GameHolder is bound. Each
 * click except upgrade records a tracking event and then starts another app or a system screen for
 * the game's package, while upgrade queues a download by sub id.
 */
package com.taldavia.ext.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldavia.ext.db.GameHolder;
import com.taldavia.ext.db.LocalGame;
import com.taldavia.ext.db.PlayedHelper;
import com.taldavia.ext.download.DownloadTaskManager;
import com.taldavia.ext.model.LocalGameManager;
import com.taldavia.ext.tracer.EventTracer;
import com.ry.gamecenter.tv.R;

public class DetailButtonGroup extends LinearLayout implements View.OnClickListener {

    private TextView openButton;
    private TextView upgradeButton;
    private TextView clearDataButton;
    private TextView uninstallButton;
    private GameHolder gameHolder;

    public DetailButtonGroup(Context context) {
        super(context);
        init();
    }

    public DetailButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DetailButtonGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The static inflate with this as root attaches the layout's views to this group, so
        // findViewById below finds them.
        this.inflate(getContext(), R.layout.detail_button_group, this);
        openButton = (TextView) this.findViewById(R.id.detail_game_open);
        upgradeButton = (TextView) this.findViewById(R.id.detail_game_upgrade);
        clearDataButton = (TextView) this.findViewById(R.id.detail_game_cleardata);
        uninstallButton = (TextView) this.findViewById(R.id.detail_game_uninstall);
        openButton.setOnClickListener(this);
        upgradeButton.setOnClickListener(this);
        clearDataButton.setOnClickListener(this);
        uninstallButton.setOnClickListener(this);
    }

    /**
     * The upgrade button is shown only when a local record for the sub id exists and reports an
     * upgrade; focus then moves to the open button.
     */
    public void bindGame(GameHolder holder) {
        this.gameHolder = holder;
        LocalGame localGame = LocalGameManager.getInstance().getGame(holder.getSubId());
        if (localGame != null && localGame.isUpgrade()) {
            upgradeButton.setVisibility(View.VISIBLE);

        } else {
            upgradeButton.setVisibility(View.GONE);
        }

        openButton.requestFocus();
    }

    @Override
    public void onClick(View v) {
        if (gameHolder == null) {
            return;
        }

        if (openButton == v) {
            LocalGame localGame = LocalGameManager.getInstance().getGame(gameHolder.getSubId());
            if (localGame != null) {
                try {
                    // The event depends on the host Activity's intent: with no "page" extra it
                    // names the detail screen and carries the intent's data string, otherwise it
                    // names the topic screen and carries the page value.
                    String resource = ((Activity) getContext()).getIntent().getDataString();
                    Bundle bundle = ((Activity) getContext()).getIntent().getExtras();
                    String page = bundle.getString("page");
                    if (page == null) {
                        EventTracer.trackEventDetail(getContext(), "openCounts_detaligameInstall", gameHolder.getName(),
                                resource, gameHolder.getSubId(), "");
                    } else {
                        EventTracer.trackEventDetail(getContext(), "openGame_TopicGame", gameHolder.getName(),
                                page, gameHolder.getSubId(), "");
                    }
                    // Launch uses the package name from the local record; any failure in tracking
                    // or launch is printed and dropped.
                    Intent intent = getContext().getApplicationContext().getPackageManager()
                            .getLaunchIntentForPackage(localGame.getPkgName());
                    getContext().getApplicationContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Recorded whenever a local record exists, even if the launch above threw.
                PlayedHelper.recordPlayed(gameHolder.getSubId());
            }
        } else if (upgradeButton == v) {
            // Queued by sub id; no tracking event is sent for upgrades.
            DownloadTaskManager.getInstance().addTaskBySubId(gameHolder.getSubId());
        } else if (uninstallButton == v) {
            try {
                String resource = ((Activity) getContext()).getIntent().getDataString();
                Bundle bundle = ((Activity) getContext()).getIntent().getExtras();
                String page = bundle.getString("page");
                if (page == null) {
                    EventTracer.trackEventDetail(getContext(), "Uninstallcounts_detailgameInstall", gameHolder.getName(),
                            resource, gameHolder.getSubId(), "");
                } else {
                    EventTracer.trackEventDetail(getContext(), "unInstallGame_TopicGame", gameHolder.getName(),
                            page, gameHolder.getSubId(), "");
                }
                // The system delete action for the holder's package name shows the uninstall
                // prompt; exceptions here are dropped without output.
                Intent uninstallIntent = new Intent(Intent.ACTION_DELETE);
                uninstallIntent.setData(Uri.parse("package:" + gameHolder.getPackageName()));
                getContext().startActivity(uninstallIntent);
            } catch (Exception e) {

            }
        } else if (clearDataButton == v) {
            try {
                String resource = ((Activity) getContext()).getIntent().getDataString();
                Bundle bundle = ((Activity) getContext()).getIntent().getExtras();
                String page = bundle.getString("page");
                if (page == null) {
                    EventTracer.trackEventDetail(getContext(), "clearDatacounts_detailgameInstall", gameHolder.getName(),
                            resource, gameHolder.getSubId(), "");
                } else {
                    EventTracer.trackEventDetail(getContext(), "clearData_TopicGame", gameHolder.getName(),
                            page, gameHolder.getSubId(), "");
                }

                // Opens the system app-details settings screen for the package, where data can be
                // cleared; this group does not clear data itself.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);  
                intent.setData(Uri.parse("package:" + gameHolder.getPackageName()));
                getContext().startActivity(intent);  
                
                
            } catch (Exception e) {

            }
        }
    }
}
