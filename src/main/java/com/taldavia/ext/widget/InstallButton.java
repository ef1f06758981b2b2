/*
 * A text view that serves as the single action button for one game. It chooses its label, enabled
 * state and click listener from three things: the game's sort, its local installed record and its
 * download record. bind must run first, because it stores the game and sub id that every listener
 * reads. For "Game" entries it also registers a download observer that reruns refreshButton on
 * each change, and then it refreshes once. Install and upgrade clicks also start an
 * AutoInstallObserver, which refreshes the button and reports a finished download once. Click
 * handlers read the hosting activity's intent, so the view's context must be an Activity.
 */
package com.taldavia.ext.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.taldavia.ext.act.WekitH5Activity;
import com.taldavia.ext.db.DownloadCache;
import com.taldavia.ext.db.GameHolder;
import com.taldavia.ext.db.LocalGame;
import com.taldavia.ext.db.PlayedHelper;
import com.taldavia.ext.download.DownloadInstaller;
import com.taldavia.ext.download.DownloadObserver;
import com.taldavia.ext.download.DownloadState;
import com.taldavia.ext.download.DownloadTaskManager;
import com.taldavia.ext.model.LocalGameManager;
import com.taldavia.ext.tracer.EventTracer;
import com.ry.gamecenter.tv.R;

import unnamed.NetworkUtils;

public class InstallButton extends TextView {
    /**
     * Sub id of the bound game, set by bind. It is the key for the local game and download lookups
     * in refreshButton and in each listener.
     */
    protected String gameSubId;
    private TextView openButton;
    /**
     * Bound game: its sort picks the web or native path, and its name and sub id go into tracked
     * events.
     */
    private GameHolder gameHolder;
    /**
     * Created on the first bind of a "Game" entry and reused on later binds. It is nulled on
     * detach, so a later bind builds and registers a new one.
     */
    private DownloadObserver downloadObserver;
    /**
     * Created on the first install or upgrade click and then reused, so repeated clicks rewatch
     * one observer instead of creating more.
     */
    AutoInstallObserver autoInstallObserver;

    public InstallButton(Context context) {
        super(context);
    }

    public InstallButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InstallButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Records an install event and then starts the auto-install observer on the current sub id.
     * The event detail is the intent's data string when the extras hold no "page" value, and the
     * page otherwise. InstallClickListener calls this before queuing the task, so the observer is
     * already watching when the task is added.
     */
    private void trackAndInstall() {
        Intent intent = ((Activity) getContext()).getIntent();
        String ads = intent.getDataString();
        String page = intent.getExtras().getString("page");
        if (page == null){
            EventTracer.trackEventDetail(getContext(), "downloadcounts_detailgameUninstall", gameHolder.getName(), ads, gameHolder.getSubId(), "");
        }else{
            EventTracer.trackEventDetail(getContext(), "downloadGameCounts_TopicGame", gameHolder.getName(), page, gameHolder.getSubId(), "");
        }
        // watch is called on every click with the current sub id, whether the observer is new or
        // reused.
        if (autoInstallObserver == null) {
            autoInstallObserver = new AutoInstallObserver(getContext());
        }
        autoInstallObserver.watch(gameSubId);
    }

