/*
 * Serializable blood-oxygen reading held as text, with a date string that the one-argument
 * constructor leaves null.
 */
package obronix.common.bledevice.bean;

import java.io.Serializable;

public class OxData  implements Serializable {
	public String data;
	public String date;
	public OxData(String data, String date) {
		super();
		this.data = data;
		this.date = date;
	}
	
	public OxData(String data) {
		super();
		this.data = data;
	}

}
