/*
 * Caches issues with their Information items in the jz database and reads them back in pages.
 * Reads run one ISSUE query, newest id first, then attachInformations runs one INFORMATION query
 * per issue. batchInsertIssue replaces each issue row, deletes its stored items and inserts the
 * new ones in list order.
 */
package com.syvitia.android.db.jz;

import com.syvitia.android.AppContext;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * Issue cache of the jz database. Lists come largest cp_issue_id first, and each issue comes with
 * its items in data.
 */
public class IssueDbUtils {

    /**
     * Issues read per page.
     */
    public static final int PAGE_SIZE = 10;

    private IssueDao mIssueDao;
    private InformationDao mInformationDao;

    public IssueDbUtils() {
        JZ_DaoSession session = AppContext.getInstance().mDbManager.getJzDaoSession();
        mIssueDao = session.getIssueDao();
        mInformationDao = session.getInformationDao();
    }

    /**
     * The PAGE_SIZE newest issues.
     */
    public List<Issue> queryFirstPageIssues() {
        QueryBuilder<Issue> qb = mIssueDao.queryBuilder().orderDesc(IssueDao.Properties.Cp_issue_id)
                .limit(PAGE_SIZE);
        return attachInformations(qb.list());
    }

    /**
     * The next page: up to PAGE_SIZE issues with an id below cp_issue_id.
     */
    public List<Issue> queryNextPageIssuesById(long cp_issue_id) {
        // Pass the smallest id already shown: if ids 50 down to 41 are on screen, 41 gives up to
        // ten issues with ids 40 and below.
        QueryBuilder<Issue> qb = mIssueDao.queryBuilder().where(IssueDao.Properties.Cp_issue_id.lt(cp_issue_id))
                .orderDesc(IssueDao.Properties.Cp_issue_id).limit(PAGE_SIZE);
        return attachInformations(qb.list());
    }

    /**
     * Stores each issue, replacing the one with the same id, with its items.
     */
    public void batchInsertIssue(List<Issue> issues) {
        if (issues != null && issues.size() > 0) {
            for (Issue issue : issues) {
                if (issue != null && issue.cp_issue_id != null) {
                    mIssueDao.insertOrReplace(issue);
                    // Unlike HomeworkDbUtils, stored items are deleted even when data is null, so
                    // an issue saved with no data ends up with no items.
                    mInformationDao.deleteInTx(queryInformations(issue.cp_issue_id));
                    if (issue.data != null) {
                        issue.resetInformationIssueId();
                        for (Information information : issue.data) {
                            // A null id lets SQLite assign a new row id, which insert writes back,
                            // so ascending id keeps list order when read.
                            information.setId(null);
                            mInformationDao.insert(information);
                        }
                    }
                }
            }
        }
    }

    private List<Information> queryInformations(long cp_issue_id) {
        return mInformationDao.queryBuilder().where(InformationDao.Properties.Cp_issue_id.eq(cp_issue_id))
                .orderAsc(InformationDao.Properties.Id).list();
    }

    private List<Issue> attachInformations(List<Issue> issues) {
        for (Issue issue : issues) {
            issue.data = queryInformations(issue.cp_issue_id);
        }
        return issues;
    }

}
