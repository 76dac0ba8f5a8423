/*
 * Groups a heart-rate reading and a blood-oxygen reading under one shared date string; the
 * constructor stores the given references as they are.
 */
package obronix.common.bledevice.bean;

import java.io.Serializable;

public class RateOxData  implements Serializable {
	public RateData rateData;
	public OxData oxData;
	public String date;
	public RateOxData(RateData rateData, OxData oxData, String date) {
		super();
		this.rateData = rateData;
		this.oxData = oxData;
		this.date = date;
	}


}
