/*
 * Edits the four alarm slots of the connected device. On creation the screen shows a loading
 * dialog, registers itself as the BleManager data-read callback and requests the alarms with
 * readClock. onDataRead cuts the reply into four 5-byte chunks, parses each into a ClockAlarm and
 * fills the views through loadData, then closes the dialog. One shared date picker and one shared
 * time picker serve all slots; onClick records the target slot in dateType or timeType before
 * showing a dialog, and onChoice writes to that slot's TextView. syncClock reads the views back
 * into four ClockAlarm objects and sends them to the device. It also stores them with
 * SharePreferenceClockAlarm.
 */
package obronix.common.ylesmart.user.setting;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import obronix.common.base.BleController;
import obronix.common.bledevice.BleManager;
import obronix.common.bledevice.bean.ClockAlarm;
import obronix.common.ylesmart.R;
import obronix.common.ylesmart.ble.helper.DataReadCallback;
import obronix.common.ylesmart.dialog.DatePickerDialog;
import obronix.common.ylesmart.dialog.LoadDialogUtil;
import obronix.common.ylesmart.dialog.TimePickerDialog;
import obronix.common.ylesmart.sharedpreferences.SharePreferenceClockAlarm;

public class ClockAlarmUI extends BleController implements View.OnClickListener, DataReadCallback {

    private BleManager bleManager = BleManager.getBleManager();

    private TextView clock1Date;
    private TextView clock1Time;
    private TextView clock2Date;
    private TextView clock2Time;
    private TextView clock3Date;
    private TextView clock3Time;
    private TextView clock4Date;
    private TextView clock4Time;

    private CheckBox clock1Enable;
    private CheckBox clock2Enable;
    private CheckBox clock3Enable;
    private CheckBox clock4Enable;

    /**
     * Date1–Date4 and Time1–Time4 take the values 1–4 and select which slot's TextView the shared
     * pickers write into.
     */
    private static final int Date1 = 1;
    private static final int Date2 = 2;
    private static final int Date3 = 3;
    private static final int Date4 = 4;

    private static final int Time1 = 1;
    private static final int Time2 = 2;
    private static final int Time3 = 3;
    private static final int Time4 = 4;

    /**
     * Seven weekday checkboxes per slot, filled in initEvent. Index i is the view whose id is the
     * slot's _mon id plus i, and this index matches the repeat array of ClockAlarm.
     */
    private CheckBox[] clock1 = new CheckBox[7];
    private CheckBox[] clock2 = new CheckBox[7];
    private CheckBox[] clock3 = new CheckBox[7];
    private CheckBox[] clock4 = new CheckBox[7];

    /**
     * Both targets default to slot 1 until onClick records a slot.
     */
    private int dateType = Date1;
    private int timeType = Time1;

    private boolean hasReadData = false;

    @Override
    public int loadLayout() {
        return R.layout.ui_clock_alarm;
    }

    @Override
    public void initAfterCreate() {
        // 显示进度条
        LoadDialogUtil.getLoadDialogUtil().showLoading(ClockAlarmUI.this);

        setRootBg(R.drawable.full_bg_user_info);
        initTitleTxt(null, R.string.right_item9_txt, null);
        initTitleIcon(R.mipmap.icon_back, 0);

        // initEvent must run before any data arrives, because loadData, getRepeat and the picker
        // callbacks all use the views it looks up.
        initEvent();
        initDialog();


        // The callback is registered before readClock is issued, so the reply already has a
        // listener. The loading dialog is closed only in onDataRead, so it stays up until data
        // arrives.
        bleManager.registerDataReadCallback(this);
        bleManager.readClock();

    }

