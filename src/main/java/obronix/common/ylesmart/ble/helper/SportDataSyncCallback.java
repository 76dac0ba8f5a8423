/*
 * Base listener for sport data: subclasses handle today's data, and the class itself stores and
 * uploads the previous day's totals. onBeforeData drops empty records. sync dates the record to
 * yesterday, saves it through DataHelper and uploads it on a new thread. After the first
 * successful response the static hasSync flag stops every later save and upload in the process.
 */
package obronix.common.ylesmart.ble.helper;

import java.util.Calendar;
import java.util.Date;

import obronix.common.bledevice.bean.HealthData;
import obronix.common.ylesmart.data.DataHelper;
import obronix.common.ylesmart.net.NetCallback;
import obronix.common.ylesmart.net.NetUtil;

public abstract class SportDataSyncCallback {

    //是否同步过
    public static boolean hasSync = false;

    public abstract void onTodayData(HealthData data, byte... todayData);

    public void onBeforeData(HealthData data) {
        // A record with zero steps or zero distance is neither stored nor uploaded.
        if (data.totalStep == 0 || data.totalDistance == 0) {
            return;
        }
        data.debugInfo("昨天的运动数据");
        sync(data);
    }

    private void sync(final HealthData healthData) {
        if(!hasSync) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(System.currentTimeMillis()));
            // Moves the current time back one calendar day, so the record is keyed to yesterday at
            // the current time of day.
            calendar.add(Calendar.DAY_OF_YEAR,-1);
            DataHelper.getHelper().addDataOrUpdate(healthData,calendar.getTimeInMillis());
            healthData.dateTime = calendar.getTimeInMillis();
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    NetUtil.uploadSportData(healthData, healthData.dateTime, new NetCallback() {
                        @Override
                        public void onFailure(Exception e) {
                            super.onFailure(e);
                        }

                        @Override
                        public void onResponse(String response) {
                            super.onResponse(response);
                            hasSync = true;
                        }
                    });
                }
            }.start();
        }
    }
}
