package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.taldavia.ext.utils.SysIdStore;

import java.net.NetworkInterface;

/**
 * Facts about this box and this app: screen size, versions, ids and mac addresses.
 */
public final class DeviceInfo {

	public static int getScreenWidth() {
		return getMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return getMetrics().heightPixels;
	}

	private static DisplayMetrics getMetrics() {
		Context context = AppContext.getAppContext();
		return context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
	}

	/**
	 * The hall's versionName, "" when it cannot be read.
	 */
	public static String getVersion() {
		try {
			Context context = AppContext.getAppContext();
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getAppKey() {
		Context context = AppContext.getAppContext();
		return context == null ? "" : context.getPackageName();
	}

	/**
	 * The system's id for this device (ANDROID_ID), "" when there is none.
	 */
	public static String getDeviceUuid() {
		try {
			String id = Settings.Secure.getString(AppContext.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Mac of the wired interface (eth0), "" when there is none.
	 */
	public static String getMacAddress() {
		try {
			NetworkInterface eth = NetworkInterface.getByName("eth0");
			byte[] mac = eth == null ? null : eth.getHardwareAddress();
			if (mac != null) {
				StringBuilder text = new StringBuilder();
				for (byte b : mac) {
					if (text.length() > 0) {
						text.append(':');
					}
					text.append(String.format("%02x", b & 0xff));
				}
				return text.toString();
			}
		} catch (Exception e) {
		}
		return "";
	}

	public static String getWifiMac() {
		try {
			WifiManager wifi = (WifiManager) AppContext.getAppContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			if (info != null && info.getMacAddress() != null) {
				return info.getMacAddress();
			}
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * The id kept by SysIdStore; one is made the first time.
	 */
	public static String getSysId() {
		String sysId = SysIdStore.readSysId();
		if (TextUtils.isEmpty(sysId)) {
			SysIdStore.refreshSysId();
			sysId = SysIdStore.readSysId();
		}
		return sysId == null ? "" : sysId;
	}

	public static String getBuildVersion() {
		return Build.VERSION.RELEASE;
	}
}
