/*
 * Maps UploadDBEntity objects to rows of the UPLOAD table for greenDAO. createTable and dropTable
 * manage the schema; bindValues writes an entity's fields into a prepared statement, and readKey
 * and both readEntity methods read them back from a cursor. Rows are keyed by the text UPLOAD_ID,
 * so the caller sets the id before inserting and greenDAO does not take SQLite's row id as the
 * key.
 */
package com.valtanor.httpclient.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * greenDAO access to the UPLOAD table (one row per UploadDBEntity, keyed by UPLOAD_ID).
 * greenDAO's DaoConfig reads TABLENAME and the Properties below by reflection; the Property
 * ordinals are the column positions of CREATE TABLE, bindValues and readEntity.
 */
public class UploadDao extends AbstractDao<UploadDBEntity, String> {

	/**
	 * Table name for greenDAO's generated SQL; it must match the one in createTable and dropTable.
	 */
	public static final String TABLENAME = "UPLOAD";

	/**
	 * Property ordinal n is column n of CREATE TABLE, bind index n + 1 in bindValues and cursor
	 * column offset + n in readEntity; changing one place means changing all three.
	 */
	public static class Properties {
		/**
		 * Sole primary-key property; its value is the key greenDAO loads and deletes by.
		 */
		public final static Property UploadId = new Property(0, String.class, "uploadId", true, "UPLOAD_ID");
		public final static Property Chunks = new Property(1, Integer.class, "chunks", false, "CHUNKS");
		public final static Property Chunk = new Property(2, Integer.class, "chunk", false, "CHUNK");
		public final static Property Url = new Property(3, String.class, "url", false, "URL");
		public final static Property FileName = new Property(4, String.class, "fileName", false, "FILE_NAME");
		public final static Property SenderId = new Property(5, String.class, "senderId", false, "SENDER_ID");
		public final static Property ReceiverId = new Property(6, String.class, "receiverId", false, "RECEIVER_ID");
		public final static Property UploadStatus = new Property(7, Integer.class, "uploadStatus", false,
				"UPLOAD_STATUS");
	}

	public UploadDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/**
	 * ifNotExists true makes the statement a no-op on an existing table; false makes it fail
	 * there.
	 */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "\"UPLOAD\" (" //
				+ "\"UPLOAD_ID\" TEXT PRIMARY KEY NOT NULL ," // 0: uploadId
				+ "\"CHUNKS\" INTEGER," // 1: chunks
				+ "\"CHUNK\" INTEGER," // 2: chunk
				+ "\"URL\" TEXT," // 3: url
				+ "\"FILE_NAME\" TEXT," // 4: fileName
				+ "\"SENDER_ID\" TEXT," // 5: senderId
				+ "\"RECEIVER_ID\" TEXT," // 6: receiverId
				+ "\"UPLOAD_STATUS\" INTEGER);"); // 7: uploadStatus
	}

	/**
	 * ifExists false makes the statement fail when the table is absent.
	 */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"UPLOAD\"");
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, UploadDBEntity entity) {
		// After clearBindings every index is NULL, so the fields skipped as null by the helpers
		// are written as NULL rather than a value from an earlier use of the statement.
		stmt.clearBindings();
		// Bind indexes are 1-based: uploadId, ordinal 0, goes to index 1, and uploadStatus,
		// ordinal 7, to index 8.
		bindString(stmt, 1, entity.getUploadId());
		// Integer fields go through bindInt, which stores them as SQLite integers via bindLong.
		bindInt(stmt, 2, entity.getChunks());
		bindInt(stmt, 3, entity.getChunk());
		bindString(stmt, 4, entity.getUrl());
		bindString(stmt, 5, entity.getFileName());
		bindString(stmt, 6, entity.getSenderId());
		bindString(stmt, 7, entity.getReceiverId());
		bindInt(stmt, 8, entity.getUploadStatus());
	}

	@Override
	protected String readKey(Cursor cursor, int offset) {
		// offset is the cursor column where this entity's columns begin; the key is the first of
		// them.
		return cursor.isNull(offset) ? null : cursor.getString(offset);
	}

	@Override
	protected UploadDBEntity readEntity(Cursor cursor, int offset) {
		// Column offset + n becomes the constructor's n-th argument; an SQL NULL becomes null,
		// never 0 or an empty string, so an unset chunk count stays distinguishable from zero.
		return new UploadDBEntity(
				cursor.isNull(offset) ? null : cursor.getString(offset),
				cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1),
				cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2),
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
				cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
				cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
				cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
				cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
	}

	@Override
	protected void readEntity(Cursor cursor, UploadDBEntity entity, int offset) {
		entity.setUploadId(cursor.isNull(offset) ? null : cursor.getString(offset));
		entity.setChunks(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
		entity.setChunk(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
		entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setFileName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setSenderId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setReceiverId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
		entity.setUploadStatus(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
	}

	@Override
	protected String updateKeyAfterInsert(UploadDBEntity entity, long rowId) {
		return entity.getUploadId();
	}

	@Override
	public String getKey(UploadDBEntity entity) {
		return entity != null ? entity.getUploadId() : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

	/**
	 * Nothing is bound for null, leaving the index NULL after clearBindings.
	 */
	private static void bindString(SQLiteStatement stmt, int index, String value) {
		if (value != null) {
			stmt.bindString(index, value);
		}
	}

	/**
	 * A null Integer leaves its index NULL; otherwise the value is widened to long for bindLong.
	 */
	private static void bindInt(SQLiteStatement stmt, int index, Integer value) {
		if (value != null) {
			stmt.bindLong(index, value);
		}
	}
}
