/*
 * Reads and writes per-account switches packed as bit flags in the logged-in Account's integer
 * setting. Each MARK constant is one bit. Getters test a bit with getPreferenceTag, and setters
 * set or clear it with getSettingCode and then save the whole account through AccountDbUtils. The
 * account is loaded in the constructor and cached, and it is reloaded only while the cached value
 * is null. When the account or its setting is null, the getters fall back to defaults: image and
 * single push on, the rest off.
 */
package com.syvitia.android.manager;

import com.syvitia.android.AppContext;
import com.syvitia.android.db.account.Account;
import com.syvitia.android.db.account.AccountDbUtils;

public class SettingManager {
	
	/**
	 * Distinct powers of two, so any mix of switches fits in one int; for example, image plus
	 * single push is 1 | 32 = 33.
	 */
	public static final int MARK_NET_SWITCH_IMAGE = 1;
	public static final int MARK_NET_SWITCH_VIDEO = 2;
	public static final int MARK_NET_SWITCH_UPLOADDATA = 4;
	public static final int MARK_NET_SWITCH_GPUSH = 8;
	public static final int MARK_NET_SWITCH_IBEACON = 16;
	public static final int MARK_NET_SWITCH_GPUSH_SINGLE = 32;// 智能推送 单独 开关
	
	private AccountDbUtils mAccountDbUtils;
	
	private Account mAccount;
	
	public SettingManager(){
		mAccountDbUtils = AppContext.getInstance().mAccountManager.getAccountDbUtils();
		mAccount = mAccountDbUtils.getCurrentLoginAccount();
	}
	
	public SettingManager(AccountManager mAccountManager){
		mAccountDbUtils = mAccountManager.getAccountDbUtils();
		mAccount = mAccountDbUtils.getCurrentLoginAccount();
	}
	
	public AccountDbUtils getAccountDbUtils(){
		// Both fallbacks rebuild their value only while it is still null, which lets the getters
		// recover if construction found no logged-in account.
		if (mAccountDbUtils == null) {
			mAccountDbUtils = new AccountDbUtils(AppContext.getInstance().mDbManager);
		}
		return mAccountDbUtils;
	}
	
	public Account getCurrentLoginAccount(){
		if (mAccount == null) {
			mAccount = getAccountDbUtils().getCurrentLoginAccount();
		}
		return mAccount;
	}
	
	public boolean getImageSwitchState(){
		// Image defaults to on when no setting exists, matching the default the setters assume.
		if (getCurrentLoginAccount() != null && getCurrentLoginAccount().getSetting() != null) {
			return getPreferenceTag(getCurrentLoginAccount().getSetting(), MARK_NET_SWITCH_IMAGE);
		}
		else{
			return true;
		}
	}
	
	public boolean getVedioSwitchState(){
		if (getCurrentLoginAccount() != null && getCurrentLoginAccount().getSetting() != null) {
			return getPreferenceTag(getCurrentLoginAccount().getSetting(), MARK_NET_SWITCH_VIDEO);
		}
		else{
			return false;
		}
	}
	
	public boolean getUploadDateSwitchState(){
		if (getCurrentLoginAccount() != null && getCurrentLoginAccount().getSetting() != null) {
			return getPreferenceTag(getCurrentLoginAccount().getSetting(), MARK_NET_SWITCH_UPLOADDATA);
		}
		else{
			return false;
		}
	}
	
	public boolean getGroupPushSwitchState(){
		if (getCurrentLoginAccount() != null && getCurrentLoginAccount().getSetting() != null) {
			return getPreferenceTag(getCurrentLoginAccount().getSetting(), MARK_NET_SWITCH_GPUSH);
		}
		else{
			return false;
		}
	}
	
	public boolean getGroupPushSingleSwitchState(){
		if (getCurrentLoginAccount() != null && getCurrentLoginAccount().getSetting() != null) {
			return getPreferenceTag(getCurrentLoginAccount().getSetting(), MARK_NET_SWITCH_GPUSH_SINGLE);
		}
		else{
			return true;
		}
	}
	
	
	public boolean getIBeaconSwitchState(){
		if (getCurrentLoginAccount() != null && getCurrentLoginAccount().getSetting() != null) {
			return getPreferenceTag(getCurrentLoginAccount().getSetting(), MARK_NET_SWITCH_IBEACON);
		}
		else{
			return false;
		}
	}
	
