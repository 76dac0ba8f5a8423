/*
 * Reads a 12-byte settings record from the BLE device and shows it as toggles and time labels: a
 * timed mode with a start–end time, vibration, light, a long-sit reminder interval and a
 * heart-rate threshold. initAfterCreate shows a loading dialog, registers this screen as the
 * data-read callback, requests the record and re-requests it until onDataRead flips hasReadData.
 * onDataRead decodes the bytes in updateUI on the UI thread. Toggle clicks change the same fields
 * and may open pickers whose cancel turns the toggle back off. On submit the fields are packed
 * into a LowPower object, saved to shared preferences and sent to the device.
 */
package obronix.common.ylesmart.user.setting;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import obronix.common.base.BleController;
import obronix.common.bledevice.BleManager;
import obronix.common.bledevice.bean.LowPower;
import obronix.common.ylesmart.R;
import obronix.common.ylesmart.ble.helper.DataReadCallback;
import obronix.common.ylesmart.dialog.LoadDialogUtil;
import obronix.common.ylesmart.dialog.ScrollTimeDialog;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceLowPower;
import obronix.common.ylesmart.views.popw.SingleScrollerPop;

public class NotRemindUI extends BleController implements DataReadCallback{

    /**
     * Four interval labels: 30, 60, 90 and 120 min. popLongSitTime turns list index i into
     * (i+1)*30 minutes, so the order of this list must match that formula.
     */
    static ArrayList<String> loadSit = new ArrayList<>();
    /**
     * 131 threshold labels, 70 to 200 inclusive. popHr turns list position p into 70+p, so the
     * first entry must stay 70.
     */
    static ArrayList<String> loadHr ;
    static {
        loadSit.clear();
        loadSit.add(String.format("%02d min",30));
        loadSit.add(String.format("%02d min",60));
        loadSit.add(String.format("%02d min",90));
        loadSit.add(String.format("%02d min",120));

        loadHr = new ArrayList<>();
        loadHr.clear();
        for (int i = 70;i <= 200;i++){
            loadHr.add(String.format("%02d",i));
        }
    }

    private Button enableMode ;
    private Button enableVibration,enableLightBtn,enable_sit_hint,enable_rate_hint;
    private TextView mode_time,hr_time,sit_time;

    /**
     * Registered as the data-read target in initAfterCreate and set back to null in back and
     * onDestroy, so no reply reaches this screen after it is left.
     */
    private BleManager bleManager = BleManager.getBleManager();
    /**
     * Written by onDataRead, possibly off the UI thread, and checked by the retry runnable to
     * decide whether to request the record again.
     */
    private boolean hasReadData = false;
    private Handler handler = new Handler();

    private boolean enableVib = false;
    private boolean enableLight =false;
    private boolean isModeOpen = false;

    private boolean enableLongSit = false;
    private boolean enableHrWarning = false;

    /**
     * Base of the step-target list built by loadTargetStep.
     */
    private static int minTarget = 1000;

    /**
     * The four time fields stay 0 until a device reply or the time dialog sets them. The dialog is
     * seeded from them.
     */
    private int startHour = 0;
    private int startMin = 0;
    private int endHour = 0;
    private int endMin = 0;

    /**
     * The default of 10 is not one of the loadSit choices. It stays until a device reply or a
     * picker selection replaces it.
     */
    private int sitTime = 10;
    /**
     * The default matches the first loadHr entry, 70.
     */
    private int hrWaring = 70;
    @Override
    public int loadLayout() {
        return R.layout.ui_not_remind;
    }

