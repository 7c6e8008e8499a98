/*
 * Process-wide settings object with public fields that screens and tests write directly;
 * getInstance creates it lazily on the first call.
 */
package dorrevel.net;

import android.content.Context;
import android.provider.Settings;

/**
 * The current user's settings, shared by every screen through getInstance().
 */
public class SettingInfo {
	/**
	 * Package-private so tests can drop it and get fresh defaults.
	 */
	static SettingInfo s_instance;

	public String UserName = "";
	public int UnlockPwdPromptCount = 0;
	public String RegSerialNO = "";
	// Where RegTask finds the licence server: this machine unless set otherwise.
	public String LicenseHost = "localhost";
	/**
	 * TCP port that RegTask connects to; tests point it at a local stub server.
	 */
	public int LicensePort = 7301;

	public static synchronized SettingInfo getInstance()
	{
		if (s_instance == null)
			s_instance = new SettingInfo();
		return s_instance;
	}

	/**
	 * Format check of the 25-char upper-cased serial only; the licence server decides whether it
	 * is registered.
	 */
	public static boolean isSerialValid(String strSerial)
	{
		// Needs exactly 25 characters from A-Z and 0-9, so lower case, dashes or any other length
		// fail; for example, "ABCDE12345" has only 10.
		return strSerial.matches("[A-Z0-9]{25}");
	}

	/**
	 * Five groups of five joined by '-'.
	 */
	public static String segmentSerialNO(String strSerial)
	{
		// Adds a dash after each group of five characters that has more after it, so no dash
		// trails; 25 characters give five groups and 29 characters in all.
		return strSerial.replaceAll("(.{5})(?=.)", "$1-");
	}

	public static String getAndroidId(Context ctx)
	{
		return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static void afterOnlineReg(String strSerial, boolean isSameSerial, boolean bTrying)
	{
		getInstance().RegSerialNO = strSerial;
	}
}
