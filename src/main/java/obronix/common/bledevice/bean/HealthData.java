/*
 * Carries one activity and sleep summary, decoded either from a device record or from a server
 * JSON list. The device parsers read fixed byte offsets with two-byte counters; the short variant
 * stops after sport time. debugInfo logs the fields under a caller-supplied tag suffix.
 */
package obronix.common.bledevice.bean;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthData  implements Serializable {
	public static final byte STATE_walking = 0x00;//步行
	public static final byte STATE_briskWalking = 0x01;//快走
	public static final byte STATE_running = 0x02;//跑步
	public static final byte STATE_rest = 0x03;//休息
	public static final byte STATE_notSleep = 0x04;//未睡眠
	public static final byte STATE_lightSleep = 0x05;//浅睡眠
	public static final byte STATE_deepSleep = 0x06;//深睡眠

	/**
	 * Kept as the signed raw byte so it compares directly with the STATE_ constants.
	 */
	public byte sportState = STATE_walking;//运动状态
	public int speed = 10;//速度
	public int totalStep = 0;//当前总步数
	public int totalDistance = 0;//总距离
	public int totalCal = 0;//总卡路里
	public int sportTime = 0;//运动时长
	public int deepSleepTime = 0;//深度睡眠
	public int lightSleepTime = 0;//浅度睡眠
	public int rsetTime = 0;//休息
	public int rate = 0;//心率
	public int blood = 0;//血压

	// 多字节数值为小端序
	public static HealthData parderFromDevice(byte[] data){
		// Needs at least 18 bytes. Each counter is the high byte times 256 plus the low byte, both
		// masked to stay unsigned: data[2]=0x10 and data[3]=0x27 give 39*256+16 = 10000 steps.
		// Rate and blood are single unsigned bytes, so they range from 0 to 255.
		HealthData healthData = new HealthData();
		healthData.sportState = data[0];
		healthData.speed = 0xff&data[1];

		healthData.totalStep = (0xff&data[3]) * 256 + (0xff & data[2]);
		healthData.totalDistance = (0xff&data[5]) * 256 + (0xff & data[4]);
		healthData.totalCal = (0xff&data[7]) * 256 + (0xff & data[6]);

		healthData.sportTime =(0xff&data[9]) * 256 + (0xff & data[8]);
		healthData.deepSleepTime = (0xff&data[11]) * 256 + (0xff & data[10]);
		healthData.lightSleepTime = (0xff&data[13]) * 256 + (0xff & data[12]);
		healthData.rsetTime =(0xff& data[15]) * 256 + (0xff & data[14]);

		healthData.rate = 0xff&data[16];
		healthData.blood = 0xff&data[17];
		return healthData;
	}

	public void debugInfo(String time) {
		StringBuilder sb = new StringBuilder();
		sb.append("sportState:").append(sportState).append(",");
		sb.append("speed:").append(speed).append(",");
		sb.append("totalStep:").append(totalStep).append(",");
		sb.append("totalDistance:").append(totalDistance).append(",");
		sb.append("totalCal:").append(totalCal).append(",");
		sb.append("sportTime:").append(sportTime).append(",");
		sb.append("deepSleepTime:").append(deepSleepTime).append(",");
		sb.append("lightSleepTime:").append(lightSleepTime).append(",");
		sb.append("rsetTime:").append(rsetTime).append(",");
		sb.append("rate:").append(rate).append(",");
		sb.append("blood:").append(blood).append("\n");
		Log.i("debug_info_"+time,sb.toString());
	}

	/**
	 * Reads only the first ten bytes, so sleep, rest, rate and blood stay at 0.
	 */
	public static HealthData parderFromDeviceWithOutSleeep(byte[] data){
		HealthData healthData = new HealthData();
		healthData.sportState = data[0];
		healthData.speed = 0xff&data[1];

		healthData.totalStep = (0xff&data[3]) * 256 + (0xff & data[2]);
		healthData.totalDistance = (0xff&data[5]) * 256 + (0xff & data[4]);
		healthData.totalCal = (0xff&data[7]) * 256 + (0xff & data[6]);

		healthData.sportTime =(0xff&data[9]) * 256 + (0xff & data[8]);
		return healthData;
	}

	/**
	 * Each element must have all nine keys, because getInt and getLong throw JSONException on a
	 * missing or unconvertible value, and then the whole parse fails. sportState, rate and blood
	 * keep their defaults. An empty array gives an empty list.
	 */
	public static ArrayList<HealthData> parserFromServer(JSONArray list) throws JSONException {
		ArrayList<HealthData> arrays = new ArrayList<>();
        int len = list.length();
        for(int i=0;i<len;i++){
            JSONObject object = list.getJSONObject(i);
            HealthData healthData = new HealthData();
            healthData.deepSleepTime = object.getInt("depthSleep");
            healthData.lightSleepTime = object.getInt("shallowSleep");
            healthData.sportTime = object.getInt("sportTime");
            healthData.rsetTime = object.getInt("restTime");
            healthData.totalStep = object.getInt("steps");
            healthData.totalCal = object.getInt("calorie");
            healthData.totalDistance = object.getInt("distance");
            healthData.speed = object.getInt("speed");
            healthData.dateTime = object.getLong("sportDate");
            arrays.add(healthData);
        }
        return arrays;
	}

    /**
     * Set only by parserFromServer from sportDate; the device parsers leave it at 0.
     */
    public long dateTime;
}
