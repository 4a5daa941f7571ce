/*
 * Gives access to the stored app account, user profile and seller records, and sets up per-user
 * storage after login. Each getter queries the database again and caches the result in a field.
 * getAuthToken, getUUid and getParentUid derive values from those queries, falling back to an
 * empty string or 0 when no record exists. LoginSuccess stores the account if one is given, then
 * opens the per-user databases keyed by getUUid and rebuilds the split-save and setting managers,
 * so the account record must be saved before that id is read.
 */
package com.syvitia.android.manager;

import com.syvitia.android.AppContext;
import com.syvitia.android.db.account.APPAccount;
import com.syvitia.android.db.account.APPAccountDbUtils;
import com.syvitia.android.db.account.Account;
import com.syvitia.android.db.account.AccountDbUtils;
import com.syvitia.android.db.account.Seller;
import com.syvitia.android.db.account.SellerDbUtils;

public class AccountManager {

	private APPAccount mAppAccount;
    private Account  mAccount;
    private Seller mSeller;
    private APPAccountDbUtils mAppAccountDbUtils;
    private AccountDbUtils mAccountDbUtils;
    private SellerDbUtils mSellerDbUtils;
    
	private String mAuthToken = "YOUR_AUTH_TOKEN"; 
	
	private int mUuid = 0;

    /**
     * Only the app-account and account helpers are built here; the seller helper is created on
     * each getSeller call.
     */
    public AccountManager(DBManager dbManager) {
    	
    	mAppAccountDbUtils = new APPAccountDbUtils(dbManager);
        mAccountDbUtils = new AccountDbUtils(dbManager);
         
	}

    /*
     * 获取账号信息
     */
	public APPAccount getAPPAccount() { 
        mAppAccount = mAppAccountDbUtils.queryAPPAccount();
		return mAppAccount;
	}
	
	/*
	 * 获取用户信息
	 */
	public Account getAccount() {
		mAccount = mAccountDbUtils.getCurrentLoginAccount();
		return mAccount;
	}
	
	/*
	 * 获取卖家信息
	 */
	public Seller getSeller() {
		// A new helper is made on every call, bound to the app-wide database manager rather than
		// the one given to the constructor.
		mSellerDbUtils = new SellerDbUtils(AppContext.getInstance().mDbManager);
		mSeller = mSellerDbUtils.querySeller();
		return mSeller;
		
	}
	
	/**
	 * Falls back to the app-wide database manager if the helper is not yet set.
	 */
	public APPAccountDbUtils getAPPAccountDbUtils() { 
		if(mAppAccountDbUtils == null ){
			mAppAccountDbUtils =
                    new APPAccountDbUtils(AppContext.getInstance().mDbManager);
		}
		return mAppAccountDbUtils;
	}
	
	public AccountDbUtils getAccountDbUtils() {
	    if(mAccountDbUtils == null ){
	    	mAccountDbUtils =
                    new AccountDbUtils(AppContext.getInstance().mDbManager);
		}
		return mAccountDbUtils;
	}
	
	
	public String getAuthToken(){
		// Queries the database twice and returns an empty string when no account row exists.
		return  getAPPAccount() != null ?getAPPAccount().gettoken() : ""; 
	}
	
	public int getUUid(){
		return getAPPAccount() != null ?getAPPAccount().getuser_id() : 0 ;
	}
	
	public int getParentUid(){
		// Returns 0 when there is no account or its user id is null; otherwise the stored id is
		// unboxed with intValue.
		return getAccount() != null&&  getAccount().getUser_id() != null ?getAccount().getUser_id().intValue():0 ;
	}
	
	public void LoginSuccess(){
		
		// The database manager must be opened for the user id before the split-save manager is
		// initialised with it.
		AppContext.getInstance().mDbManager.init(getUUid());
		AppContext.getInstance().getSplitSaveManager().init(AppContext.getInstance().
                mDbManager);
		AppContext.getInstance().mSettingManager = new SettingManager();
				
	}

    public void LoginSuccess(APPAccount appaccount){

        if(appaccount != null){
            // Inserting first means getUUid below reads the new user's id, so the per-user
            // databases are named after that user.
            mAppAccountDbUtils.insertAPPAccount(appaccount);
        }

        AppContext.getInstance().mDbManager.init(getUUid());
        AppContext.getInstance().getSplitSaveManager().init(AppContext.getInstance().
                mDbManager);
        AppContext.getInstance().mSettingManager = new SettingManager();

    }
	
	public void LoginOut(){
		// Only clears the cached field; the stored record is untouched, so getAPPAccount will
		// query it again.
		mAppAccount = null ;
	}

	public void switchClass(int classes_id){
	}
	public int getClassId(){
		return 0;
	}
	
   public  boolean isCurrentClass(int classes_id){
	   return true;
   }
   
   public int getCurrentClassesId(){
	   return 0;
   }
   
   public boolean isHasLogined(){
	  
	   // Reads the database on each call instead of the cached field; logged in means a stored
	   // account with a nonzero user id.
	   APPAccount currentaccount = mAppAccountDbUtils.queryAPPAccount();
	   return  currentaccount != null && currentaccount.getuser_id() != 0;
   }
}
