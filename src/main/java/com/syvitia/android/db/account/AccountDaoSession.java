/*
 * Binds the six account-database DAOs to one session. Each DAO gets its own clone of the master's
 * config, initialised with an identity scope of the chosen type, so entity caches are per session.
 * The entity classes are then mapped to their DAOs so generic session calls reach the right table.
 * clear empties every cache, after which reads load rows from the database again.
 */
package com.syvitia.android.db.account;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class AccountDaoSession extends AbstractDaoSession {

    private final DaoConfig appAccountDaoConfig;
    private final DaoConfig sellerDaoConfig;
    private final DaoConfig accountDaoConfig;
    private final DaoConfig childrenDaoConfig;
    private final DaoConfig schoolDaoConfig;
    private final DaoConfig parentDaoConfig;

    private final APPAccountDao appAccountDao;
    private final SellerDao sellerDao;
    private final AccountDao accountDao;
    private final ChildrenDao childrenDao;
    private final SchoolDao schoolDao;
    private final ParentDao parentDao;

    /**
     * daoConfigMap must hold a config for all six DAO classes, as AccountDaoMaster registers them;
     * a missing entry throws NullPointerException when clone is called on it.
     */
    public AccountDaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps initIdentityScope from altering the master's shared config.
        appAccountDaoConfig = daoConfigMap.get(APPAccountDao.class).clone();
        appAccountDaoConfig.initIdentityScope(type);

        sellerDaoConfig = daoConfigMap.get(SellerDao.class).clone();
        sellerDaoConfig.initIdentityScope(type);

        accountDaoConfig = daoConfigMap.get(AccountDao.class).clone();
        accountDaoConfig.initIdentityScope(type);

        childrenDaoConfig = daoConfigMap.get(ChildrenDao.class).clone();
        childrenDaoConfig.initIdentityScope(type);

        schoolDaoConfig = daoConfigMap.get(SchoolDao.class).clone();
        schoolDaoConfig.initIdentityScope(type);

        parentDaoConfig = daoConfigMap.get(ParentDao.class).clone();
        parentDaoConfig.initIdentityScope(type);

        // The configs are prepared first because each DAO receives its config at construction.
        appAccountDao = new APPAccountDao(appAccountDaoConfig, this);
        sellerDao = new SellerDao(sellerDaoConfig, this);
        accountDao = new AccountDao(accountDaoConfig, this);
        childrenDao = new ChildrenDao(childrenDaoConfig, this);
        schoolDao = new SchoolDao(schoolDaoConfig, this);
        parentDao = new ParentDao(parentDaoConfig, this);

        // Maps each entity class to its DAO so session-level insert, update, delete and load by
        // entity type find the right table.
        registerDao(APPAccount.class, appAccountDao);
        registerDao(Seller.class, sellerDao);
        registerDao(Account.class, accountDao);
        registerDao(Children.class, childrenDao);
        registerDao(School.class, schoolDao);
        registerDao(Parent.class, parentDao);
    }
    
    /**
     * Drops only cached objects; rows in the database are untouched, and entities already handed
     * out stay in memory.
     */
    public void clear() {
        appAccountDaoConfig.getIdentityScope().clear();
        sellerDaoConfig.getIdentityScope().clear();
        accountDaoConfig.getIdentityScope().clear();
        childrenDaoConfig.getIdentityScope().clear();
        schoolDaoConfig.getIdentityScope().clear();
        parentDaoConfig.getIdentityScope().clear();
    }

    public APPAccountDao getAPPAccountDao() {
        return appAccountDao;
    }

    public SellerDao getSellerDao() {
        return sellerDao;
    }

    public AccountDao getAccountDao() {
        return accountDao;
    }

    public ChildrenDao getChildrenDao() {
        return childrenDao;
    }

    public SchoolDao getSchoolDao() {
        return schoolDao;
    }

    public ParentDao getParentDao() {
        return parentDao;
    }

}
