/*
 * Produces a device identifier string that persists in PreferenceCache, plus static helpers for
 * reading a MAC address. The constructor reuses the cached id when both it and the cached Android
 * ID are present. Otherwise it derives a new id from the Android ID, else from the telephony
 * device id, else from a random UUID, and writes the result back. The id has three ';'-separated
 * fields, "uuid;androidId;", "uuid;;imei" or "uuid;;", and deviceType records which source was
 * used. The MAC helpers do not touch instance state, and getMacAddress chooses among them by SDK
 * level.
 */
package com.solvifen.aflycn.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.UUID;

public class DeviceUuidFactory {

	/**
	 * Preference key that holds the composed id string between launches.
	 */
	private static final String DEVICE_ID_KEY = "device_id";

	private static final String SEPARATOR = ";";
	/**
	 * These codes go into deviceType; its initial "0" remains when the id was taken from the
	 * cache.
	 */
	private static final String TYPE_ANDROID_ID = "1";
	private static final String TYPE_IMEI = "2";
	private static final String TYPE_RANDOM = "3";

	/**
	 * Set only when a new id is derived; after a cache hit it stays null, and imei stays "0"
	 * unless the telephony branch ran.
	 */
	private UUID uuid;
	private String uuidAndroidIdImei;

	private String deviceType = "0";
	private String imei = "0";
	private String androidId = "";

	public DeviceUuidFactory(Context context) {
		if (TextUtils.isEmpty(uuidAndroidIdImei)) {

			// Locking on the class serialises the read, derive and write of the shared preference
			// entries across concurrently constructed instances.
			synchronized (DeviceUuidFactory.class) {
				if (TextUtils.isEmpty(uuidAndroidIdImei)) {
					// 如果有缓存的Device ID
					uuidAndroidIdImei = PreferenceCache.getInstance().getString(DEVICE_ID_KEY, "");
					androidId = PreferenceCache.getInstance().getString(PreferenceCache.KEY_ANDROID_ID, "");
					// Both cached values must be non-empty for reuse; if either is missing, the
					// whole id is rebuilt, and in the random branch that yields a new UUID.
					if (TextUtils.isEmpty(uuidAndroidIdImei) || TextUtils.isEmpty(androidId)) {
						androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
						// The freshly read Android ID is cached before it is checked, so it is
						// stored even if the next test rejects it.
						PreferenceCache.getInstance().putString(PreferenceCache.KEY_ANDROID_ID, androidId);
						try {
							// Empty values and one fixed value are rejected and fall through to
							// the telephony device id.
							if (!"9774d56d682e549c".equals(androidId) && !TextUtils.isEmpty(androidId)) {
								deviceType = TYPE_ANDROID_ID;
								uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
								// The trailing separator leaves the third field empty, for example
								// "uuid;androidId;".
								uuidAndroidIdImei = uuid.toString() + SEPARATOR + androidId + SEPARATOR;
							} else {
								TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
								imei = tm.getDeviceId();
								// Rejects a null device id and two fixed values, compared in lower
								// case.
								if (imei != null && !"0123456789abcdef".equals(imei.toLowerCase()) && !"000000000000000".equals(imei.toLowerCase())) {
									deviceType = TYPE_IMEI;
									uuid = UUID.nameUUIDFromBytes(imei.getBytes("utf8"));
									uuidAndroidIdImei = uuid.toString() + SEPARATOR + SEPARATOR + imei;
								} else {
									deviceType = TYPE_RANDOM;
									uuid = UUID.randomUUID();
									uuidAndroidIdImei = uuid.toString() + SEPARATOR + SEPARATOR;
								}
							}
						} catch (UnsupportedEncodingException e) {
							deviceType = TYPE_RANDOM;
							uuid = UUID.randomUUID();
							uuidAndroidIdImei = uuid.toString() + SEPARATOR + SEPARATOR;
						} catch (SecurityException e) {
							deviceType = TYPE_RANDOM;
							uuid = UUID.randomUUID();
							uuidAndroidIdImei = uuid.toString() + SEPARATOR + SEPARATOR;
						} finally {
							// Runs after the normal path and after either caught exception, so
							// whichever id was built is persisted.
							PreferenceCache.getInstance().putString(DEVICE_ID_KEY, uuidAndroidIdImei);
						}
					}
				}
			}
		}
	}

	/**
	 * 将MAC地址字节转为以“:”分隔的大写16进制字符串，每组两位，不足2位数的以0补全。
	 */
	private static String formatMacBytes(byte[] addr) {
		// Returns null for null or empty input, which getInterfaceMacAddress uses to move on to
		// the next interface.
		if (addr == null || addr.length == 0)
			return null;
		StringBuilder buf = new StringBuilder();
		for (byte b : addr)
			buf.append(String.format("%02X:", b));
		if (buf.length() > 0)
			buf.deleteCharAt(buf.length() - 1);
		return buf.toString();
	}

