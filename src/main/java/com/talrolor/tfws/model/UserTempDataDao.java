package com.talrolor.tfws.model;

import android.content.Context;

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
				OrmLiteSqliteOpenHelper.class);
		try {
			dao = helper.getDao(UserTempDataDao.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void finalize() throws Throwable {
		OpenHelperManager.release();
		super.finalize();
	}

}
