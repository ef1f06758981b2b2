/*
 * Requests a device identifier from a remote endpoint and keeps a copy of it locally. fetchUuid
 * sends the app key, device identifiers and system details with a signature, then takes the id
 * from a nested "newdata" object or else from a plain "data" string, writing any id it finds
 * through UidStore before returning it.
 */
package com.taldavia.ext.model;

import android.text.TextUtils;

import unnamed.DeviceInfo;
import com.taldavia.ext.utils.UidStore;

import org.json.JSONObject;

import unnamed.LoadStatus;

public final class DeviceUuid {

    public static String fetchUuid() {
        ApiRequest request = new ApiRequest("http://terminal.device.example/v2/uuid");
        request.setSigned(true);
        request.setSecure(true);
        request.addParam("source", DeviceInfo.getAppKey());
        request.addParam("device", DeviceInfo.getDeviceUuid());
        request.addParam("time", String.valueOf(System.currentTimeMillis()));
        request.addParam("cmac", DeviceInfo.getMacAddress());
        request.addParam("wmac", DeviceInfo.getWifiMac());
        request.addParam("sysid", DeviceInfo.getSysId());
        request.addParam("sysver", DeviceInfo.getBuildVersion());
        // The signature covers only the parameters added before it, so it has to be added last.
        request.addParam("sign", request.signPayload(request.getParams(), "SIGN_KEY_PLACEHOLDER"));

        LoadStatus statusCode = request.getStatusCode();
        if (statusCode == LoadStatus.HTTP_OK) {

            JSONObject response = request.getJson();
            // An HTTP success whose body code is not 200 returns an empty string, while an HTTP
            // failure or an empty id falls through to null.
            if (response.optInt("code") != 200) {
                return "";
            }
            // When "newdata" is present the "data" field is never read, even if "newdata" has no
            // id.
            JSONObject data = response.optJSONObject("newdata");
            if (data != null) {
                String id = data.optString("id");
                if (!TextUtils.isEmpty(id)) {
                    UidStore.writeUid(id);
                    return id;
                }
            } else {
                String id = response.optString("data");
                if (!TextUtils.isEmpty(id)) {
                    UidStore.writeUid(id);
                    return id;
                }
            }
        }

        return null;
    }


}