    private void initDialog() {
        // The null checks build each dialog at most once. The anonymous subclass forwards the
        // choice to super and then routes the text by the current dateType.
        if (datePicker == null) {
            datePicker = new DatePickerDialog(this) {
                @Override
                protected void onChoice(String date) {
                    super.onChoice(date);
                    // dateType holds the slot last chosen in onClick. A value outside 1–4 would
                    // update no view.
                    switch (dateType) {
                        case Date1:
                            clock1Date.setText(date);
                            break;
                        case Date2:
                            clock2Date.setText(date);
                            break;
                        case Date3:
                            clock3Date.setText(date);
                            break;
                        case Date4:
                            clock4Date.setText(date);
                            break;
                    }
                }
            };
        }

        if (timePicker == null) {
            timePicker = new TimePickerDialog(this) {
                @Override
                protected void onChoice(String date) {
                    super.onChoice(date);
                    switch (timeType) {
                        case Time1:
                            clock1Time.setText(date);
                            break;
                        case Time2:
                            clock2Time.setText(date);
                            break;
                        case Time3:
                            clock3Time.setText(date);
                            break;
                        case Time4:
                            clock4Time.setText(date);
                            break;
                    }
                }
            };
        }
    }

    private void initEvent() {

        for (int i = 0; i < 7; i++) {
            // The id is computed by adding i, so the seven day checkbox ids of each slot must be
            // consecutive integers starting at the _mon id.
            clock1[i] = $View(R.id.ckb_clock_1_mon + i);
        }
        for (int i = 0; i < 7; i++) {
            clock2[i] = $View(R.id.ckb_clock_2_mon + i);
        }
        for (int i = 0; i < 7; i++) {
            clock3[i] = $View(R.id.ckb_clock_3_mon + i);
        }

        for (int i = 0; i < 7; i++) {
            clock4[i] = $View(R.id.ckb_clock_4_mon + i);
        }

        clock1Date = $View(R.id.ref_clock1_date);
        clock1Date.setOnClickListener(this);
        clock1Time = $View(R.id.ref_clock1_time);
        clock1Time.setOnClickListener(this);
        clock2Date = $View(R.id.ref_clock2_date);
        clock2Date.setOnClickListener(this);
        clock2Time = $View(R.id.ref_clock2_time);
        clock2Time.setOnClickListener(this);
        clock3Date = $View(R.id.ref_clock3_date);
        clock3Date.setOnClickListener(this);
        clock3Time = $View(R.id.ref_clock3_time);
        clock3Time.setOnClickListener(this);
        clock4Date = $View(R.id.ref_clock4_date);
        clock4Date.setOnClickListener(this);
        clock4Time = $View(R.id.ref_clock4_time);
        clock4Time.setOnClickListener(this);

        clock1Enable = $View(R.id.clock_1_enable);
        clock2Enable = $View(R.id.clock_2_enable);
        clock3Enable = $View(R.id.clock_3_enable);
        clock4Enable = $View(R.id.clock_4_enable);
    }

    public void syncClock(View view) {
        // Only an enabled slot is parsed from its date and time text. Because enable is set from
        // the same checkbox just tested, it is true in this branch. A disabled slot is replaced by
        // ClockAlarm.loadEmpty with its index, so its shown date, time and weekday boxes are not
        // used.
        if (clock1Enable.isChecked()) {
            clockData1 = getClockConfig(0, clock1Date.getText().toString(), clock1Time.getText().toString());
            clockData1.enable = clock1Enable.isChecked();
        } else {
            clockData1 = ClockAlarm.loadEmpty(0);
        }
        if (clock2Enable.isChecked()) {
            clockData2 = getClockConfig(1, clock2Date.getText().toString(), clock2Time.getText().toString());
            clockData2.enable = clock2Enable.isChecked();
        } else {
            clockData2 = ClockAlarm.loadEmpty(1);
        }
        if (clock3Enable.isChecked()) {
            clockData3 = getClockConfig(2, clock3Date.getText().toString(), clock3Time.getText().toString());
            clockData3.enable = clock3Enable.isChecked();
        } else {
            clockData3 = ClockAlarm.loadEmpty(2);
        }
        if (clock4Enable.isChecked()) {
            clockData4 = getClockConfig(3, clock4Date.getText().toString(), clock4Time.getText().toString());
            clockData4.enable = clock4Enable.isChecked();
        } else {
            clockData4 = ClockAlarm.loadEmpty(3);
        }

        // The four alarms are sent in slot order. savedAlarms is then cleared and refilled, so the
        // stored list holds exactly these four objects in the same order.
        bleManager.setClock(clockData1, clockData2, clockData3, clockData4);

        savedAlarms.clear();
        savedAlarms.add(clockData1);
        savedAlarms.add(clockData2);
        savedAlarms.add(clockData3);
        savedAlarms.add(clockData4);
        SharePreferenceClockAlarm.saveShareMember(this, savedAlarms);

        // The success toast is shown right after the send call, without waiting for any reply from
        // the device.
        toast(R.string.setting_success, 200);
    }

