/*
 * Builds the main screen from a recommendation layout fed by a loader, an empty-state holder and a
 * status bar whose items are pushed to a RemoteStatusBar service. onCreateView finds the views and
 * wires key and click handling. onActivityCreated then starts the recommend loader and calls
 * initStatusBar, which registers two receivers, builds the item list and binds the service; items
 * are first sent only when onConnected fires. The clock and notice items stay in fields so the
 * time-tick and update-message receivers can change them in place, and onDestroy unbinds the
 * service and unregisters both receivers.
 */
package com.taldavia.ext.act.main;

import android.animation.LayoutTransition;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welritro.library.widget.LoadResult;
import com.welritro.library.widget.ViewEmptyHolder;
import com.taldavia.ext.app.BaseFragment;
import com.taldavia.ext.model.AccountHelper;
import com.taldavia.ext.model.ItemGroup;
import com.taldavia.ext.model.StatusBarItem;
import com.taldavia.ext.push.PushManager;
import com.taldavia.ext.tracer.EventTracer;
import com.taldavia.ext.tracer.FragmentTracer;
import com.taldavia.ext.widget.CrossLayout;
import com.taldavia.ext.widget.RecommendLayout;
import com.taldavia.ext.widget.RemoteStatusBar;
import com.taldavia.ext.widget.StatusBarLayout;
import com.ry.gamecenter.tv.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.NetworkUtils;

public class MainFragment extends BaseFragment {

	private static final String TAG = MainFragment.class.getSimpleName();

	// the main recommendation
	private RecommendLayout recommendLayout;

	/**
	 * True while the main page is the one shown; onPageChanged keeps it current, and the status
	 * bar key listener forwards keys only while it holds.
	 */
	private boolean mainVisible = true;

	private ViewEmptyHolder emptyHolder;

	private StatusBarLayout statusBarLayout;

	private Handler handler;

	private TimeTickReceiver timeTickReceiver;

    private UpdateMessageReceiver updateMessageReceiver;

	/**
	 * Set once in initStatusBar and resent in full on every onConnected; later changes go through
	 * addItem, updateItem and removeItem instead, so they never enter this array.
	 */
	private StatusBarItem[] statusBarItems;

	private RemoteStatusBar statusBarController;

	/**
	 * Kept so TimeTickReceiver can retitle this same object and push it again with updateItem
	 * under its id.
	 */
	private StatusBarItem clockItem;

	/**
	 * Null whenever no notice item is on the status bar; UpdateMessageReceiver uses that null to
	 * choose between addItem and updateItem.
	 */
	private StatusBarItem informItem;

