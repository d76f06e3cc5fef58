/*
 * Maps DownloadDBEntity objects to rows of the DOWNLOAD table for greenDAO. createTable and
 * dropTable manage the schema; on writes greenDAO calls bindValues to fill a prepared statement,
 * and on reads readKey and the two readEntity methods turn cursor columns back into an entity. The
 * key is the text DOWNLOAD_ID given by the caller, not a SQLite row id, so an entity must carry
 * its id before it is inserted.
 */
package com.valtanor.httpclient.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * greenDAO access to the DOWNLOAD table (one row per DownloadDBEntity, keyed by DOWNLOAD_ID).
 * greenDAO's DaoConfig reads TABLENAME and the Properties below by reflection; the Property
 * ordinals are the column positions of CREATE TABLE, bindValues and readEntity.
 */
public class DownloadDao extends AbstractDao<DownloadDBEntity, String> {

	/**
	 * Table name greenDAO uses in its generated SQL; it must match the name written in createTable
	 * and dropTable.
	 */
	public static final String TABLENAME = "DOWNLOAD";

	/**
	 * Each Property holds ordinal, Java type, field name, primary-key flag and column name;
	 * ordinal n is the n-th column of CREATE TABLE, bind index n + 1 and cursor column offset + n.
	 */
	public static class Properties {
		/**
		 * The only property flagged as primary key; its text value is what greenDAO uses as the
		 * entity's key.
		 */
		public final static Property DownloadId = new Property(0, String.class, "downloadId", true, "DOWNLOAD_ID");
		public final static Property ToolSize = new Property(1, Long.class, "toolSize", false, "TOOL_SIZE");
		public final static Property CompletedSize = new Property(2, Long.class, "completedSize", false,
				"COMPLETED_SIZE");
		public final static Property Url = new Property(3, String.class, "url", false, "URL");
		public final static Property SaveDirPath = new Property(4, String.class, "saveDirPath", false,
				"SAVE_DIR_PATH");
		public final static Property FileName = new Property(5, String.class, "fileName", false, "FILE_NAME");
		public final static Property SenderId = new Property(6, String.class, "senderId", false, "SENDER_ID");
		public final static Property DownloadStatus = new Property(7, Integer.class, "downloadStatus", false,
				"DOWNLOAD_STATUS");
	}

	public DownloadDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/**
	 * With ifNotExists true an existing table is left as it is instead of raising an SQL error;
	 * the column order written here must follow the Property ordinals.
	 */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD\" (" //
				+ "\"DOWNLOAD_ID\" TEXT PRIMARY KEY NOT NULL ," // 0: downloadId
				+ "\"TOOL_SIZE\" INTEGER," // 1: toolSize
				+ "\"COMPLETED_SIZE\" INTEGER," // 2: completedSize
				+ "\"URL\" TEXT," // 3: url
				+ "\"SAVE_DIR_PATH\" TEXT," // 4: saveDirPath
				+ "\"FILE_NAME\" TEXT," // 5: fileName
				+ "\"SENDER_ID\" TEXT," // 6: senderId
				+ "\"DOWNLOAD_STATUS\" INTEGER);"); // 7: downloadStatus
	}

	/**
	 * With ifExists false, dropping a table that is not there raises an SQL error.
	 */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOAD\"");
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, DownloadDBEntity entity) {
		// Clearing first leaves every index bound to NULL, so a null field, which the helpers
		// skip, is stored as NULL and not as a value left from an earlier use of this statement.
		stmt.clearBindings();
		// SQLite bind indexes start at 1, one past the Property ordinal: downloadId, ordinal 0,
		// binds at 1 and downloadStatus, ordinal 7, at 8.
		bindString(stmt, 1, entity.getDownloadId());
		bindLong(stmt, 2, entity.getToolSize());
		bindLong(stmt, 3, entity.getCompletedSize());
		bindString(stmt, 4, entity.getUrl());
		bindString(stmt, 5, entity.getSaveDirPath());
		bindString(stmt, 6, entity.getFileName());
		bindString(stmt, 7, entity.getSenderId());
		// The Integer status is widened to Long for bindLong; a null status stays null, so the
		// column stays NULL.
		Integer status = entity.getDownloadStatus();
		bindLong(stmt, 8, status == null ? null : Long.valueOf(status));
	}

	@Override
	protected String readKey(Cursor cursor, int offset) {
		// offset is the cursor column of the key, the first of the entity's columns; a NULL key
		// reads as null.
		return cursor.isNull(offset) ? null : cursor.getString(offset);
	}

	@Override
	protected DownloadDBEntity readEntity(Cursor cursor, int offset) {
		// Column offset + n feeds the constructor's n-th argument, so the argument order must
		// follow the ordinals; each SQL NULL becomes a Java null, never 0 or an empty string.
		return new DownloadDBEntity(
				cursor.isNull(offset) ? null : cursor.getString(offset),
				cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1),
				cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2),
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
				cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
				cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
				cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
				cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
	}

	@Override
	protected void readEntity(Cursor cursor, DownloadDBEntity entity, int offset) {
		entity.setDownloadId(cursor.isNull(offset) ? null : cursor.getString(offset));
		entity.setToolSize(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
		entity.setCompletedSize(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
		entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setSaveDirPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setFileName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setSenderId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
		entity.setDownloadStatus(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
	}

	@Override
	protected String updateKeyAfterInsert(DownloadDBEntity entity, long rowId) {
		return entity.getDownloadId();
	}

	@Override
	public String getKey(DownloadDBEntity entity) {
		// A null entity yields a null key instead of throwing.
		return entity != null ? entity.getDownloadId() : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		// True tells greenDAO that entities of this DAO may be updated after they are stored.
		return true;
	}

	/**
	 * Binds nothing for a null value and relies on clearBindings in bindValues to leave that index
	 * NULL.
	 */
	private static void bindString(SQLiteStatement stmt, int index, String value) {
		if (value != null) {
			stmt.bindString(index, value);
		}
	}

	/**
	 * Numeric counterpart of bindString: a null Long leaves its index NULL.
	 */
	private static void bindLong(SQLiteStatement stmt, int index, Long value) {
		if (value != null) {
			stmt.bindLong(index, value);
		}
	}
}