    @Override
    public void onClick(View v) {
        // The slot is recorded before show(), so the dialog's onChoice writes into this slot's
        // TextView.
        switch (v.getId()) {
            case R.id.ref_clock1_date:
                dateType = Date1;
                datePicker.show();
                break;
            case R.id.ref_clock1_time:
                timeType = Time1;
                timePicker.show();
                break;
            case R.id.ref_clock2_date:
                dateType = Date2;
                datePicker.show();
                break;
            case R.id.ref_clock2_time:
                timeType = Time2;
                timePicker.show();
                break;
            case R.id.ref_clock3_date:
                dateType = Date3;
                datePicker.show();
                break;
            case R.id.ref_clock3_time:
                timeType = Time3;
                timePicker.show();
                break;
            case R.id.ref_clock4_date:
                dateType = Date4;
                datePicker.show();
                break;
            case R.id.ref_clock4_time:
                timeType = Time4;
                timePicker.show();
                break;
        }
    }

    private DatePickerDialog datePicker = null;
    private TimePickerDialog timePicker = null;

    /**
     * These patterns are used for the current date and time shown in unset slots. The output uses
     * the "-" and ":" separators that getClockConfig splits on, so such text parses back when the
     * slot is enabled.
     */
    private SimpleDateFormat yyyymmdd = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");

    private ClockAlarm clockData1 = null;
    private ClockAlarm clockData2 = null;
    private ClockAlarm clockData3 = null;
    private ClockAlarm clockData4 = null;


    /**
     * Reads indices 0–3, so at least four alarms must be passed. A slot counts as unset when
     * minute > 60 or year == 0: its checkbox is cleared, today's date and time are shown, and its
     * weekday boxes keep their current state. Otherwise year is an offset from 2000. For example,
     * year 24, month 3, day 5, hour 7, minute 9 shows "2024-03-05" and "07:09", and the weekday
     * boxes are copied from repeat.
     */
    private void loadData(ClockAlarm... clockAlarms) {

        long time = System.currentTimeMillis();
        clockData1 = clockAlarms[0];
        if (clockData1.minute > 60 || clockData1.year == 0) {
            clock1Enable.setChecked(false);
            clock1Date.setText(yyyymmdd.format(time));
            clock1Time.setText(hhmm.format(time));
        } else {
            clock1Enable.setChecked(true);
            clock1Date.setText(String.format("%d-%02d-%02d", clockData1.year + 2000, clockData1.month, clockData1.day));
            clock1Time.setText(String.format("%02d:%02d", clockData1.hour, clockData1.minute));
            for (int i = 0; i < 7; i++) {
                clock1[i].setChecked(clockData1.repeat[i]);
            }
        }

        clockData2 = clockAlarms[1];
        if (clockData2.minute > 60 || clockData2.year == 0) {
            clock2Enable.setChecked(false);
            clock2Date.setText(yyyymmdd.format(time));
            clock2Time.setText(hhmm.format(time));
        } else {
            clock2Enable.setChecked(true);
            clock2Date.setText(String.format("%d-%02d-%02d", clockData2.year + 2000, clockData2.month, clockData2.day));
            clock2Time.setText(String.format("%02d:%02d", clockData2.hour, clockData2.minute));
            for (int i = 0; i < 7; i++) {
                clock2[i].setChecked(clockData2.repeat[i]);
            }
        }

        clockData3 = clockAlarms[2];
        if (clockData3.minute > 60 || clockData3.year == 0) {
            clock3Enable.setChecked(false);
            clock3Date.setText(yyyymmdd.format(time));
            clock3Time.setText(hhmm.format(time));
        } else {
            clock3Enable.setChecked(true);
            clock3Date.setText(String.format("%d-%02d-%02d", clockData3.year + 2000, clockData3.month, clockData3.day));
            clock3Time.setText(String.format("%02d:%02d", clockData3.hour, clockData3.minute));
            for (int i = 0; i < 7; i++) {
                clock3[i].setChecked(clockData3.repeat[i]);
            }
        }

        clockData4 = clockAlarms[3];
        if (clockData4.minute > 60 || clockData4.year == 0) {
            clock4Enable.setChecked(false);
            clock4Date.setText(yyyymmdd.format(time));
            clock4Time.setText(hhmm.format(time));
        } else {
            clock4Enable.setChecked(true);
            clock4Date.setText(String.format("%d-%02d-%02d", clockData4.year + 2000, clockData4.month, clockData4.day));
            clock4Time.setText(String.format("%02d:%02d", clockData4.hour, clockData4.minute));
            for (int i = 0; i < 7; i++) {
                clock4[i].setChecked(clockData4.repeat[i]);
            }
        }
    }

