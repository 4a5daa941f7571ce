/*
 * Stores and reads the single signed-in APPAccount, cascading to the Account and Seller tables
 * through their own helpers. insertAPPAccount first clears all three tables via loginOut, so only
 * the latest login is kept.
 */
package com.syvitia.android.db.account;

import com.syvitia.android.manager.DBManager;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class APPAccountDbUtils {

    private APPAccountDao mAPPAccountDao;
    private AccountDbUtils mAccountDbUtils;
    private SellerDbUtils mSellerDbUtils;

    /**
     * With a null manager every field stays null, and any later call throws.
     */
    public APPAccountDbUtils(DBManager dbmanager) {
        if (dbmanager != null) {
            mAPPAccountDao = dbmanager.getAccountDaoSession().getAPPAccountDao();
            mAccountDbUtils = new AccountDbUtils(dbmanager);
            mSellerDbUtils = new SellerDbUtils(dbmanager);
        }
    }

    public APPAccount queryAPPAccount() {
        QueryBuilder<APPAccount> qb = mAPPAccountDao.queryBuilder();
        List<APPAccount> result = qb.list();
        return (result != null && result.size() > 0) ? result.get(0) : null;
    }

    public void insertAPPAccount(APPAccount AppAccount) {
        if (AppAccount != null) {
            loginOut();
            mAPPAccountDao.insert(AppAccount);
            String type = AppAccount.gettype();
            // type must be non-null here; a value containing both words stores both nested
            // records, and one containing neither stores only the APPAccount row.
            if (type.contains("account")) {
                Account account = AppAccount.getaccount();
                if (account != null)
                    mAccountDbUtils.insertAccount(account, true);
            }

            if (type.contains("seller")) {
                Seller seller = AppAccount.getseller();
                if (seller != null)
                    mSellerDbUtils.insertAccount(seller);
            }
        }
    }

    public void loginOut() {
        mAPPAccountDao.deleteAll();
        mAccountDbUtils.loginOut();
        mSellerDbUtils.loginOut();
    }
}
