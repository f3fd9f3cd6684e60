/*
 * Opens a DAO for UserTempData through the shared ORMLite helper built from DBHelper. The helper
 * reference taken in the constructor is handed back in finalize.
 */
package com.talrolor.tfws.model;

import android.content.Context;

import com.talrolor.tfws.common.DBHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public class UserTempDataDao {
	Dao dao = null;
	private Context context = null;
	OrmLiteSqliteOpenHelper helper = null;

	public UserTempDataDao(Context pContext) {
		context = pContext;
		helper = OpenHelperManager.getHelper(pContext,
				DBHelper.class);
		try {
			// A SQLException here is rethrown unchecked, so construction fails instead of leaving
			// dao null.
			dao = helper.getDao(UserTempData.class);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}

	}

	@Override
	protected void finalize() throws Throwable {
		OpenHelperManager.release();
		super.finalize();
	}

}