    /**
     * 解析出闹钟配置
     *
     * @param number 第N个闹钟，0表示第1个闹钟
     * @param ymd:   yyyy-MM-dd
     * @param hm:    HH:mm
     */
    public ClockAlarm getClockConfig(int number, String ymd, String hm) {
        // Reverses the loadData formatting. "2024-03-05" gives year 24, month 3, day 5, and
        // "07:09" gives hour 7, minute 9. Integer.valueOf throws NumberFormatException on
        // non-numeric parts. Text with fewer separators than expected throws
        // ArrayIndexOutOfBoundsException.
        ClockAlarm result = new ClockAlarm();

        result.number = number;

        //yyyy-MM-dd
        String[] yymmddArr = ymd.split("-");
        result.year = Integer.valueOf(yymmddArr[0]) - 2000;
        result.month = Integer.valueOf(yymmddArr[1]);
        result.day = Integer.valueOf(yymmddArr[2]);
        //HH:mm
        String[] hhmmArr = hm.split(":");
        result.hour = Integer.valueOf(hhmmArr[0]);
        result.minute = Integer.valueOf(hhmmArr[1]);

        // Weekday flags are read live from the slot's checkboxes at sync time, not taken from the
        // data loaded earlier.
        result.repeat = getRepeat(number);

        return result;
    }

    public boolean[] getRepeat(int number) {
        // A number outside 0–3 matches no case and yields seven false flags.
        boolean[] result = new boolean[7];
        switch (number) {
            case 0:
                for (int i = 0; i < 7; i++) {
                    result[i] = clock1[i].isChecked();
                }
                break;
            case 1:
                for (int i = 0; i < 7; i++) {
                    result[i] = clock2[i].isChecked();
                }
                break;
            case 2:
                for (int i = 0; i < 7; i++) {
                    result[i] = clock3[i].isChecked();
                }
                break;
            case 3:
                for (int i = 0; i < 7; i++) {
                    result[i] = clock4[i].isChecked();
                }
                break;
        }
        return result;
    }

    @Override
    public void onDataRead(final byte[] data) {
        hasReadData = true;
        // Parsing and view updates are posted to the main thread, because loadData touches views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // data must hold at least 20 bytes, or arraycopy throws. Slot k takes bytes 5k to
                // 5k+4, so clocl3 copies bytes 10–14 and clocl4 copies bytes 15–19.
                byte[] clocl1 = new byte[5];
                System.arraycopy(data, 0, clocl1, 0, 5);
                byte[] clocl2 = new byte[5];
                System.arraycopy(data, 5, clocl2, 0, 5);
                byte[] clocl3 = new byte[5];
                System.arraycopy(data, 10, clocl3, 0, 5);
                byte[] clocl4 = new byte[5];
                System.arraycopy(data, 15, clocl4, 0, 5);


                loadData(ClockAlarm.parserFromData(clocl1),
                        ClockAlarm.parserFromData(clocl2),
                        ClockAlarm.parserFromData(clocl3),
                        ClockAlarm.parserFromData(clocl4));
                // The loading dialog is closed only after all four slots are shown.
                LoadDialogUtil.getLoadDialogUtil().cancel();
            }
        });
    }

    /**
     * Refilled by syncClock with the four alarms just sent and passed to
     * SharePreferenceClockAlarm.saveShareMember. This class never reads it anywhere else.
     */
    ArrayList<ClockAlarm> savedAlarms = new ArrayList<>();
}