    @Override
    public void initAfterCreate() {
        // The loading dialog stays up until onDataRead cancels it, or until back or onDestroy
        // does.
        LoadDialogUtil.getLoadDialogUtil().showLoading(this);

        setRootBg(R.drawable.full_bg_user_info);
        initTitleIcon(R.mipmap.icon_back, 0);
        initTitleTxt(null, getString(R.string.not_remind_title), getString(R.string.submit));

        initEvents();

        // The callback is registered before the first request so an early reply is not lost.
        bleManager.registerDataReadCallback(this);
        bleManager.readNotRemindData();
        // Retry loop: the first check runs after 1.5 s. After that, each run re-sends the read
        // request and schedules itself one second later, for as long as no reply has arrived.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hasReadData)
                    handler.removeCallbacksAndMessages(this);
                else{
                    bleManager.readNotRemindData();
                    handler.postDelayed(this,1000);
                }
            }
        }, 1500);
    }

    @Override
    public void onRightClick(View rightBar) {
        // Takes the current field values rather than reading the buttons. The fields hold the last
        // device reply plus any toggles or picks made since.
        LowPower lowPower = LowPower.createLowPower(enableVib,enableLight,isModeOpen,startHour,startMin,endHour,endMin,enableLongSit,sitTime,
                enableHrWarning,hrWaring);
        packLowPowerData(lowPower);
    }

    private void initEvents(){
        enableMode = $View(R.id.enable_mode);
        enableVibration = $View(R.id.cb_vibration);
        enableLightBtn = $View(R.id.cb_light);

        mode_time = $View(R.id.mode_time);
        sit_time = $View(R.id.sit_time);
        hr_time = $View(R.id.hr_time);

        enable_sit_hint = $View(R.id.enable_sit_hint);
        enable_sit_hint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turning this on opens the interval picker at once. Cancelling the picker turns
                // the reminder back off and hides the label.
                enableLongSit = !enableLongSit;
                sit_time.setVisibility(enableLongSit?View.VISIBLE:View.GONE);
                if (enableLongSit){
                    enable_sit_hint.setBackgroundResource(R.mipmap.set_on);
                    popLongSitTime();;
                }
                else enable_sit_hint.setBackgroundResource(R.mipmap.set_off);
            }
        });

        enable_rate_hint = $View(R.id.enable_rate_hint);
        enable_rate_hint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enableHrWarning = !enableHrWarning;
                hr_time.setVisibility(enableHrWarning?View.VISIBLE:View.GONE);
                if (enableHrWarning){
                    enable_rate_hint.setBackgroundResource(R.mipmap.set_on);
                    popHr();
                }
                else enable_rate_hint.setBackgroundResource(R.mipmap.set_off);
            }
        });

        enableMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isModeOpen = !isModeOpen;
                mode_time.setVisibility(isModeOpen?View.VISIBLE:View.GONE);
                if (isModeOpen){
                    enableMode.setBackgroundResource(R.mipmap.set_on);
                    // The dialog opens with the current range. Cancel switches the mode off again.
                    // onGetTime stores the picked range, e.g. 22,0,7,30 shows "22:00-07:30".
                    new ScrollTimeDialog(getUI()){
                        @Override
                        public void onCancel() {
                            super.onCancel();
                            isModeOpen = false;
                            enableMode.setBackgroundResource(R.mipmap.set_off);
                            mode_time.setVisibility(View.GONE);
                        }

                        @Override
                        public void onGetTime(int startHour, int startMin, int endHour, int endMin) {
                            super.onGetTime(startHour, startMin, endHour, endMin);
                            NotRemindUI.this.startHour = startHour;
                            NotRemindUI.this.startMin = startMin;
                            NotRemindUI.this.endHour = endHour;
                            NotRemindUI.this.endMin = endMin;
                            mode_time.setText(String.format("%02d:%02d-%02d:%02d",startHour,startMin,endHour,endMin));
                        }
                    }.showWithData(startHour, startMin, endHour, endMin);
                }
                else enableMode.setBackgroundResource(R.mipmap.set_off);
            }
        });

        enableVibration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enableVib = !enableVib;
                if (enableVib){
                    enableVibration.setBackgroundResource(R.mipmap.set_on);
                }
                else enableVibration.setBackgroundResource(R.mipmap.set_off);
            }
        });

        enableLightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enableLight = !enableLight;
                if (enableLight){
                    enableLightBtn.setBackgroundResource(R.mipmap.set_on);
                }
                else enableLightBtn.setBackgroundResource(R.mipmap.set_off);
            }
        });
    }

    private void packLowPowerData(LowPower lowPower){
        // Saves locally first, then sends to the device. The success toast does not wait for any
        // reply from the device.
        SharePreferenceLowPower.saveShareMember(this, lowPower);
        bleManager.setLowPower(lowPower);
        toast(R.string.setting_success,200);
    }

    /**
     * Byte layout: 0 vibration, 1 light, 2 mode, 3–6 start hour, start minute, end hour, end
     * minute, 7 long-sit, 8–9 interval, 10 heart-rate enable, 11 threshold. The array needs at
     * least 12 bytes, and nothing here catches a shorter one. A flag is on only when its byte is
     * exactly 1.
     */
    private void updateUI(byte[] data){

        isModeOpen = data[2]==(byte)1;
        enableVib = data[0] == (byte)1;
        enableLight = data[1] == (byte)1;
        // Masking with 0xFF reads the byte as unsigned, so byte -1 becomes 255 rather than -1.
        startHour = (int)(data[3] & 0xFF);
        startMin = (int) (data[4] & 0xFF);
        endHour =(int)(data[5] & 0xFF);
        endMin = (int) (data[6] & 0xFF);
        enableLongSit = data[7] == (byte)1;
        // sit time is stored little-endian in bytes 8 and 9
        sitTime = 256*(data[9]&0xFF)+(data[8]&0xFF);
        enableHrWarning =  data[10] == (byte)1;
        // One unsigned byte, so the threshold ranges from 0 to 255.
        hrWaring =  (int)(data[11]&0xFF);

        enableMode.setBackgroundResource(isModeOpen?R.mipmap.set_on:R.mipmap.set_off);
        enable_sit_hint.setBackgroundResource(enableLongSit?R.mipmap.set_on:R.mipmap.set_off);
        enable_rate_hint.setBackgroundResource(enableHrWarning?R.mipmap.set_on:R.mipmap.set_off);
        enableVibration.setBackgroundResource(enableVib?R.mipmap.set_on:R.mipmap.set_off);
        enableLightBtn.setBackgroundResource(enableLight?R.mipmap.set_on:R.mipmap.set_off);

        mode_time.setVisibility(isModeOpen?View.VISIBLE:View.GONE);
        sit_time.setVisibility(enableLongSit?View.VISIBLE:View.GONE);
        hr_time.setVisibility(enableHrWarning?View.VISIBLE:View.GONE);

        // %02d pads each part, e.g. 8,5,22,0 becomes "08:05-22:00".
        mode_time.setText(String.format("%02d:%02d-%02d:%02d",startHour,startMin,endHour,endMin));
        sit_time.setText(sitTime+" min");
        hr_time.setText(hrWaring+" bpm");
    }

    @Override
    public void onDataRead(final byte[] data) {
        // Set before posting, so a retry run that fires before the UI runnable still sees the
        // reply as received.
        hasReadData = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Drops any pending retry on the UI thread, where the handler's queue lives.
                handler.removeCallbacksAndMessages(null);
                LoadDialogUtil.getLoadDialogUtil().cancel();
                updateUI(data);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoadDialogUtil.getLoadDialogUtil().cancel();
        bleManager.registerDataReadCallback(null);
        // Pending retries are removed before the handler is dropped, so no queued runnable runs
        // after destroy.
        if (handler!=null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void back(View clickView) {
        // Leaving by the back button clears the dialog and callback now. Pending retries are
        // cleared in onDestroy.
        super.back(clickView);
        LoadDialogUtil.getLoadDialogUtil().cancel();
        bleManager.registerDataReadCallback(null);
    }

    /**
     * Builds 30 step targets from 1000 to 30000 in steps of 1000: i=0 gives "1000" and i=29000
     * gives "30000".
     */
    public static ArrayList<String> loadTargetStep(){
        ArrayList<String> loadTarget = new ArrayList<>();
        loadTarget.clear();
        for (int i = 0;i < 30000;i+=1000){
            loadTarget.add(""+(minTarget+i));
        }
        return loadTarget;
    }


    /**
     * The picker is anchored to the acv_win view, and its title shows the current interval, e.g.
     * "10 min" before any pick.
     */
    private void popLongSitTime(){
        SingleScrollerPop.getPop(getUI())
                .showPicker($View(R.id.acv_win),loadSit,new SingleScrollerPop.ClickCallback(){
                    @Override
                    public void onSelect(int position) {
                        // Position 0 gives 30 and position 3 gives 120, matching the loadSit
                        // labels.
                        sitTime = ((position+1)*30);
                        sit_time.setText(sitTime+" min");
                    }

                    @Override
                    public void onCancel() {
                        super.onCancel();
                        // Cancel undoes the toggle made just before the picker opened.
                        enableLongSit = false;
                        sit_time.setVisibility(View.GONE);
                        enable_sit_hint.setBackgroundResource(R.mipmap.set_off);
                    }
                }).showTitleWithValue(R.string.enable_set_time, String.format("%02d min",sitTime));
    }

    private void popHr(){
        SingleScrollerPop.getPop(getUI())
                .showPicker($View(R.id.acv_win), loadHr, new SingleScrollerPop.ClickCallback(){
                    @Override
                    public void onSelect(int position) {
                        // Position 0 gives 70 and position 130 gives 200, matching the loadHr
                        // labels.
                        hrWaring = 70+position;
                        hr_time.setText(hrWaring + "bpm");
                    }

                    @Override
                    public void onCancel() {
                        super.onCancel();
                        enableHrWarning = false;
                        hr_time.setVisibility(View.GONE);
                        enable_rate_hint.setBackgroundResource(R.mipmap.set_off);
                    }
                }).showTitleWithValue(R.string.enable_rate_rang, String.format("%02d",hrWaring));
    }
}
