/*
 * Holds device and app descriptors in package-private fields that start as empty strings or zero.
 * Most are plain get/set pairs. appVersion, imei and imsi are also written through to the shared
 * Storage under the keys "g", "e" and "f". Their getters reload from Storage whenever the
 * in-memory value is empty. Those three values can therefore outlive this Device object, provided
 * Storage has been given a Context through init.
 */
package cn.obvatra.shca.device;

class Device {
	/**
	 * Every String field starts as "", so getters return null only if a setter was passed null.
	 */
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

	String getAppVersion() {
		if (StringUtils.isEmpty(appVersion)) {
			// An empty field falls back to the stored value. If nothing was stored, Storage
			// returns "" again, so the lookup repeats on every call until a value exists.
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

	String getImei() {
		if (StringUtils.isEmpty(imei)) {
			// Same fallback as getAppVersion, read from key "e".
			imei = Storage.getInstance().getStringValue("e");// 获取存储的imei
		}
		return imei;
	}

	String getImsi() {
		if (StringUtils.isEmpty(imsi)) {
			// Same fallback, read from key "f".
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

	void setAccess(String access) {
		this.access = access;
	}

	void setAccessSubType(String accessSubType) {
		this.accessSubType = accessSubType;
	}

	void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
		// Persisted at once, so a later Device reads it back through getAppVersion even though its
		// own field starts empty.
		Storage.getInstance().saveValue("g", appVersion);

	}

	void setAppkey(String appkey) {
		this.appkey = appkey;

	}

	void setBrand(String brand) {
		this.brand = brand;

	}

	void setCarrier(String carrier) {
		this.carrier = carrier;

	}

	void setChannel(String channel) {
		this.channel = channel;

	}

	void setCountry(String country) {
		this.country = country;

	}

	void setCpu(String cpu) {
		this.cpu = cpu;

	}

	void setDeviceId(String deviceId) {
		this.deviceId = deviceId;

	}

	void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;

	}

	void setImei(String imei) {
		this.imei = imei;
		// Written through to Storage like appVersion, under "e".
		Storage.getInstance().saveValue("e", imei);

	}

	void setImsi(String imsi) {
		this.imsi = imsi;
		// Written through under "f"; getImsi reads it back from there.
		Storage.getInstance().saveValue("f", imsi);

	}

	void setLanguage(String language) {
		this.language = language;

	}

	void setResolution(String resolution) {
		this.resolution = resolution;

	}

	void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;

	}

	void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;

	}

	void setTimezone(String timezone) {
		this.timezone = timezone;

	}

	void setVersion(String version) {
		this.version = version;

	}

	void setVersionCode(String versionCode) {
		this.versionCode = versionCode;

	}

}