	/**
	 * Must run after onCreateView because the RemoteStatusBar wraps statusBarLayout. Items go into
	 * the list in this order: account (only when logged in), network, clock, then notices.
	 */
	private void initStatusBar() {
		handler = new Handler();

		// Both receivers are created here and unregistered in onDestroy, so onDestroy relies on
		// this method having run.
		timeTickReceiver = new TimeTickReceiver();
		timeTickReceiver.register();

        updateMessageReceiver = new UpdateMessageReceiver();
        updateMessageReceiver.register();

		List<StatusBarItem> items = new ArrayList<StatusBarItem>();

		// account icon
		StatusBarItem statusItem = new StatusBarItem();
		statusItem.setId(R.id.status_bar_user);
		statusItem.setIcon(BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_user_not_login));
		statusItem.setBigIcon(BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_user_not_login_big));
		statusItem.setTitle("未登录");
		statusItem = new StatusBarItem();

		statusItem.setIcon(BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_inform));
		statusItem.setBigIcon(BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_inform_big));
		statusItem.setTitle("通知");

		// Only a stored account adds an account item at this point; with no account, the bar
		// starts without one.
		if (AccountHelper.load(getActivity()) != null) {
			statusItem = new StatusBarItem();

			statusItem.setId(R.id.status_bar_user);
			statusItem.setIcon(BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_user));
			statusItem.setBigIcon(BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_user_big));
			statusItem.setTitle("个人账户");
            items.add(statusItem);
		}

		// wire/wifi icon
		statusItem = new StatusBarItem();
		StatusBarItem wireItem = new StatusBarItem();
		statusItem.setId(R.id.status_bar_wifi);
		wireItem.setId(R.id.status_bar_lan);
		// A network item is added only when a connection is available. Type 0 adds the wired item
		// with id status_bar_lan, type 1 adds the Wi-Fi item with id status_bar_wifi, and type 2
		// adds nothing.
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			switch (getNetworkType(getActivity())) {
			case 0:
				wireItem.setIcon(BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_wire));
				wireItem.setBigIcon(BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_wire_big));
				wireItem.setTitle("有线");
				items.add(wireItem);
				break;
			case 1:
				statusItem.setIcon(BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_wifi));
				statusItem
						.setBigIcon(BitmapFactory.decodeResource(getResources(),
								R.drawable.ic_wifi_big));
				statusItem.setTitle("Wi-Fi");
				items.add(statusItem);
				break;
			default:
				break;
			}
		}

		// clock icon
		clockItem = new StatusBarItem();
		clockItem.setId(R.id.status_bar_clock);
		clockItem.setIcon(BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_clock));
		clockItem.setBigIcon(BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_clock_big));
		// Title and subtitle get the same HH:mm text, which TimeTickReceiver replaces each minute.
		String currentTime = currentTimeText();
		clockItem.setTitle(currentTime);
		clockItem.setSubtitle(currentTime);
		items.add(clockItem);

		// Unread count from PushManager for the argument 2. The notice item is built only when the
		// count is non-zero, and its title embeds the count.
		int informCount = PushManager.getInstance(getActivity()).countUnread(2);
		boolean informExists = informCount != 0;

		if (informExists) {
			informItem = new StatusBarItem();

			informItem.setId(R.id.status_bar_inform);
			informItem.setIcon(BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_inform));
			informItem.setBigIcon(BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_inform_big));
			informItem.setTitle("收到" + informCount + "条消息");
			items.add(informItem);
		}

		// Copied to an array so the connection listener can resend the same set each time the
		// service connects.
		statusBarItems = items.toArray(new StatusBarItem[items.size()]);
		statusBarController = new RemoteStatusBar(getActivity(),
				statusBarLayout);
		statusBarController
				.setConnectionListener(new RemoteStatusBar.ConnectionListener() {

					@Override
					public void onDisconnected() {
					}

					@Override
					public void onConnected() {
						statusBarController.setItems(statusBarItems);
					}
				});
		statusBarController.bindService();
	}

	/**
	 * Zero-pads the local hour (0-23) and minute into HH:mm. For example, hour 7 and minute 3 give
	 * 07:03, and hour 14 and minute 30 give 14:30.
	 */
	private String currentTimeText() {
		Time time = new Time();
		time.setToNow();

		int mHour = time.hour;
		int mMinute = time.minute;

		String hour = mHour < 10 ? "0" + mHour : mHour + "";
		String minute = mMinute < 10 ? "0" + mMinute : mMinute + "";

		return hour + ":" + minute;
	}

	// 0: ethernet, 1: wifi, 2: neither connected
	private int getNetworkType(Context context) {
		// Ethernet is checked before Wi-Fi, so a device with both connected reports 0. A null
		// NetworkInfo, as when the device lacks that network type, counts as not connected.
		ConnectivityManager manager = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo ethernetNetInfo = manager
				.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
		NetworkInfo wifiNetInfo = manager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		int type;

		if (ethernetNetInfo != null && ethernetNetInfo.isConnected()) {
			type = 0;
		} else if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
			type = 1;
		} else {
			type = 2;
		}

		return type;
	}

	@Override
	public void trackPageView() {
		FragmentTracer.trackFragment(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_layout, container, false);
		recommendLayout = (RecommendLayout) view
				.findViewById(R.id.main_container);
		// Watches for the end of child-removal animations so the fragment can react when the last
		// recommendation card disappears.
		recommendLayout.getLayoutTransition().addTransitionListener(new LayoutTransitionListener());

		emptyHolder = (ViewEmptyHolder) view.findViewById(R.id.view_empty);

		statusBarLayout = (StatusBarLayout) view.findViewById(R.id.status_bar);
		// Keys reach the status bar only while the main page is shown and recommendations exist.
		// Returning false lets every key event continue to other handlers.
		statusBarLayout.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (mainVisible && recommendLayout.getChildCount() > 0) {
					statusBarLayout.onKey(v, keyCode, event);
				}
				return false;
			}
		});

		// Clicks are routed by view id, which matches the ids set on the StatusBarItems; both the
		// wired and the Wi-Fi ids open Wi-Fi settings.
		statusBarLayout.setCallback(new StatusBarLayout.ClickCallback() {

			private void openPushHall() {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				// Hands the hallpushmqtt scheme to whichever activity handles it.
				intent.setData(Uri.parse("hallpushmqtt://"));
				getActivity().startActivity(intent);
			}

			private void openDateSettings() {
				Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
				// Starts date settings only when some activity resolves the intent; otherwise the
				// click does nothing.
				if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
					startActivity(intent);
				}
			}

			private void openAccount() {
				// Logged-in users go to the account screen and others to login, and each path
				// records its own tracking event. Only the login path catches and prints an
				// exception from startActivity.
				if (AccountHelper.load(getActivity()) != null) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("hallaccount://"));
					intent.putExtra("startTag", "fromApk");
					startActivity(intent);
					EventTracer.trackEvent(getActivity(),"counts_hallAccount");
				} else {
					// open account login
					try{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("halllogin://"));
						intent.putExtra("ad","halllogin://");
						intent.putExtra("startTag", "fromApk");
						getActivity().startActivity(intent);
						EventTracer.trackEvent(getActivity(),"counts_hallLogin");
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}

			private void openWifiSettings() {
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
					startActivity(intent);
				}
			}

			@Override
			public void onItemClick(View view) {
				switch (view.getId()) {
				case R.id.status_bar_clock:
					openDateSettings();
					break;
				case R.id.status_bar_inform:
					openPushHall();
					break;
				case R.id.status_bar_user:
					openAccount();
					break;
				case R.id.status_bar_wifi:
					openWifiSettings();
					break;
				case R.id.status_bar_lan:
					openWifiSettings();
					break;
				default:
					break;
				}
			}
		});
		return view;
	}

	public void onPageChanged(CrossLayout.Page from, CrossLayout.Page to) {
		// Leaving main stops status bar key forwarding; returning re-enables it and asks the
		// recommendation layout for its initial focus.
		if (to != CrossLayout.Page.main) {
			mainVisible = false;
		} else {
			mainVisible = true;
			recommendLayout.requestInitialFocus();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Loader id 0; results arrive in RecommendLoaderCallbacks.onLoadFinished, and emptyHolder
		// is handed to the loader as its load-state listener.
		getLoaderManager().initLoader(0, null, new RecommendLoaderCallbacks());

		// Runs after onCreateView has set statusBarLayout, which the RemoteStatusBar needs.
		initStatusBar();
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
		// These fields are set only in initStatusBar, so this teardown assumes onActivityCreated
		// completed.
		statusBarController.unbindService();

		timeTickReceiver.unregister();

        updateMessageReceiver.unregister();
	}
	
	/**
	 * Receives local broadcasts for the update-message action. On each one it recounts unread
	 * notices and adds, retitles or removes the notice item.
	 */
	private class UpdateMessageReceiver extends BroadcastReceiver {

        public void register() {
            // Unregistering first means a second register call cannot leave two registrations.
            // Errors from either call are printed and then ignored.
            unregister();
            try {
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                        this, new IntentFilter("com.taldavia.mqtt.updatemessage"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void unregister() {
            try {
                LocalBroadcastManager.getInstance(getActivity())
                        .unregisterReceiver(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            int informCount = PushManager.getInstance(
                    getActivity()).countUnread(2);
            // Zero unread removes the item and clears the field. A first non-zero count creates
            // and adds it, and a later one only changes the title; counts 3 then 5 add the item
            // once and then update it in place.
            if(informCount == 0){
                if(informItem != null){
                    statusBarController.removeItem(informItem.getId());
                    informItem = null;
                }
            }else{
                if(informItem == null){
                    informItem = new StatusBarItem();

                    informItem.setId(R.id.status_bar_inform);
                    informItem.setIcon(BitmapFactory.decodeResource(getResources(),
                            R.drawable.ic_inform));
                    informItem.setBigIcon(BitmapFactory.decodeResource(getResources(),
                            R.drawable.ic_inform_big));
                    informItem.setTitle("收到" + informCount + "条消息");
                    statusBarController.addItem(informItem);
                }else{
                    informItem.setTitle("收到" + informCount + "条消息");
                    statusBarController.updateItem(informItem.getId(), informItem);
                }

            }
        }
    }

	/**
	 * Registered on the activity for the system's once-a-minute time tick, unlike
	 * UpdateMessageReceiver, which uses the local broadcast manager.
	 */
	private class TimeTickReceiver extends BroadcastReceiver {

		public void register() {
			// Unregisters first to avoid a duplicate registration. Failures here and in unregister
			// are silently ignored.
			unregister();
			try {
				getActivity().registerReceiver(this,
						new IntentFilter(Intent.ACTION_TIME_TICK));
			} catch (Exception e) {

			}
		}

		public void unregister() {
			try {
				getActivity().unregisterReceiver(this);
			} catch (Exception e) {

			}
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// callback when time tick
			String currentTime = currentTimeText();
			clockItem.setTitle(currentTime);
			clockItem.setSubtitle(currentTime);
			statusBarController.updateItem(clockItem.getId(), clockItem);
		}
	}

	/**
	 * Bridges the loader to the view: it creates RecommendLoader for any id and applies finished
	 * results to recommendLayout.
	 */
	class RecommendLoaderCallbacks implements LoaderManager.LoaderCallbacks<LoadResult> {

		@Override
		public Loader<LoadResult> onCreateLoader(int id, Bundle args) {
			return new RecommendLoader(getActivity(), emptyHolder);
		}

		@Override
		public void onLoaderReset(Loader<LoadResult> loader) {
		}

		@Override
		public void onLoadFinished(Loader<LoadResult> loader, LoadResult result) {
			// The cast holds because RecommendLoader builds only RecommendResult objects. A result
			// without groups, such as a status-only one, leaves the layout's current items in
			// place.
			RecommendResult recommendResult = (RecommendResult) result;
			ItemGroup[] groups = recommendResult.getGroups();
			if (groups != null) {
				recommendLayout.setItems(groups);
			}
		}

	}

	/**
	 * Reacts only to the end of animations; startTransition has nothing to do.
	 */
	private class LayoutTransitionListener implements LayoutTransition.TransitionListener {

		@Override
		public void startTransition(LayoutTransition transition,
				ViewGroup container, View view, int transitionType) {
		}

		@Override
		public void endTransition(LayoutTransition transition,
				ViewGroup container, View view, int transitionType) {
			// Acts only when a CHANGE_DISAPPEARING animation ends in recommendLayout and the
			// reported view is its last child. It then hides the border, resets focus and adds an
			// account item with id status_bar_user.
			if (transitionType == LayoutTransition.CHANGE_DISAPPEARING) {
				if (container == recommendLayout) {
					if (container.getChildAt(container.getChildCount() - 1) == view) {
						// 判断是否是最后一项
						recommendLayout.getBorderPainter().setVisible(false);
						recommendLayout.requestInitialFocus();
						// 添加 和添加账户角标
						StatusBarItem statusItem = new StatusBarItem();
						statusItem.setIcon(BitmapFactory.decodeResource(
								getResources(), R.drawable.ic_user));
						statusItem
								.setBigIcon(BitmapFactory.decodeResource(getResources(),
										R.drawable.ic_user_big));
						statusItem.setId(R.id.status_bar_user);
						statusItem.setTitle("个人账户");
						statusBarController.addItem(statusItem);
					}
				}
			}
		}

	}
}
