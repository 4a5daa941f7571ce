/*
 * Opens and holds the app's SQLite databases and their DAO sessions: one shared account database
 * and, per user, a common and a jz database named after the user id. The handles are static
 * fields, so every DBManager instance shares the same sessions, and a later init replaces them.
 * The session getters open databases lazily: the account one under a fixed name, the other two by
 * asking the account manager for the current user id. The account record therefore has to be
 * available before the per-user sessions are first used.
 */
package com.syvitia.android.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.syvitia.android.AppContext;
import com.syvitia.android.db.account.AccountDaoMaster;
import com.syvitia.android.db.account.AccountDaoSession;
import com.syvitia.android.db.common.CommonDaoMaster;
import com.syvitia.android.db.common.CommonDaoSession;
import com.syvitia.android.db.jz.JZ_DaoMaster;
import com.syvitia.android.db.jz.JZ_DaoSession;

public class DBManager {


    /**
     * 帐号类数据库名
     */
    public static final String ACCOUNT_DATABASENAME = "account";

    /**
     * 封装类数据库
     */
    public static SQLiteDatabase mAccountDb;

    /**
     * 帐号数据库Master类
     */
    public static AccountDaoMaster mAccountDaoMaster;

    /**
     * 帐号DaoSession类
     */
    public static AccountDaoSession mAccountDaoSession;

    /**
     * 封装类数据库
     */
    public static SQLiteDatabase mCommonDb;

    /**
     * 数据库Master类
     */
    public static CommonDaoMaster mCommonDaoMaster;

    /**
     * DaoSession类
     */
    public static CommonDaoSession mCommonDaoSession;


    /**
     * 封装类数据库
     */
      public static SQLiteDatabase mJzDb;

    /**
     *数据库Master类
     */
    public static JZ_DaoMaster mJzDaoMaster;

    /**
     * DaoSession类
     */
    public static JZ_DaoSession mJzDaoSession;

    /**
     * context类
     */
    public Context mContext;

    /**
     * 日志标签
     */
    private static final String TAG = "DBManager";

    public DBManager(Context context) {

        mContext = context;

    }

    /**
     * Opens both per-user databases; user_id 42 gives the names "42_common" and "42_jz". Each
     * helper opens or creates its named database, and a master and session are wrapped around the
     * writable handle.
     */
    public void init(int user_id) {

        // 创建数据库表
        CommonDaoMaster.DevOpenHelper commonhelper = new CommonDaoMaster.DevOpenHelper(mContext
                , getDatabaseName(user_id), null);

        mCommonDb = commonhelper.getWritableDatabase();
        mCommonDaoMaster = new CommonDaoMaster(mCommonDb);
        mCommonDaoSession = mCommonDaoMaster.newSession();

        // 分开数据库表
        JZ_DaoMaster.DevOpenHelper jzhelper = new JZ_DaoMaster.DevOpenHelper(mContext, getJZDatabaseName(user_id)
                , null);
        mJzDb = jzhelper.getWritableDatabase();
        mJzDaoMaster = new JZ_DaoMaster(mJzDb);
        mJzDaoSession = mJzDaoMaster.newSession();
    }

    public void initAccountDb() {

        // 创建表
        AccountDaoMaster.DevOpenHelper accounthelper = new AccountDaoMaster.DevOpenHelper(mContext
                , ACCOUNT_DATABASENAME, null);

        // The account database uses the fixed name "account", shared across users.
        mAccountDb = accounthelper.getWritableDatabase();
        mAccountDaoMaster = new AccountDaoMaster(mAccountDb);
        mAccountDaoSession = mAccountDaoMaster.newSession();

    }

    public AccountDaoSession getAccountDaoSession() {
        if (mAccountDaoSession == null) {
            // Opens the account database the first time a session is requested.
            initAccountDb();
        }
        return mAccountDaoSession;
    }

    public CommonDaoSession getCommonDaoSession() {
        if (mCommonDaoSession == null) {

            // If no account is stored, getUUid returns 0, and the names become "0_common" and
            // "0_jz".
            init(AppContext.getInstance().mAccountManager.getUUid());
        }
        return mCommonDaoSession;
    }

    public JZ_DaoSession getJzDaoSession() {
        if (mJzDaoSession == null) {
            // A null jz session triggers a full init, which reopens both per-user databases and
            // replaces the common session too.
            init(AppContext.getInstance().mAccountManager.getUUid());
        }
        return mJzDaoSession;
    }

    /**
     * Builds "<id>_common", so 7 becomes "7_common"; getJZDatabaseName follows the same pattern
     * with "_jz".
     */
    private String getDatabaseName(int parent_uuid) {
        StringBuilder builder = new StringBuilder();
        builder.append(parent_uuid).append("_").append("common");
        return builder.toString();
    }

    private String getJZDatabaseName(int parent_uuid) {
        StringBuilder builder = new StringBuilder();
        builder.append(parent_uuid).append("_").append("jz");
        return builder.toString();
    }
}
