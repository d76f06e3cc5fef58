/*
 * Sets up one greenDAO session over a SQLite database that holds a download DAO and an upload DAO.
 * Each DAO gets its own copy of the shared config with the requested identity scope. clear()
 * empties both identity caches.
 */
package com.valtanor.httpclient.database;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

	private final DownloadDao downloadDao;
   private final UploadDao uploadDao;

	private final DaoConfig downloadDaoConfig;
    private final DaoConfig uploadDaoConfig;

	public DaoSession(SQLiteDatabase db, IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);
		
		 // The config is cloned so the identity scope set up here belongs to this session only.
		 // The map must hold entries for both DownloadDao and UploadDao.
		 downloadDaoConfig = daoConfigMap.get(DownloadDao.class).clone();
	        downloadDaoConfig.initIdentityScope(type);

      uploadDaoConfig = daoConfigMap.get(UploadDao.class).clone();
      uploadDaoConfig.initIdentityScope(type);

	        downloadDao = new DownloadDao(downloadDaoConfig, this);
       uploadDao = new UploadDao(uploadDaoConfig, this);
	        // Registration maps each entity class to its DAO for the session's generic entity
	        // calls.
	        registerDao(DownloadDBEntity.class, downloadDao);
            registerDao(UploadDBEntity.class, uploadDao);
	}
	
	public void clear() 
	{
        downloadDaoConfig.getIdentityScope().clear();
        uploadDaoConfig.getIdentityScope().clear();
	}
	  public DownloadDao getDownloadDao() 
	  {
	        return downloadDao;
	  }
	  
     public UploadDao getUploadDao() 
     {
	        return uploadDao;
	  }
}
