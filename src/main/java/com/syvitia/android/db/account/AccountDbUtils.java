/*
 * Reads and writes the Account table and, through ChildrenDbUtils, the children linked to an
 * account by user id. The table is treated as holding one logged-in account: insertAccount wipes
 * it first, and getCurrentLoginAccount reads its first row.
 */
package com.syvitia.android.db.account;

import com.syvitia.android.manager.DBManager;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class AccountDbUtils {

    private AccountDao mAccountDao;
    private ChildrenDbUtils mChildrenDbUtils;

    public AccountDbUtils(DBManager dbmanager) {
        if (dbmanager != null) {
            mAccountDao = dbmanager.getAccountDaoSession().getAccountDao();
            mChildrenDbUtils = new ChildrenDbUtils(dbmanager);
        }
    }

    /**
     * Takes the first row with this user id, or returns null when none match; with includechildren
     * the kids list, each child with its parents and schools, is loaded as well.
     */
    public Account queryByUserId(long user_id, boolean includechildren) {
        QueryBuilder<Account> qb = mAccountDao.queryBuilder().where(AccountDao.Properties.User_id.eq(user_id));
        List<Account> result = qb.list();
        Account account = null;
        if (result != null && result.size() > 0) {
            if (includechildren)
                result.get(0).kids = mChildrenDbUtils.queryAllChildrenByUserId(user_id);
            account = result.get(0);
        }
        return account;
    }

    /**
     * Unlike queryByUserId, this always attaches the kids list.
     */
    public Account getCurrentLoginAccount() {
        QueryBuilder<Account> qb = mAccountDao.queryBuilder();
        List<Account> result = qb.list();
        Account account = null;
        if (result != null && result.size() > 0) {
            result.get(0).kids = mChildrenDbUtils.queryAllChildrenByUserId(result.get(0).getUser_id());
            account = result.get(0);
        }
        return account;
    }

    /**
     * Upsert keyed by user id: when a row exists, the caller's object takes its id, token and user
     * id, so the update overwrites that row while keeping the stored token.
     */
    public void updateAccount(Account account) {
        if (account != null) {
            Account result = queryByUserId(account.getUser_id(), false);
            if (result != null) {
                account.setId(result.getId());
                account.setToken(result.getToken());
                account.setUser_id(result.getUser_id());
                mAccountDao.update(account);
            } else {
                mAccountDao.insert(account);
            }
        }
    }

    public void insertAccount(Account account, boolean isInsertchildren) {
        if (account != null) {
            loginOut();
            mAccountDao.insert(account);
            // Children are written only when requested and the list is non-empty; each one then
            // goes through the per-child upsert in ChildrenDbUtils.
            if (isInsertchildren && account.kids != null && account.kids.size() > 0) {
                account.resetChildrenUserId();
                mChildrenDbUtils.bulkInsert(account.kids);
            }
        }
    }

    public void loginOut() {
        mAccountDao.deleteAll();
    }
}
