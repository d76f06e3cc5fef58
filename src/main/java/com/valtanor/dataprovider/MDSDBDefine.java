/*
 * Names the database file and schema version that MDSDBHelper opens.
 */
package com.valtanor.dataprovider;

public class MDSDBDefine {
	public static final String gMDSDBName = "MDSDB.db";
	public static final int DATABASE_VERSION = 2;

}
