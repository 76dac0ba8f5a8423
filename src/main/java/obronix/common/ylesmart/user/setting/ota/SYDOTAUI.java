/*
 * Runs the same confirm, download and update flow as the other OTA screen, but hands the file to
 * SYDOTAHelper, which reports progress as a fraction. Before anything else it clears
 * BleScanService.connFlag and stops scanning. startScanService sets the flag and starts the
 * service again, and it runs on success and when back is allowed. Each download gets a new
 * timestamped .bin name after the cache folder is emptied. onDestroy dismisses the dialog and
 * unregisters from the helper.
 */
package obronix.common.ylesmart.user.setting.ota;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sytero.modes.net.OKHttpUtil;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import obronix.common.base.BleController;
import obronix.common.bledevice.BleManager;
import obronix.common.bledevice.BleScanService;
import obronix.common.ylesmart.App;
import obronix.common.ylesmart.R;
import obronix.common.ylesmart.dialog.SureDialog;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceDevice;
import obronix.common.ylesmart.syd.ota.SYDOTAHelper;
import obronix.common.ylesmart.views.ProgressBarView;

/**
 * ota更新
 */
public class SYDOTAUI extends BleController {

    private TextView state;
    private Button btn;
    private ProgressBarView pro;

    private boolean isOTAing= false;//是否在ota,不能点击回退

    @Override
    public int loadLayout() {
        return R.layout.ui_ota;
    }

    @Override
    public void initAfterCreate() {
        // This is done first so the scan service is held off while the screen is open; the success
        // path and back call startScanService to undo it.
        BleScanService.connFlag = false;
        bleManager.stopScan();
        setRootBg(R.drawable.full_bg_user_info);
        initTitleIcon(R.mipmap.icon_back, 0);
        initTitleTxt(null, R.string.ota_title, null);
        initEvents();
        initDialog();
        url = App.devceNetFirmware.downUrl;
        sureDialog.showTipss(R.string.sure_ota, R.string.cancel, R.string.sure);
    }

    /**
     * ota 更新
     */
    private void ota(){
        String mac = SharePreferenceDevice.readShareMember(App.getApp()).getMac();
        // Reached only through handler message 1, after a download has been fully written to
        // otaHexFile.
        SYDOTAHelper.getHelper().startOTA(this,mac,otaHexFile,otaCallback);
    }


    private SureDialog sureDialog = null;
    File otaHexFile = null;
    public String url = null;
    private BleManager bleManager = BleManager.getBleManager();

    /**
     * 下载固件
     * @param url 下载路径
     */
    private void downLoadFile(String url){
        // Runs its callbacks off the UI thread; a network error or a non-200 reply goes to
        // otaCallback.onFailure, which switches to the UI thread.
        OKHttpUtil.getInstance().downLoad(url, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                otaCallback.onFailure();
            }
            @Override
            public void onResponse(Response response) throws IOException {
                if(response.code() == 200) {
                    InputStream is = response.body().byteStream();
                    //删除其他版本
                    File firmwareDir = new File(getExternalCacheDir(), getString(R.string.app_name));
                    if (firmwareDir != null && firmwareDir.isDirectory()) {
                        File[] oldFiles = firmwareDir.listFiles();
                        for (int i = 0; i < oldFiles.length; i++) {
                            oldFiles[i].delete();
                        }
                    }
                    firmwareDir = new File(getExternalCacheDir(), getString(R.string.app_name));
                    if (!firmwareDir.exists()) {
                        firmwareDir.mkdir();
                    }
                    //为每个不同的设备缓存一个固件
                    otaHexFile = new File(firmwareDir, SharePreferenceDevice.readShareMember(App.getApp()).getMac()+System.currentTimeMillis()+".bin");
                    if(!otaHexFile.exists()||otaHexFile.length()<=0){
                        Log.e("debug_firmware_file",otaHexFile.getAbsolutePath());
                        FileOutputStream fos = new FileOutputStream(otaHexFile);
                        byte[] buffer = new byte[1024];
                        int len ;
                        // Copies the stream in 1 KB chunks; message 1 is sent only after the
                        // stream is flushed and closed, so the helper receives a complete file.
                        while ((len = is.read(buffer))!=-1){
                            fos.write(buffer,0,len);
                        }
                        fos.flush();
                        fos.close();
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    otaCallback.onFailure();
                }
            }
        });
    }

    /**
     * This Handler is created with the activity on the UI thread, so ota() and the delayed finish
     * in onSuccess run there.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1 : ota();break;
            }
        }
    };

    private void initDialog(){
        if(sureDialog==null){
            sureDialog = new SureDialog(this){
                @Override
                protected void onSure() {
                    state.setText(R.string.ota_init_dfu);
                    // The flag is set before the link is dropped and the download starts, so back
                    // stays blocked through the download and the update.
                    isOTAing = true;
                    bleManager.disConn();
                    downLoadFile(url);
                }
                @Override
                public void onCancel() {
                        finish();
                }
            };
            // Back and outside taps cannot dismiss the dialog; onCancel finishes without calling
            // startScanService.
            sureDialog.setCancelable(false);
            sureDialog.setCanceledOnTouchOutside(false);
        }
    }
    SYDOTAHelper.SYDOTACallback otaCallback = new SYDOTAHelper.SYDOTACallback() {
        @Override
        public void onSuccess() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    state.setText(R.string.ota_success);
                    // The scan service restarts at once, and the 300 ms delay keeps the screen
                    // open briefly after the toast before it returns result 200.
                    startScanService();
                    toast(R.string.ota_success,200);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setResult(200);
                            finish();
                        }
                    },300);
                }
            });
        }

        @Override
        public void onFailure() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clearing the flag lets back work again, and choosing sure in the reopened
                    // dialog repeats the download and update.
                    isOTAing = false;
                    state.setText(R.string.ota_failure);
                    sureDialog.showTipss(R.string.ota_failure_try_agin, R.string.cancel, R.string.sure);
                }
            });
        }

        @Override
        public void onProgress(final float precernt) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // precernt is a 0 to 1 fraction: 0.4567 is shown as 45.67% and goes to the bar
                    // unchanged.
                    state.setText(String.format("%.2f%%",precernt*100));
                    pro.updateProgress(precernt);
                }
            });
        }
    };

    private void initEvents() {
        state = $View(R.id.state);
        btn = $View(R.id.btn);
        pro = $View(R.id.pro);
    }

    @Override
    public void back(View tv) {
        if(!isOTAing) {
            super.back(tv);
            // Restarts the scan service after leaving, undoing the stop done in initAfterCreate.
            startScanService();
        }
    }

    private void startScanService(){
        BleScanService.connFlag = true;
        Intent i = new Intent(this,BleScanService.class);
        startService(i);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(sureDialog!=null){
            // The dialog is cancelled so it is not left attached to a destroyed activity.
            sureDialog.cancel();
        }
        SYDOTAHelper.getHelper().unRegisterSYDOTACallback(null);
    }
}
