/*
 * Serializable heart-rate reading held as text, with a date string that the one-argument
 * constructor leaves null.
 */
package obronix.common.bledevice.bean;

import java.io.Serializable;

public class RateData implements Serializable {
	public String data;
	public String date;

	public RateData(String data, String date) {
		super();
		this.data = data;
		this.date = date;
	}

	public RateData(String data) {
		super();
		this.data = data;
	}


}
