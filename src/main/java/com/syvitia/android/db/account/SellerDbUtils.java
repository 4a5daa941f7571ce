/*
 * Keeps a single seller row in the account database. insertAccount clears the table before
 * inserting, querySeller returns the first row or null, and loginOut empties the table.
 */
package com.syvitia.android.db.account;

import com.syvitia.android.manager.DBManager;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class SellerDbUtils
{
    private  SellerDao  msellerDao;
    /**
     * A null manager leaves msellerDao null, so any later call would throw NullPointerException.
     */
    public  SellerDbUtils(DBManager dbmanager)
    {
    	if (dbmanager != null) {
            msellerDao =  dbmanager.getAccountDaoSession().getSellerDao();
		}
    }

    public Seller querySeller()
    {
        QueryBuilder<Seller> qb = msellerDao.queryBuilder();
        List<Seller> result = qb.list();
        if (result != null && result.size() > 0)
        {
            return result.get(0);
        }
        return null;
    }

    public void insertAccount(Seller seller)
    {
        if (seller != null)
        {
        	 // Deleting everything first makes the new seller replace any stored one. A null
        	 // seller leaves the table untouched.
        	 msellerDao.deleteAll();
            msellerDao.insert(seller);
        }
    }
    public void loginOut(){
    	msellerDao.deleteAll();
    }


}
