/*
 * Checks a server for a newer app version and fetches the latest firmware record for a device.
 * initUpdateSer parses the installed version name into localAppversion, requests the update
 * config, and passes an UpdateBean to the callback if the first entry's version passes
 * AppVersion.enableUpdate. initUpdateFirmare stores the first firmware entry in
 * App.devceNetFirmware. getUpdateCfgFile runs the same version check on a config fetched by URL
 * and reads localAppversion, which only initUpdateSer sets.
 */
package obronix.common.ylesmart.service;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obronix.common.ylesmart.App;
import obronix.common.ylesmart.net.NetCallback;
import obronix.common.ylesmart.net.NetUtil;
import obronix.common.ylesmart.upgrade.AppVersion;
import obronix.common.ylesmart.upgrade.UpdateBean;
import obronix.common.ylesmart.user.setting.ota.Firmware;

public class FirmwareUpgradeService {
    /**
     * Installed app version, read by both version checks; it stays null until initUpdateSer has
     * run.
     */
    private AppVersion localAppversion = null;
    private static FirmwareUpgradeService service = new FirmwareUpgradeService();

    public static FirmwareUpgradeService getService() {
        return service;
    }

    /**
     * 初始化软件升级服务
     */
    public void initUpdateSer(UpdateCallback updateCallback) {
        localAppversion = AppVersion.parser(AppVersion.getVersionName(App.getApp()));
        NetUtil.requestUpdateAppConfig(new NetCallback() {
            @Override
            public void onResponse(String dataString) {
                super.onResponse(dataString);
                try {
                    JSONObject jsonObject = new JSONObject(dataString);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // Only the first entry of the data array is compared; an empty array means no
                    // update and no callback.
                    if (jsonArray.length() > 0) {
                        JSONObject versionJson = jsonArray.getJSONObject(0);
                        AppVersion appVersion = AppVersion.parser(versionJson.getString("version"));
                        if (AppVersion.enableUpdate(localAppversion, appVersion)) {
                            if (updateCallback != null) {
                                updateCallback.onNewVersionApp(UpdateBean.parser(versionJson.toString()));
                            }
                            Log.e("debug_onResponse", "有新版本 提示升级");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    public void initUpdateFirmare(String name) {
        NetUtil.getLastFirmware(name, new NetCallback() {
            @Override
            public void onResponse(String dataString) {
                super.onResponse(dataString);
                try {
                    JSONObject jsonObject = new JSONObject(dataString);
                    // An empty data array leaves App.devceNetFirmware holding whatever value it
                    // had before.
                    if (jsonObject.getJSONArray("data").length() > 0)
                        App.devceNetFirmware = Firmware.parserFromNet(jsonObject.getJSONArray("data").getJSONObject(0));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }


    /**
     * Expects a single JSON object with version at its top level, not the data array that
     * initUpdateSer reads.
     */
    private void getUpdateCfgFile(String filePath, final UpdateCallback updateCallback) {
        NetUtil.requestByGET(filePath, new NetCallback() {
            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                Log.e("debug_onFailure", e.getMessage());
            }

            @Override
            public void onResponse(String dataString) {
                super.onResponse(dataString);
                try {
                    JSONObject jsonObject = new JSONObject(dataString);
                    AppVersion appVersion = AppVersion.parser(jsonObject.getString("version"));
                    if (AppVersion.enableUpdate(localAppversion, appVersion)) {
                        if (updateCallback != null) {
                            updateCallback.onNewVersionApp(UpdateBean.parser(jsonObject.toString()));
                        }
                        Log.e("debug_onResponse", "有新版本 要升级了");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }


    /**
     * Receives the whole newer-version JSON object parsed into an UpdateBean, called only when a
     * newer version is found.
     */
    public interface UpdateCallback {
        void onNewVersionApp(UpdateBean updateBean);
    }

}
