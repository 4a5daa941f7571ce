/*
 * Wraps the greenDAO SchoolDao from the account session with upsert, lookup and delete helpers
 * keyed on school, kid and class. insertSchool finds a matching row and either inserts the object
 * or updates that row with it. The bulk helpers loop over the single-row methods.
 */
package com.syvitia.android.db.account;

import com.syvitia.android.manager.DBManager;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.Iterator;
import java.util.List;

public class SchoolDbUtils {

	private SchoolDao mSchoolDao;
	/**
	 * With a null manager the DAO stays null, and any later call that reaches it throws
	 * NullPointerException.
	 */
	public SchoolDbUtils(DBManager dbManager) {
		if (dbManager!=null) {
			mSchoolDao = dbManager.getAccountDaoSession().getSchoolDao();
		}
	}

	public void insertSchool(School school){
		if (school!=null) {
			// A match needs school_id, kid_id and class name together, so the same school under
			// another kid or class becomes a new row.
			School mLocalSchool = querySchool(school);
			if (mLocalSchool == null ) {
				mSchoolDao.insert(school);
			}else {
				// Copying the stored row id onto the incoming object makes update overwrite that
				// row instead of adding a second one.
				school.setId(mLocalSchool.getId());
				mSchoolDao.update(school);
			}
		}
	}

	/**
	 * Returns the first row with this school_id, whichever kid it belongs to, or null when there
	 * is none.
	 */
	public School querySchoolBySchoolId(long id){
		QueryBuilder<School> qb = mSchoolDao.queryBuilder();
		qb = qb.where(SchoolDao.Properties.School_id.eq(id));
		List<School> allschools = qb.list();
		if (allschools!=null && allschools.size() > 0) {
			return allschools.get(0);
		}
		return null;
	}

	public School querySchool(School mSchool){
		QueryBuilder<School> qb = mSchoolDao.queryBuilder();
		qb =qb.where(SchoolDao.Properties.School_id.eq(mSchool.school_id),SchoolDao.Properties.Kid_id.eq(mSchool.kid_id),SchoolDao.Properties.Class_name.eq(mSchool.getClass_name()));
		List<School> allschools = qb.list();
		if (allschools!=null && allschools.size() > 0) {
			return allschools.get(0);
		}
		return null;
	}


	/**
	 * Returns null for a null child; otherwise it returns the list for that kid, which may be
	 * empty.
	 */
	public List<School> queryAllSchoolByKidId(Children child){
		List<School> list = null;
		if (child!=null) {
			QueryBuilder<School> qb= mSchoolDao.queryBuilder();
			qb = qb.where(SchoolDao.Properties.Kid_id.eq(child.getKid_id()));
			list = qb.list();
		}
		return list;
	}

	public void bulkInsertSchool(List<School> schools){
		if (schools!=null && schools.size() > 0) {
			Iterator<School> iterator = schools.iterator();
			while (iterator.hasNext()) {
				School school = iterator.next();
				insertSchool(school);
			}
		}
	}

	public void deleateSchool(School school){
		mSchoolDao.delete(school);
	}

	public void bulkDeleateSchool(List<School> schools){
		if (schools!=null && schools.size() > 0) {
			Iterator<School> iterator = schools.iterator();
			while (iterator.hasNext()) {
				School school = iterator.next();
				deleateSchool(school);
			}
		}
	}
	/**
	 * Filters on class id and kid id together and returns the first match, or null.
	 */
	public School querySchooolByClassIdAndKidId(long classesId,long kidID){
		QueryBuilder<School> qb = mSchoolDao.queryBuilder();
		qb  = qb.where(SchoolDao.Properties.Class_id.eq(classesId),SchoolDao.Properties.Kid_id.eq(kidID));
		List<School> allschools = qb.list();
		if (allschools!=null && allschools.size() > 0) {
			return allschools.get(0);
		}
		return null;
	}
	/**
	 * Loads every row for the kid and deletes them one at a time through bulkDeleateSchool. A null
	 * id does nothing.
	 */
	public void deleteSchoolByKidId(Long kid_id){
		if (kid_id!=null) {
			QueryBuilder<School> qb  = mSchoolDao.queryBuilder();;
			qb = qb.where(SchoolDao.Properties.Kid_id.eq(kid_id));
			List<School> schools = qb.list();
			bulkDeleateSchool(schools);
		}
	}
}
