package cn.obvatra.shca.device;

/**
 * Device and app attributes. Strings start as "" and screen sizes as 0.
 */
class Device {
	private String access = "";
	private String accessSubType = "";
	private String appVersion = "";
	private String appkey = "";
	private String brand = "";
	private String carrier = "";
	private String channel = "";
	private String country = "";
	private String cpu = "";
	private String deviceId = "";
	private String deviceModel = "";
	private String imei = "";
	private String imsi = "";
	private String language = "";
	private String resolution = "";
	private int screenHeight = 0;
	private int screenWidth = 0;
	private String timezone = "";
	private String version = "";
	private String versionCode = "";

	Device() {
	}

	String getAccess() {
		return access;
	}

	String getAccessSubType() {
		return accessSubType;

	}

	/**
	 * If the field is empty, falls back to the value persisted under "g" and caches it in the
	 * field. Storage returns "" before init, so the result can still be empty.
	 */
	String getAppVersion() {
		if (StringUtils.isEmpty(appVersion)) {
			appVersion = Storage.getInstance().getStringValue("g");// 获取存储的版本号
		}
		return appVersion;
	}

	String getAppkey() {
		return appkey;
	}

	String getBrand() {
		return brand;
	}

	String getCarrier() {
		return carrier;
	}

	String getChannel() {
		return channel;
	}

	String getCountry() {
		return country;
	}

	String getCpu() {
		return cpu;
	}

	String getDeviceId() {
		return deviceId;
	}

	String getDeviceModel() {
		return deviceModel;
	}

	/**
	 * Same fallback as getAppVersion, using the key "e".
	 */
	String getImei() {
		if (StringUtils.isEmpty(imei)) {
			imei = Storage.getInstance().getStringValue("e");// 获取存储的imei
		}
		return imei;
	}

	/**
	 * Same fallback as getAppVersion, using the key "f".
	 */
	String getImsi() {
		if (StringUtils.isEmpty(imsi)) {
			imsi = Storage.getInstance().getStringValue("f");// 获取存储的imsi
		}
		return imsi;

	}

	String getLanguage() {
		return language;
	}

	String getResolution() {
		return resolution;
	}

	int getScreenHeight() {
		return screenHeight;
	}

	int getScreenWidth() {
		return screenWidth;
	}

	String getTimezone() {
		return timezone;
	}

	String getVersion() {
		return version;
	}

	String getVersionCode() {
		return versionCode;
	}

	void setAccess(String Access) {
		this.access = Access;
	}

	void setAccessSubType(String AccessSubType) {
		this.accessSubType = AccessSubType;
	}

	/**
	 * Also persists the value, so getAppVersion can recover it after this object is recreated.
	 */
	void setAppVersion(String parm) {
		appVersion = parm;
		Storage.getInstance().saveValue("g", parm);

	}

	void setAppkey(String parm) {
		appkey = parm;

	}

	void setBrand(String parm) {
		brand = parm;

	}

	void setCarrier(String parm) {
		carrier = parm;

	}

	void setChannel(String Carrier) {
		channel = Carrier;

	}

	void setCountry(String Carrier) {
		country = Carrier;

	}

	void setCpu(String Carrier) {
		cpu = Carrier;

	}

	void setDeviceId(String Carrier) {
		deviceId = Carrier;

	}

	void setDeviceModel(String Carrier) {
		deviceModel = Carrier;

	}

	/**
	 * Also persisted under "e" for getImei's fallback.
	 */
	void setImei(String parm) {
		imei = parm;
		Storage.getInstance().saveValue("e", parm);

	}

	/**
	 * Also persisted under "f" for getImsi's fallback.
	 */
	void setImsi(String parm) {
		imsi = parm;
		Storage.getInstance().saveValue("f", parm);

	}

	void setLanguage(String parm) {
		language = parm;

	}

	void setResolution(String parm) {
		resolution = parm;

	}

	void setScreenHeight(int parm) {
		screenHeight = parm;

	}

	void setScreenWidth(int parm) {
		screenWidth = parm;

	}

	void setTimezone(String parm) {
		timezone = parm;

	}

	void setVersion(String parm) {
		version = parm;

	}

	void setVersionCode(String parm) {
		versionCode = parm;

	}

}