	public static String getMacAddress(Context context) {
		// Below M the address comes from WifiManager, from M up to but not including N from the
		// wlan0 sysfs file, and from N on from the network interfaces.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return getWifiMacAddress(context);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			return getWlan0MacAddress();
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return getInterfaceMacAddress();
		}
		return "";
	}

	public static String getWlan0MacAddress() {
		String strMac = null;
		try {
			String line = null;
			// Takes the first line of the command's output, trimmed; the result is null if there
			// is no output or an IOException occurs.
			Process process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
			InputStreamReader ir = new InputStreamReader(process.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);
			line = "";
			while (line != null) {
				line = input.readLine();
				if (line != null) {
					strMac = line.trim();
					break;
				}
			}
			input.close();
			process.destroy();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return strMac;
	}

	/**
	 * 获取设备MAC地址 需添加权限 android.permission.ACCESS_WIFI_STATE.
	 *
	 * @param context 上下文对象
	 * @return MAC地址，全部大写
	 */
	public static String getWifiMacAddress(Context context) {
		// A null context gives an empty string, while missing connection info gives null.
		if (context == null) {
			return "";
		}

		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wi = null;
		try {
			wi = wm.getConnectionInfo();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (wi == null) {
			return null;
		}

		String mac = wi.getMacAddress();
		if (!TextUtils.isEmpty(mac)) {
			mac = mac.toUpperCase(Locale.ENGLISH);
		}

		return mac;
	}

	/**
	 * 遍历所有的网络接口，返回第一个有硬件地址的接口的MAC地址
	 *
	 * @return 地址
	 */
	public static String getInterfaceMacAddress() {
		Enumeration<NetworkInterface> nis;
		try {
			nis = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException e) {
			e.printStackTrace();
			nis = null;
		}
		if (nis == null) {
			return null;
		}
		String strMac = null;
		// Interfaces are visited in enumeration order; the first one that yields a formatted
		// address ends the loop, and a SocketException on one interface only skips that interface.
		for (; nis.hasMoreElements(); ) {
			NetworkInterface ni = nis.nextElement();
			// 可根据 ni.getName() 判断是否需要的接口
			try {
				byte[] macBytes = ni.getHardwareAddress();
				strMac = formatMacBytes(macBytes);
				if (strMac != null) {
					break;
				}
			} catch (SocketException e) {
				e.printStackTrace();
			}
		}
		return strMac;
	}

	/**
	 * Paired with equals so that a subclass overriding canEqual can refuse equality in both
	 * directions.
	 */
	protected boolean canEqual(Object other) {
		return other instanceof DeviceUuidFactory;
	}

	public String getAndroidId() {
		return this.androidId;
	}

	public String getUuidAndroidIdImei() {
		return this.uuidAndroidIdImei;
	}

	public String getDeviceType() {
		return this.deviceType;
	}

	@Override
	public boolean equals(Object o) {
		// Compares all five fields with null-aware checks; hashCode mixes the same fields with
		// multiplier 59 and 43 for null, which keeps the two consistent.
		if (o == this)
			return true;
		if (!(o instanceof DeviceUuidFactory))
			return false;
		DeviceUuidFactory other = (DeviceUuidFactory) o;
		if (!other.canEqual(this))
			return false;

		UUID this$uuid = getUuid();
		UUID other$uuid = other.getUuid();
		if (this$uuid == null ? other$uuid != null : !this$uuid.equals(other$uuid))
			return false;

		String this$uuidAndroidIdImei = getUuidAndroidIdImeiValue();
		String other$uuidAndroidIdImei = other.getUuidAndroidIdImeiValue();
		if (this$uuidAndroidIdImei == null ? other$uuidAndroidIdImei != null
				: !this$uuidAndroidIdImei.equals(other$uuidAndroidIdImei))
			return false;

		String this$deviceType = getDeviceType();
		String other$deviceType = other.getDeviceType();
		if (this$deviceType == null ? other$deviceType != null : !this$deviceType.equals(other$deviceType))
			return false;

		String this$imei = getImei();
		String other$imei = other.getImei();

		if (this$imei == null ? other$imei != null : !this$imei.equals(other$imei))
			return false;

		String this$androidId = getAndroidId();
		String other$androidId = other.getAndroidId();

		if (this$androidId == null ? other$androidId != null : !this$androidId.equals(other$androidId))
			return false;

		return true;
	}

	public String getImei() {
		return this.imei;
	}

	@Override
	public int hashCode() {
		int result = 1;
		UUID $uuid = getUuid();
		result = result * 59 + ($uuid == null ? 43 : $uuid.hashCode());
		String $uuidAndroidIdImei = getUuidAndroidIdImeiValue();
		result = result * 59 + ($uuidAndroidIdImei == null ? 43 : $uuidAndroidIdImei.hashCode());
		String $deviceType = getDeviceType();
		result = result * 59 + ($deviceType == null ? 43 : $deviceType.hashCode());
		String $imei = getImei();
		result = result * 59 + ($imei == null ? 43 : $imei.hashCode());
		String $androidId = getAndroidId();
		result = result * 59 + ($androidId == null ? 43 : $androidId.hashCode());
		return result;
	}

	public UUID getUuid() {
		return this.uuid;
	}

	/**
	 * Returns the same field as getUuidAndroidIdImei.
	 */
	public String getUuidAndroidIdImeiValue() {
		return this.uuidAndroidIdImei;
	}

	/**
	 * The setters change only this instance; none of them writes back to PreferenceCache.
	 */
	public void setAndroidId(String androidId) {
		this.androidId = androidId;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}

	public void setUuidAndroidIdImei(String uuidAndroidIdImei) {
		this.uuidAndroidIdImei = uuidAndroidIdImei;
	}

	@Override
	public String toString() {
		return "DeviceUuidFactory(uuid=" + getUuid() + ", uuidAndroidIdImei=" + getUuidAndroidIdImeiValue()
				+ ", deviceType=" + getDeviceType() + ", imei=" + getImei() + ", androidId=" + getAndroidId() + ")";
	}
}
