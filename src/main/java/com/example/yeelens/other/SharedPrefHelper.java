/*
 * Stores app settings such as login flags, device address, control options and video mode in one
 * private SharedPreferences file named APPLICATION_SP. getInstance builds a single helper from the
 * first Context it receives and keeps the preferences in a static field; sp(Context) opens the
 * same file without the singleton. Each setter commits synchronously, and each getter returns a
 * fixed default when its key is absent.
 */
package com.example.yeelens.other;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefHelper {
	private static final String KEY_SINA_EXPIRES_IN = "sina_expires_in";
	private static final String KEY_SINA_ACCESS_TOKEN = "sina_access_token";
	private static final String KEY_SINA_UID = "sina_uid";
	private static final String KEY_QQ_EXPIRES_IN = "qq_expires_in";
	private static final String KEY_QQ_ACCESS_TOKEN = "qq_access_token";
	private static final String SP_FILE_NAME = "APPLICATION_SP";
	/**
	 * Assigned only by the constructor, so the instance methods need getInstance to have run
	 * first.
	 */
	private static SharedPreferences sharedPreferences;
	private static SharedPrefHelper sharedPrefHelper = null;

	/**
	 * Synchronized so concurrent first calls create one helper; later Context arguments are
	 * ignored.
	 */
	public static synchronized SharedPrefHelper getInstance(Context c) {
		if (sharedPrefHelper == null) {
			sharedPrefHelper = new SharedPrefHelper(c);
		}
		return sharedPrefHelper;
	}

	private SharedPrefHelper(Context c) {
		sharedPreferences = c.getSharedPreferences(SP_FILE_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * @return the default instance of SharedPrefrence
	 */
	public static SharedPreferences sp(Context c) {
		return c.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
	}

	private static final String KEY_QQ_NAME = "qqName";
	private static final String KEY_SINA_NAME = "sinaName";
	private static final String KEY_QQ_ID = "qqid";

	/**
	 * Defaults to true, so a fresh install reads as a first login.
	 */
	public void setFirstLogin(boolean isFirst) {
		sharedPreferences.edit().putBoolean("firstlogin1", isFirst).commit();
	}

	public boolean getFirstLogin() {
		return sharedPreferences.getBoolean("firstlogin1", true);
	}

	/**
	 * Writes the same "isLogin" key as setIsLogin; getIsFirstLogin and getIsLogin differ only in
	 * their defaults, true and false.
	 */
	public void setIsFirstLogin(boolean isLogin) {
		sharedPreferences.edit().putBoolean("isLogin", isLogin).commit();
	}

	public boolean getIsFirstLogin() {
		return sharedPreferences.getBoolean("isLogin", true);
	}

	public void setIsLogin(boolean isLogin) {
		sharedPreferences.edit().putBoolean("isLogin", isLogin).commit();
	}

	public boolean getIsLogin() {
		return sharedPreferences.getBoolean("isLogin", false);
	}


	public void setDeviceIp(String ip) {
		sharedPreferences.edit().putString("deviceIp", ip).commit();
	}

	public String getDeviceIp() {
		// Returns an empty string when no address is stored.
		return sharedPreferences.getString("deviceIp", "");
	}

	public void cleanDeviceIp() {
		// Stores an empty string instead of removing the key; getDeviceIp returns "" in both
		// cases.
		sharedPreferences.edit().putString("deviceIp", "").commit();
	}

	public void setSavePlaneData(boolean isSave) {
		sharedPreferences.edit().putBoolean("planeData", isSave).commit();
	}

	public boolean getSavePlaneData() {
		return sharedPreferences.getBoolean("planeData", false);
	}

	/**
	 * Commits the three values one at a time in the order power, X, Y; each getter below defaults
	 * to 50.
	 */
	public void setSaveReviceData(int powerRevice, int orienX, int orienY) {
		sharedPreferences.edit().putInt("reviceDataPower", powerRevice)
				.commit();
		sharedPreferences.edit().putInt("reviceDataX", orienX).commit();
		sharedPreferences.edit().putInt("reviceDataY", orienY).commit();
	}

	public int getReviceDataPower() {
		return sharedPreferences.getInt("reviceDataPower", 50);
	}

	public int getReviceDataX() {
		return sharedPreferences.getInt("reviceDataX", 50);
	}

	public int getReviceDataY() {
		return sharedPreferences.getInt("reviceDataY", 50);
	}

	public void setOrientation(boolean isOpen) {
		sharedPreferences.edit().putBoolean("isOrientation", isOpen).commit();
	}

	public boolean getOrientation() {
		return sharedPreferences.getBoolean("isOrientation", false);
	}

	public void setControlRight(boolean isRight) {
		sharedPreferences.edit().putBoolean("controlRight", isRight).commit();
	}
	
	/** 支持定高 */
	public void setHeightMode(boolean isHeightMode) {
		sharedPreferences.edit().putBoolean("heightMode", isHeightMode).commit();
	}

	public boolean getHeightMode() {
		return sharedPreferences.getBoolean("heightMode", false);
	}
	
	/** 支持连续解锁模式 */
	public void setContinuousMode(boolean isCon){
		sharedPreferences.edit().putBoolean("conMode", isCon).commit();
	}
	
	public boolean getContinuousMode(){
		return sharedPreferences.getBoolean("conMode", false);
	}

	public boolean getControlRight() {
		return sharedPreferences.getBoolean("controlRight", false);
	}

	/** 使用存储的方式用来标识720P的标识位 */
	public boolean get720() {
		return sharedPreferences.getBoolean("video720p", false);
	}

	public void set720(boolean is720P) {
		sharedPreferences.edit().putBoolean("video720p", is720P).commit();
	}
	
	/**
	 * 设置视频扫描模式
	 * @param mode
	 */
	public void setVideoMode(int mode){
		sharedPreferences.edit().putInt("videoMode", mode).commit();
	}
	
	/**
	 * 获取视频扫描模式
	 * @return
	 */
	public int getVideoMode(){
		// Defaults to mode 0 when never set.
		return sharedPreferences.getInt("videoMode", 0);
	}
}
