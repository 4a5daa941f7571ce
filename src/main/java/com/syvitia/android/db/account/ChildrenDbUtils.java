/*
 * Persists children together with their schools and parents, and loads them back with both lists
 * attached. Writes go child by child: the child row is upserted by kid_id, then its school and
 * parent rows are replaced wholesale. The deleateDeny methods instead compare an incoming child
 * against the stored rows and delete only those no longer present.
 */
package com.syvitia.android.db.account;

import com.syvitia.android.manager.DBManager;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class ChildrenDbUtils {
    private ChildrenDao mChildrenDao;
    private SchoolDbUtils mSchoolDbUtil;
    private ParentDbUtils mParentDbUtil;

    public ChildrenDbUtils(DBManager dbManager) {
        if (dbManager != null) {
            mChildrenDao = dbManager.getAccountDaoSession().getChildrenDao();
            mSchoolDbUtil = new SchoolDbUtils(dbManager);
            mParentDbUtil = new ParentDbUtils(dbManager);
        }
    }

    /**
     * Each child triggers two more queries, one for parents and one for schools, so the cost grows
     * with the number of children.
     */
    public List<Children> queryAllChildrenByUserId(long user_id) {
        QueryBuilder<Children> qb = mChildrenDao.queryBuilder().where(ChildrenDao.Properties.User_id.eq(user_id));
        List<Children> childrens = qb.list();
        if (childrens != null) {
            for (Children children : childrens) {
                children.accounts = mParentDbUtil.queryAllParentByKidId(children);
                children.schools = mSchoolDbUtil.queryAllSchoolByKidId(children);
            }
        }
        return childrens;
    }

    /**
     * Returns the first child with this kid_id with both lists attached, or null when none match.
     */
    public Children queryChildById(long child_id) {
        QueryBuilder<Children> qb = mChildrenDao.queryBuilder().where(ChildrenDao.Properties.Kid_id.eq(child_id));
        List<Children> result = qb.list();
        Children children = null;
        if (result != null && result.size() > 0) {
            Children child = result.get(0);
            child.schools = mSchoolDbUtil.queryAllSchoolByKidId(child);
            child.accounts = mParentDbUtil.queryAllParentByKidId(child);
            children = result.get(0);
        }
        return children;
    }

    public void insertChildren(Children child) {
        if (child != null) {
            // getKid_id is unboxed to long here, so the child must carry a kid_id.
            Children mLocalChildren = queryChildById(child.getKid_id());
            if (mLocalChildren == null) {
                mChildrenDao.insert(child);
            } else {
                // An update keeps the stored already_tip rather than the incoming value.
                child.setAlready_tip(mLocalChildren.getAlready_tip());
                mChildrenDao.update(child);
            }
            // Old school rows are deleted even when child.schools is null, so a null list clears
            // the child's schools; parents below follow the same rule.
            mSchoolDbUtil.deleteSchoolByKidId(child.getKid_id());
            if(child.schools != null){
                child.resetKidIdToSchool();
                mSchoolDbUtil.bulkInsertSchool(child.schools);
            }

            mParentDbUtil.deleteParentByKidId(child.getKid_id());
            if(child.accounts != null){
                child.resetKidIdToParent();
                mParentDbUtil.bulkInsertParent(child.accounts);
            }
        }
    }

    public void bulkInsert(List<Children> children) {
        if (children != null && children.size() > 0) {
            for (Children child : children) {
                insertChildren(child);
            }
        }
    }

    /**
     * 没有绑定园的孩子
     */
    public Children queryNoClassChild(int user_id) {
        // Returns the first child with no school rows whose already_tip is false, or null;
        // already_tip must be non-null for this check.
        List<Children> result = queryAllChildrenByUserId(user_id);
        if (result != null && result.size() > 0) {
            for (Children children : result) {
                if ((children.schools == null || children.schools.size() == 0)
                        && !children.already_tip) {
                    return children;
                }
            }
        }
        return null;
    }

    /**
     * Example: stored parents A, B, C and incoming accounts A, C leave B, which is deleted and
     * returned as a one-item list; null is returned when nothing is left. Matching uses Parent's
     * equals, and child must be non-null.
     */
    public List<Parent> deleateDenyParentByChild(Children child) {
        List<Parent> mLocalParents = mParentDbUtil.queryAllParentByKidId(child);

        if (child.accounts != null && child.accounts.size() > 0) {
            for (Parent parent : child.accounts) {
                if (mLocalParents.contains(parent)) {
                    mLocalParents.remove(parent);
                }
            }
        }
        if (mLocalParents != null && mLocalParents.size() > 0) {
            mParentDbUtil.bulkDeleateParent(mLocalParents);
        } else {
            mLocalParents = null;
        }
        return mLocalParents;
    }

    /**
     * Same comparison for schools: stored rows missing from child.schools are deleted and
     * returned, or null is returned if none remain.
     */
    public List<School> deleateDenySchoolByChild(Children child) {
        List<School> mLocalSchools = mSchoolDbUtil.queryAllSchoolByKidId(child);

        if (child.schools != null && child.schools.size() > 0) {
            for (School school : child.schools) {
                if (mLocalSchools.contains(school)) {
                    mLocalSchools.remove(school);
                }
            }
        }
        if (mLocalSchools != null && mLocalSchools.size() > 0) {
            mSchoolDbUtil.bulkDeleateSchool(mLocalSchools);
        } else {
            mLocalSchools = null;
        }
        return mLocalSchools;
    }

    public void updateChild(Children children) {
       mChildrenDao.update(children);
    }
}
