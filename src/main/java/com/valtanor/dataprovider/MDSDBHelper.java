/*
 * Opens the app's SQLite database and manages its schema. onCreate builds the favoritepeople,
 * contacts and MDSSettings tables, and onUpgrade drops every table named in mTableList and then
 * rebuilds them. Any version change therefore discards all stored rows.
 */
package com.valtanor.dataprovider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class MDSDBHelper extends SQLiteOpenHelper {
	
	private static MDSDBHelper mInstance = null;
    /**
     * Tables dropped on upgrade; it must name every table that onCreate creates.
     */
    ArrayList<String> mTableList = new ArrayList<String>();

    /**
     * Creates one shared instance on first use; that first caller's context is kept and contexts
     * passed later are ignored.
     */
    public static MDSDBHelper getInstance(Context c){
    	if(mInstance == null){
    		mInstance = new MDSDBHelper(c);
    	}
    	return mInstance;
    }

    private MDSDBHelper(Context context){
        super(context, MDSDBDefine.gMDSDBName, null, MDSDBDefine.DATABASE_VERSION);
        
        mTableList.add("favoritepeople");
        mTableList.add("contacts");
        mTableList.add(MDSSettings.MDSSettingsImpl.TABLE_SETTINGS);
    }
	@Override
	public void onCreate(SQLiteDatabase db){
		//Create All Data Table
		//favorite people
		db.execSQL("DROP TABLE IF EXISTS favoritepeople;");
		db.execSQL(FavoritePeopleDefine.FavoritePeople.TABLE_FAVORITEPEOPLE_CREATE);
		
		//Contacts
		db.execSQL("DROP TABLE IF EXISTS contacts;");
		db.execSQL(ContactDefine.Contact.TABLE_CONTACTS_CREATE);
		
		//mds settings
		db.execSQL(MDSSettings.MDSSettingsImpl.TABLE_MDSSETTINGS_CREATE);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		Log.i("MDSDBHelper", "onUpgrade version " + newVersion);
		
		for(int i =0; i< mTableList.size(); i ++){
			db.execSQL("DROP TABLE IF EXISTS " + mTableList.get(i));
		}
		onCreate(db);
	}
}
