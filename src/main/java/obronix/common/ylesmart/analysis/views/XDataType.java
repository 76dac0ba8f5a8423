package obronix.common.ylesmart.analysis.views;

import java.io.Serializable;

/**
 * X轴数据类型
 * 
 */
public enum XDataType implements Serializable{
	/** 周数据 */
	X_WEEK,
	/** 月数据 */
	X_MONTH,
	/**季节数据*/
	X_3MONTH
}
