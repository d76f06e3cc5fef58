package com.valtanor.httpclient.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * greenDAO master of the file-transfer database: the DOWNLOAD and UPLOAD tables, their DAOs and
 * the sessions that hold them.
 */
public class DaoMaster extends AbstractDaoMaster {

	/**
	 * Raising this sends existing databases through onUpgrade; with DevOpenHelper that drops and
	 * recreates both tables.
	 */
	public static final int SCHEMA_VERSION = 1;

	public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
		DownloadDao.createTable(db, ifNotExists);
		UploadDao.createTable(db, ifNotExists);
	}

	public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
		DownloadDao.dropTable(db, ifExists);
		UploadDao.dropTable(db, ifExists);
	}

	/**
	 * Creates the tables when the database is first opened.
	 */
	public static abstract class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper(Context context, String name, CursorFactory factory) {
			super(context, name, factory, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// false: no IF NOT EXISTS, because onCreate runs only on a new database.
			createAllTables(db, false);
		}
	}

	/**
	 * Open helper that answers a schema change by dropping and recreating the tables (pending
	 * transfers are lost then).
	 */
	public static class DevOpenHelper extends OpenHelper {

		public DevOpenHelper(Context context, String name, CursorFactory factory) {
			super(context, name, factory);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// true: a missing table is no error while dropping.
			dropAllTables(db, true);
			onCreate(db);
		}
	}

	public DaoMaster(SQLiteDatabase db) {
		super(db, SCHEMA_VERSION);
		// A DAO gets its config in daoConfigMap only when registered here; sessions build their
		// DAOs from that map.
		registerDaoClass(DownloadDao.class);
		registerDaoClass(UploadDao.class);
	}

	@Override
	public DaoSession newSession() {
		// Session scope: within one session, an entity loaded twice is the same object.
		return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	@Override
	public DaoSession newSession(IdentityScopeType type) {
		return new DaoSession(db, type, daoConfigMap);
	}
}
