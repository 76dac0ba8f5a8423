/*
 * Remote update description; Gson fills the public fields from JSON keys of the same names.
 */
package obronix.common.ylesmart.upgrade;

import com.google.gson.Gson;

/**
 * 远程更新解析类
 */
public class UpdateBean {
	/** 新版本安装包下载地址 */
	public String download_url = "";

	/** 远程版本 */
	public String version = "1.0.0";

	/** 安装包大小 */
	public String size = "8248481";

	public static UpdateBean parser(String json) {
		Gson gson = new Gson();
		// Keys absent from the JSON keep the field initializers, because the class has a
		// no-argument constructor.
		return gson.fromJson(json, UpdateBean.class);
	}
}