    /**
     * Picks the button state in priority order. An "Html5" entry always gets launch. Otherwise, an
     * installed game with no download record gets upgrade or launch. A missing local game, or any
     * download record, goes to the download branch, which maps the parsed status to a label and
     * listener. Example: a game that is installed but has a download record (such as one queued by
     * an upgrade click) is handled by the download branch, not by launch.
     */
    private void refreshButton() {

// Web entries skip all local and download lookups; the launch label opens the page through
// OpenH5ClickListener.
if (gameHolder.getSort().equals("Html5")){

    setEnabled(true);
    setOnClickListener(new OpenH5ClickListener());
    setText(R.string.install_button_launch);

}else {

    LocalGame localGame = LocalGameManager.getInstance().getGame(gameSubId);
    DownloadCache downloadCache = DownloadTaskManager.getInstance().getBySubId(gameSubId);
    // An installed game shows upgrade or launch only while no download record exists for it.
    if (localGame != null && downloadCache == null) {
        if (localGame.isUpgrade()) {
            setEnabled(true);
            setOnClickListener(new UpgradeClickListener());
            setText(R.string.install_button_upgrade);
        } else {
            setEnabled(true);
            setOnClickListener(new LaunchClickListener());
            setText(R.string.install_button_launch);
            // The separate open button is hidden only in the launch case; other states leave its
            // visibility unchanged.
            if (openButton != null) {
                openButton.setVisibility(View.GONE);
            }
        }
    } else {
        setEnabled(true);
        // Clears the previous listener; each branch below sets its own or, while installing,
        // leaves none.
        setOnClickListener(null);
        // No download record here means no local game either, so a fresh install is offered.
        if (downloadCache == null) {
            setText(R.string.install_button_install);
            setOnClickListener(new InstallClickListener());
        } else {
            DownloadState state = DownloadState.parse(downloadCache.getSysStatus());
            // A finished download shows as installing and disabled while the network is up.
            // Offline, it offers a manual install that opens the downloaded package through
            // ResumeClickListener.
            if (state == DownloadState.FINISH) {
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    setOnClickListener(null);
                    setText(R.string.install_button_installing);
                    setEnabled(false);
                } else {
                    setEnabled(true);
                    setText(R.string.install_button_manual_install);
                    setOnClickListener(new ResumeClickListener());
                }
            } else if (state == DownloadState.INSTALL) {
                setOnClickListener(null);
                setText(R.string.install_button_installing);
                setEnabled(false);
            } else if (state == DownloadState.INSTALLERR) {
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    setOnClickListener(new RetryClickListener());
                    setText(R.string.install_button_retry);
                    setEnabled(true);
                } else {
                    setOnClickListener(new CancelClickListener());
                    setEnabled(true);
                    setText(R.string.install_button_delete);
                }
            }else if (state == DownloadState.ERROR) {
                    setOnClickListener(new CancelClickListener());
                    setEnabled(true);
                    setText(R.string.install_button_download_error);
                EventTracer.trackEventDetail(getContext(),"debugInfo","","","","net_work_error");
                }else {
                setEnabled(true);
                setOnClickListener(new CancelClickListener());
                setText(R.string.install_button_cancel);
            }
        }
    }
}
    }

    /**
     * Must run before the button is shown or clicked. Only "Game" entries get a download observer;
     * other sorts are refreshed here once and not again on download changes. On a rebind, the same
     * observer is pointed at the new sub id.
     */
    public void bind(GameHolder gameHolder) {
        this.gameSubId = gameHolder.getSubId();
        this.gameHolder = gameHolder;
        if (gameHolder.getSort().equals("Game")){
            if (downloadObserver == null) {
                // The anonymous observer calls back into this view, so each change for the watched
                // id relabels the button.
                downloadObserver = new DownloadObserver(getContext()) {
                    @Override
                    public void onDownloadChanged() {
                        refreshButton();
                    }
                };
            }
            downloadObserver.watch(gameHolder.getSubId());
        }
        refreshButton();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Nulling the observer after unregistering makes the next bind create and register a fresh
        // one.
        if (downloadObserver != null) {
            downloadObserver.unregister();
        }
        downloadObserver = null;
        super.onDetachedFromWindow();
    }

    /**
     * Follows a download started from this button. Each change refreshes the button. The first
     * change whose record parses as FINISH unregisters the observer and records a finish event.
     */
    class AutoInstallObserver extends DownloadObserver {
        /**
         * Ensures the finish report is sent at most once for this observer object.
         */
        private boolean finishHandled = false;

        public AutoInstallObserver(Context context) {
            super(context);
        }

        @Override
        public void onDownloadChanged() {
            // The refresh runs before the state check, so the label also follows the change that
            // ends watching.
            refreshButton();
            DownloadCache downloadCache = DownloadTaskManager.getInstance().getBySubId(gameSubId);
            if (downloadCache != null) {
                DownloadState state = DownloadState.parse(downloadCache.getSysStatus());
                if (state == DownloadState.FINISH && !finishHandled) {
                    // Report the finished download only once, then stop watching
                    unregister();
                    finishHandled = true;

                        // Qualified with the outer instance so the activity intent comes from the
                        // button's context.
                        String ads = ((Activity)InstallButton.this.getContext()).getIntent().getDataString();
                        String page = ((Activity)InstallButton.this.getContext()).getIntent().getExtras().getString("page");
                        // Uses the same detail rule as trackAndInstall: the data string when there
                        // is no page extra, otherwise the page.
                        if (page == null){
                            EventTracer.trackEventDetail(InstallButton.this.getContext(), "finshdowncounts_detailgameUninstall", gameHolder.getName(), ads, gameHolder.getSubId(), "");
                        }else{
                            EventTracer.trackEventDetail(InstallButton.this.getContext(), "finishDownloadCounts_TopicGame", gameHolder.getName(), page, gameHolder.getSubId(), "");
                        }
                }
            }
        }
    }

    /**
     * Reports an upgrade click, starts the shared auto-install observer and queues a download task
     * for the sub id, just as an install does.
     */
    class UpgradeClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = ((Activity) getContext()).getIntent();
            String ads = intent.getDataString();
            String page = intent.getExtras().getString("page");
            if (page == null){
                EventTracer.trackEventDetail(getContext(), "downloadUpgradecounts_detailgame", gameHolder.getName(), ads, gameHolder.getSubId(), "");
            }else{
                EventTracer.trackEventDetail(getContext(), "downloadUpgradeGameCounts_TopicGame", gameHolder.getName(), page, gameHolder.getSubId(), "");
            }
            if (autoInstallObserver == null) {
                autoInstallObserver = new AutoInstallObserver(getContext());
            }
            autoInstallObserver.watch(gameSubId);
            // Queued after watch, so the observer is registered when the task starts changing
            // state.
            DownloadTaskManager.getInstance().addTaskBySubId(gameSubId);
        }
    }

    /**
     * Opens the already downloaded package for manual install; it is the listener for a finished
     * download seen while offline. Does nothing if the download record is gone by the time of the
     * click.
     */
    class ResumeClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            DownloadCache cache = DownloadTaskManager.getInstance().getBySubId(gameSubId);
            if (cache != null) {
                DownloadInstaller.getInstance().openApkFile(cache.getDownloadId());
            }
        }
    }

    /**
     * Reads the local game again at click time, so a game removed since the last refresh does
     * nothing. Tracking and launching share one try block whose exceptions are ignored, and the
     * game is still recorded as played whenever the local record exists.
     */
    class LaunchClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            LocalGame localGame = LocalGameManager.getInstance().getGame(gameSubId);
            if (localGame != null) {
                try {
                    String ads = ((Activity)getContext()).getIntent().getDataString();
                    String page = ((Activity)getContext()).getIntent().getExtras().getString("page");
                    if (page == null){
                        EventTracer.trackEventDetail(getContext(), "openCounts_detaligameInstall", gameHolder.getName(), ads, gameHolder.getSubId(), "");
                    }else{
                        EventTracer.trackEventDetail(getContext(), "openGame_TopicGame", gameHolder.getName(), page, gameHolder.getSubId(), "");
                    }
                    Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(localGame.getPkgName());
                    getContext().startActivity(intent);
                } catch (Exception ex) {
                }
                PlayedHelper.recordPlayed(gameSubId);
            }
        }
    }
    /**
     * Tracks and starts watching before queuing the task, in the same order as the upgrade click.
     */
    class InstallClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            trackAndInstall();
            DownloadTaskManager.getInstance().addTaskBySubId(gameSubId);
        }
    }
    /**
     * Opens the game's path in the web activity under the "url" extra; any failure to start it is
     * ignored.
     */
    class OpenH5ClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {

                try {
                    Intent intent = new Intent(getContext(), WekitH5Activity.class);
                    intent.putExtra("url", gameHolder.getPath());
                    getContext().startActivity(intent);
                } catch (Exception ex) {

                }

        }
    }
    /**
     * Shared by the cancel, delete and download-error states. It reports with the page or
     * data-string detail rule, then cancels the task for the sub id.
     */
    class CancelClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = ((Activity) getContext()).getIntent();
            String ads = intent.getDataString();
            String page = intent.getExtras().getString("page");
            if (page == null){
                EventTracer.trackEventDetail(getContext(), "canceldownloadcounts_detailgameUninstall", gameHolder.getName(), ads, gameHolder.getSubId(), "");
            }else{
                EventTracer.trackEventDetail(getContext(), "cancelDownloadCounts_TopicGame", gameHolder.getName(), page, gameHolder.getSubId(), "");
            }
            DownloadTaskManager.getInstance().cancelBySubId(gameSubId);
        }
    }
    class RetryClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Does nothing when no download record exists at click time.
            DownloadCache cache = DownloadTaskManager.getInstance().getBySubId(gameSubId);
            // Installs the downloaded package again, allowed to retry.
            if (cache != null) {
                DownloadInstaller.getInstance().scheduleInstall(cache.getDownloadId(), true);
            }
        }
    }

    /**
     * Optional open button, hidden once the game is ready to launch.
     */
    public void setOpenButton(TextView openButton) {
        this.openButton = openButton;
    }
}
