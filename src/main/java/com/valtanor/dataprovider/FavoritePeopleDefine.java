/*
 * Defines the contract for the favoritepeople table: the provider authority, column names, three
 * content URIs, cursor column indexes and the CREATE TABLE statement. The indexes follow the
 * column order of the CREATE statement, so a column change must update the name, the index and the
 * SQL together.
 */
package com.valtanor.dataprovider;

import android.net.Uri;
import android.provider.BaseColumns;

import com.valtanor.common.PubFunction;

public class FavoritePeopleDefine
{
	public static final String AUTHORITY = "com.valtanor.dataprovider.favoritepeopleprovider";
    
    public static final class FavoritePeople implements BaseColumns
    {
    	public static final String TABLE_FAVORITEPEOPLE      = "favoritepeople";
		/**
		 * Same value as the _ID inherited from BaseColumns, so both names refer to the
		 * autoincrement key.
		 */
		public static final String ID                        = "_id";
		public static final String UID                       = "uid";
		public static final String NUMBER                    = "Number";
		public static final String PEOPLENAME                = "PeopleName";
		public static final String PEOPLETYPE                = "PeopleType";
		public static final String LASTTIME                  = "LastTime";
		public static final String RESERVE_1                 = "Reserve1";
		public static final String RESERVE_2                 = "Reserve2";
		
		public static final String ALL_PEOPLE                        = "all_people";// 获取所有栏坐标数据的操作代码
		public static final String ONE_PEOPLE_ID                     = "people_id";// 根据栏坐标的id获取对应的栏坐标的操作代码
		public static final String ONE_PEOPLE_BY_NUMBER              = "people_by_number";// 根据栏坐标的number获取对应的栏坐标的操作代码
		public static final Uri DISTINCT_ALL_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + ALL_PEOPLE);
		public static final Uri DISTINCT_ONE_PEOPLE_ID_URI = Uri.parse("content://" + AUTHORITY + "/" + ONE_PEOPLE_ID);
		public static final Uri DISTINCT_ONE_PEOPLE_BY_NUMBER_URI = Uri.parse("content://" + AUTHORITY + "/" + ONE_PEOPLE_BY_NUMBER);
		/**
		 * Valid only for cursors that return every column in table order, such as one queried with
		 * a null projection. In that case _id is 0 and Reserve2 is 7.
		 */
		public static final int ID_COLUMN = 0;// 栏数据标识列在Cursor中的列号
		public static final int UID_COLUMN = 1;
		public static final int NUMBER_COLUMN = 2;
		public static final int PEOPLENAME_COLUMN = 3;
		public static final int PEOPLETYPE_COLUMN = 4;
		public static final int LASTTIME_COLUMN = 5;
		public static final int RESERVE_1_COLUMN = 6;
		public static final int RESERVE_2_COLUMN = 7;
		
		/**
		 * PeopleType defaults to the ordinal of PubFunction.PeopleType.PERSONAL, so stored values
		 * track that enum's declaration order. LastTime defaults to 0 and the text columns default
		 * to empty strings.
		 */
		public static final String TABLE_FAVORITEPEOPLE_CREATE = "CREATE TABLE IF NOT EXISTS favoritepeople (_id integer primary key autoincrement,"
 		+ FavoritePeople.UID + " text default '',"
		+ FavoritePeople.NUMBER + " text default '',"
		+ FavoritePeople.PEOPLENAME + " text default '',"
		+ FavoritePeople.PEOPLETYPE + " byte default " + PubFunction.PeopleType.PERSONAL.ordinal() + ","
		+ FavoritePeople.LASTTIME + " long default 0,"
		+ FavoritePeople.RESERVE_1 + " text default '',"
		+ FavoritePeople.RESERVE_2 + " text default ''"
 		+ ");";
    }
}
