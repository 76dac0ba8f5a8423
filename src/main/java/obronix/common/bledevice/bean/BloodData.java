/*
 * Serializable pair of blood pressure readings kept as text, with an optional date string that
 * stays null when the two-argument constructor is used.
 */
package obronix.common.bledevice.bean;

import java.io.Serializable;

public class BloodData  implements Serializable {
	public String diastole = "";
	public String shrink = "";
	public String date;
	public BloodData(String diastole, String shrink) {
		super();
		this.diastole = diastole;
		this.shrink = shrink;
	}
	public BloodData(String diastole, String shrink,String date) {
		super();
		this.diastole = diastole;
		this.shrink = shrink;
		this.date = date;
	}
	
}
