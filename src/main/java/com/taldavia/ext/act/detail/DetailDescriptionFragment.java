/*
 * Fills a game's description page from the extras that the hosting DetailDescriptionActivity
 * supplies. onCreateView inflates the layout and caches its five text views, then
 * onActivityCreated calls bindData to write the version, update version, update time, cp and
 * description into them. The version shown is the one installed on the device when the package can
 * be found, otherwise the published one. onKeyDown logs a close event for the back key with the
 * game name and subId saved by bindData, so it relies on bindData having run first.
 */
package com.taldavia.ext.act.detail;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldavia.ext.act.DetailDescriptionActivity;
import com.taldavia.ext.app.BaseFragment;
import com.taldavia.ext.tracer.EventTracer;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DetailDescriptionFragment extends BaseFragment{
	private TextView versionText;
	private TextView updateVersionText;
	private TextView updateTimeText;
	private TextView cpText;
	private TextView descriptionText;
	private String gameName;
	private String subId;
	
	/**
	 * Needs the views from onCreateView(...) to exist, so it runs from onActivityCreated(...) after the layout has been
	 * inflated.
	 */
	private void bindData(){
		// The cast requires the host to be a DetailDescriptionActivity. subId and gameName are
		// kept in fields because onKeyDown reads them later.
		Bundle bundle = ((DetailDescriptionActivity)getActivity()).getExtras();
		subId = bundle.getString("sybId");
		gameName = bundle.getString("gameName");
		String version = bundle.getString("new_version");
		String cp = bundle.getString("cp");
		// Bundle.getLong gives 0 when "time" is missing, so formatDate then formats the epoch
		// instead of failing.
		long time = bundle.getLong("time");
		String description = bundle.getString("description");
		// getVersionName returns "" when the package is not installed or the lookup throws, which
		// triggers the fallback below.
		String realversion = getVersionName(bundle.getString("packageName"));
		// Fall back to the published version when no installed version is found
		if (TextUtils.isEmpty(realversion)) {
			realversion = version;
		}
		
		// Each getString call substitutes the single argument into the format placeholder of its
		// string resource.
		versionText.setText(getString(com.ry.gamecenter.tv.R.string.detail_current_version, new Object[]{realversion}));
		updateVersionText.setText(getString(com.ry.gamecenter.tv.R.string.detail_current_update_version, new Object[]{version}));
		updateTimeText.setText(getString(com.ry.gamecenter.tv.R.string.detail_current_update_time, new Object[]{formatDate(time)}));
		cpText.setText(getString(com.ry.gamecenter.tv.R.string.detail_game_cp, new Object[]{cp}));
		descriptionText.setText(description);
	}
	

	
	/**
	 * Formats the timestamp in the default time zone as "yyyy-MM-dd". It then splits on "-" into
	 * year, month and day and rejoins them with each part followed by its CJK unit character. The
	 * two-digit month and day keep their leading zeros.
	 */
	private String formatDate(long time){
		Date date = new Date(time);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String dateStr = df.format(date);
		String[] ds = dateStr.split("-");
		return ds[0] + "年" + ds[1] + "月" + ds[2] + "日";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(com.ry.gamecenter.tv.R.layout.detail_description_fragment_layout, null);
		
		versionText = (TextView)view.findViewById(com.ry.gamecenter.tv.R.id.detail_description_version_tv);
		updateVersionText = (TextView)view.findViewById(com.ry.gamecenter.tv.R.id.detail_description_undate_version_tv);
		updateTimeText = (TextView)view.findViewById(com.ry.gamecenter.tv.R.id.detail_description_undate_time_tv);
		cpText = (TextView)view.findViewById(com.ry.gamecenter.tv.R.id.detail_description_cp);
		descriptionText = (TextView)view.findViewById(com.ry.gamecenter.tv.R.id.detail_description);
		
		return view;
		
	}

	@Override
	public void trackPageView() {
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		bindData();
	}
	
	/**
	 * Looks up the installed package with flags 0. Any exception, including a missing package, is
	 * printed and the empty initial value is returned.
	 */
	public String getVersionName(String packageName) {
		String versionName = "";
		try {
			PackageInfo pi = getActivity().getPackageManager().getPackageInfo(packageName, 0);
			versionName = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Always returns false, so the key is never reported as consumed. The intent's "page" extra is
	 * preferred as the source label, and the data string is used only when that extra is absent.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String dataString = getActivity().getIntent().getDataString();
			String page = getActivity().getIntent().getExtras().getString("page");
			if (page == null) {
				EventTracer.trackEventDetail(getActivity(), "closeDetailDiscriptionGame_scence", gameName, dataString, subId, "");
			}else {
				EventTracer.trackEventDetail(getActivity(), "closeDetailDiscriptionGame_scence", gameName, page, subId, "");
			}
		}
		
		return false;
	}

}
