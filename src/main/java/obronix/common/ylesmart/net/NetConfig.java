/*
 * Holds the network layer's endpoint URLs as static strings. Two base hosts are read from system
 * properties when the class loads, and each falls back to a built-in default if its property is
 * not set. Each user endpoint is built by appending a path to requestHost. These values are
 * concatenated once during static initialization, so the property must be set before the class is
 * first touched. Reassigning requestHost later leaves them unchanged.
 */
package obronix.common.ylesmart.net;

abstract class NetConfig {
	// http请求url
	// system property ylesmart.requestHost points it at another server (the stand-in one on this machine)
	protected static String requestHost = System.getProperty("ylesmart.requestHost", "http://203.0.113.10:8080/healthy/rest");
	// 固件和app版本查询 (ylesmart.firmwareHost)
	protected static String firmwareHost = System.getProperty("ylesmart.firmwareHost", "http://www.vendor.example");

	/**
	 * Static initializers run in the order they are declared, so requestHost is already resolved
	 * when these fields are built from it.
	 */
	protected static String phoneHasRegister = requestHost
			+ "/user/CheckMobileRegister?";
	protected static String phoneLogin = requestHost + "/user/Login?";
	protected static String phoneRegister = requestHost
			+ "/user/UserRegister?";
	protected static String phoneChangePwd = requestHost
			+ "/user/ChangePassword?";
	protected static String updateBondPhone = requestHost
			+ "/user/ChangeMobileTelephone?";
	protected static String getUserInfo = requestHost
			+ "/user/GetUserInfo?";
	protected static String getUserSportInfo = requestHost
			+ "/user/GetUserSportInfo?";

	protected static String updateUserInfo = requestHost
			+ "/user/AppendUserInfoWithJsonResult?";
	protected static String uploadRateOxData = requestHost + "/user/AppendBloodOxUserHeartRateInfo?";
	protected static String getRateOxData = requestHost
			+ "/user/GetUserHeartRateBloodOxInfoByTime?";
	protected static String getBloodData = requestHost
			+ "/user/GetUserPressureInfoByTime?";
	protected static String getSportDataWithTimaArea = requestHost
			+ "/user/GetUserSportDataByMobileTelephoneAndTime?";
	protected static String uploadBloodData = requestHost
			+ "/user/AppendPressureInfo?";
	protected static String uploadSportData = requestHost
			+ "/user/AppendUserSportInfoWithJsonResult?";
	/**
	 * Unlike the others, this URL ends with the strMobile parameter name, so the mobile number
	 * value must follow it directly.
	 */
	protected static String uploadUserHeader = requestHost
			+ "/user/UploadPicOfUser?strMobile=";

	// 升级检查配置
	protected static String getAppUpdateCfg = "http://ota.update.example/index.php?g=App&m=Diyapp&a=updateFirmware&type=YlesmartCfg";

	// 天气
	public static final String url1 = "http://api.map.baidu.com/telematics/v3/weather?location=";
    /**
     * url1 ends with the location parameter and url2 supplies the remaining parameters, so a
     * location value goes between them.
     */
    public static final String url2 = "&output=json&ak=YOUR_BAIDU_AK";

}