	public static int getSettingCode(boolean on, int mark, int currentSetting) {
		// Sets or clears one bit and keeps the rest: on with mark 8 and setting 33 gives 41, and
		// off with mark 1 and setting 41 gives 40.
		return on ? (currentSetting | mark) : (currentSetting & ~mark);

	}
	
	public boolean getPreferenceTag(int value, int markTag) {
		// True only when every bit of markTag is set in value, so a mask of several bits needs all
		// of them.
		int result = value & markTag;
		return result == markTag;
	}
	
	public Account getCurrentAccount(){
		
		return getCurrentLoginAccount();
	}
	
	/**
	 * These setters do nothing without a cached account. A null setting counts as the getters'
	 * defaults, image and single push on.
	 */
	public void setImageSwitchStatus(boolean on){
		if (mAccount != null) {
			int settingCode = getSettingCode(on, MARK_NET_SWITCH_IMAGE, mAccount.getSetting() != null ? mAccount.getSetting() : MARK_NET_SWITCH_IMAGE | MARK_NET_SWITCH_GPUSH_SINGLE);
			mAccount.setSetting(settingCode);
			mAccountDbUtils.updateAccount(mAccount);
		}
	}
	
	public void setVideoSwitchStatus(boolean on){
		if (mAccount != null) {
			int settingCode = getSettingCode(on, MARK_NET_SWITCH_VIDEO, mAccount.getSetting() != null ? mAccount.getSetting() : MARK_NET_SWITCH_IMAGE | MARK_NET_SWITCH_GPUSH_SINGLE);
			mAccount.setSetting(settingCode);
			mAccountDbUtils.updateAccount(mAccount);
		}
	}
	
	public void setUploadDataSwitchStatus(boolean on){
		if (mAccount != null) {
			int settingCode = getSettingCode(on, MARK_NET_SWITCH_UPLOADDATA, mAccount.getSetting() != null ? mAccount.getSetting() : MARK_NET_SWITCH_IMAGE | MARK_NET_SWITCH_GPUSH_SINGLE);
			mAccount.setSetting(settingCode);
			mAccountDbUtils.updateAccount(mAccount);
		}
	}
	
	public void setGroupPushSwitchStatus(boolean on){
		// Unlike the other setters, this one reloads the account when none is cached, so it can
		// save after a login that came after construction.
		if (mAccount == null) {
			mAccount = getAccountDbUtils().getCurrentLoginAccount();
		}
		if (mAccount != null) {
			// A null setting counts as 1 | 32, the image and single push bits. For example, null
			// with on gives 1 | 32 | 8 = 41.
			int currentSetting = mAccount.getSetting() != null ? mAccount.getSetting() : MARK_NET_SWITCH_IMAGE | MARK_NET_SWITCH_GPUSH_SINGLE;
			int settingCode = getSettingCode(on, MARK_NET_SWITCH_GPUSH, currentSetting);
			mAccount.setSetting(settingCode);
			mAccountDbUtils.updateAccount(mAccount);
		}
	}
	
	public void setGroupPushSingleSwitchStatus(boolean on){
		if (mAccount != null) {
			// Here a null setting counts as 1, the image bit alone: on gives 33 and off gives 1,
			// so single push ends up off even though its getter defaulted to on.
			int currentSetting = mAccount.getSetting() != null ? mAccount.getSetting() : Integer.valueOf(1);
			int settingCode = getSettingCode(on, MARK_NET_SWITCH_GPUSH_SINGLE, currentSetting);
			mAccount.setSetting(settingCode);
			mAccountDbUtils.updateAccount(mAccount);
		}
	}
	
	
	/**
	 * Does nothing without a cached account, like the other setters.
	 */
	public void setIBeaconSwithStatus(boolean on){
		if (mAccount != null) {
			int settingCode = getSettingCode(on, MARK_NET_SWITCH_IBEACON, mAccount.getSetting() != null ? mAccount.getSetting() : MARK_NET_SWITCH_IMAGE | MARK_NET_SWITCH_GPUSH_SINGLE);
			mAccount.setSetting(settingCode);
			mAccountDbUtils.updateAccount(mAccount);
		}
	}
}
