/*
 * Stores parent rows linked to children by kid_id, using an upsert keyed on the pair of kid_id and
 * mobile. Bulk insert and delete loop over single-row calls. deleteParentByKidId loads a child's
 * rows before deleting them one by one.
 */
package com.syvitia.android.db.account;

import com.syvitia.android.manager.DBManager;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class ParentDbUtils {
    private ParentDao mParentDao;

    public ParentDbUtils(DBManager dbManager) {
        if (dbManager != null) {
            mParentDao = dbManager.getAccountDaoSession().getParentDao();
        }
    }

    /**
     * Copying the stored id makes the update replace that row; with no match the parent is
     * inserted as a new row.
     */
    public void insertParent(Parent parent) {
        if (parent != null) {
            Parent mLocalParent = queryParentByKidAndMobile(parent.kid_id, parent.mobile);
            if (mLocalParent != null) {
                parent.setId(mLocalParent.getId());
                mParentDao.update(parent);
            } else {
                mParentDao.insert(parent);
            }
        }
    }

    public Parent queryParentByKidAndMobile(long kid, String mobile) {
        // Both conditions passed to where must hold; the first matching row is returned, or null.
        QueryBuilder<Parent> qb = mParentDao.queryBuilder().where(
                ParentDao.Properties.Mobile.eq(mobile),
                ParentDao.Properties.Kid_id.eq(kid));
        List<Parent> allParents = qb.list();
        return (allParents != null && allParents.size() > 0) ? allParents.get(0) : null;
    }

    /**
     * Matches across all children, so when several kids share this mobile only the first row found
     * is returned.
     */
    public Parent queryParentByMobile(String mobile) {
        QueryBuilder<Parent> qb = mParentDao.queryBuilder().where(ParentDao.Properties.Mobile.eq(mobile));
        List<Parent> allParents = qb.list();
        return (allParents != null && allParents.size() > 0) ? allParents.get(0) : null;
    }

    /**
     * Returns null for a null child, so callers that iterate the result must check for it.
     */
    public List<Parent> queryAllParentByKidId(Children child) {
        List<Parent> list = null;
        if (child != null) {
            QueryBuilder<Parent> qb = mParentDao.queryBuilder().where(ParentDao.Properties.Kid_id.eq(child.getKid_id()));
            list = qb.list();
        }
        return list;
    }

    public void bulkInsertParent(List<Parent> parents) {
        if (parents != null && parents.size() > 0) {
            for (Parent parent : parents) {
                insertParent(parent);
            }
        }
    }

    public void bulkDeleateParent(List<Parent> parents) {
        if (parents != null && parents.size() > 0) {
            for (Parent parent : parents) {
                deleateParent(parent);
            }
        }
    }

    public void deleateParent(Parent parent) {
        if (parent != null) {
            mParentDao.delete(parent);
        }
    }

    /**
     * A null kid_id deletes nothing.
     */
    public void deleteParentByKidId(Long kid_id) {
        if (kid_id != null) {
            QueryBuilder<Parent> qb = mParentDao.queryBuilder().where(ParentDao.Properties.Kid_id.eq(kid_id));
            bulkDeleateParent(qb.list());
        }
    }
}
