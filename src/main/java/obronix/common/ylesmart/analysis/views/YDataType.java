package obronix.common.ylesmart.analysis.views;

import java.io.Serializable;

/**
 * 运动数据类型
 * 
 */

public enum YDataType implements Serializable{
	/**
	 * Reordering these constants changes their ordinal() values.
	 */
	Y_DISTANCE, // 运动距离
	Y_RUNTIME, // 运动时间
	Y_KCAL, // 运动卡路里 
	Y_STEP; // 运动步数
}
