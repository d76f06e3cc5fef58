/*
 * Defines the contract for the contacts table that the provider and its callers share: the
 * provider authority, the column names, two content URIs, the cursor column indexes and the CREATE
 * TABLE statement. The column indexes follow the column order of the CREATE statement. Adding or
 * moving a column therefore means changing its name constant, its index and the SQL together.
 */
package com.valtanor.dataprovider;

import android.net.Uri;
import android.provider.BaseColumns;

import com.valtanor.common.PubFunction;

public class ContactDefine {
	public static final String AUTHORITY = "com.valtanor.dataprovider.contactprovider";// 声明类为Contact类提供访问所需的授权和URI
	/**
	 * Implementing BaseColumns supplies the _id column name. The CREATE statement declares _id as
	 * the autoincrement primary key, and the indexes below give it column 0.
	 */
	public static final class Contact implements BaseColumns{
		public static final String TABLE_CONTACTS 				= "contacts";
		public static final String FID                        	= "Fid";
		public static final String UID                        	= "Uid";
		public static final String NAME               			= "Name";
		public static final String NUMBER               		= "Number";
		public static final String TYPE               			= "Type";
		public static final String STATUS               		= "Status";
		public static final String SHORTNUMBER               	= "shortNumber";
		public static final String NAMEPINYIN               	= "namePinyin";
		public static final String RESERVE_3               		= "Reserve3";
		public static final String RESERVE_4               		= "Reserve4";
		public static final String IPADDR 						= "ipAddr";
		public static final String LATITUDETYPE               	= "latitudeType";
		public static final String LATITUDE               		= "Latitude";
		public static final String LONGITUDETYPE               	= "longitudeType";
		public static final String LONGITUDE               		= "Longitude";
		public static final String SUBTYPE                      = "subType";
		
		public static final Uri ALL_CONTACTS_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_CONTACTS);
		public static final String ALL_RECORD = "contacts";// 获取所有栏坐标数据的操作代码
		public static final String ONE_RECORD = "contact";// 根据栏坐标的id获取对应的栏坐标的操作代码
		
		/**
		 * Has no id on its own. ContactProvider appends a row id to it, so row 5 gives
		 * .../contact/5, which matches the provider's contact/# pattern.
		 */
		public static final Uri ONE_CONTACT_URI = Uri.parse("content://" + AUTHORITY + "/" + ONE_RECORD);
		
		/**
		 * These indexes hold only for a cursor whose columns come in table order, such as one
		 * queried with a null projection. In that case _id is 0 and subType is 16.
		 */
		public static final int ID_COLUMN = 0;// 栏数据标识列在Cursor中的列号
		public static final int FID_COLUMN = 1;
		public static final int UID_COLUMN = 2;
		public static final int NAME_COLUMN = 3;
		public static final int NUMBER_COLUMN = 4;
		public static final int TYPE_COLUMN = 5;
		public static final int STATUS_COLUMN = 6;
		public static final int SHORTNUMBER_COLUMN = 7;
		public static final int NAMEPINYIN_COLUMN = 8;
		public static final int RESERVE_3_COLUMN = 9;
		public static final int RESERVE_4_COLUMN = 10;
		public static final int IPADDR_COLUMN = 11;
		public static final int LATITUDETYPE_COLUMN = 12;
		public static final int LATITUDE_COLUMN = 13;
		public static final int LONGITUDETYPE_COLUMN = 14;
		public static final int LONGITUDE_COLUMN = 15;
		public static final int SUBTYPE_COLUMN = 16;
		/**
		 * Sorts by the highest _id first, so with an autoincrement key the most recently inserted
		 * rows come first.
		 */
		public static final String DEFAULT_SORT_ORDER = "_id desc";// 默认的记录排序顺序
		
		/**
		 * Type defaults to the ordinal of PubFunction.ContactType.PERSONAL, so the stored number
		 * depends on that enum's declaration order. IF NOT EXISTS lets the statement run against a
		 * database that already has the table.
		 */
		public static final String TABLE_CONTACTS_CREATE = "CREATE TABLE IF NOT EXISTS contacts (_id integer primary key autoincrement, "
				+ Contact.FID + " text default ''," // record fid
				+ Contact.UID + " text default ''," // record uid
				+ Contact.NAME + " text default ''," // record name
				+ Contact.NUMBER + " text default ''," // record number
				+ Contact.TYPE + " byte default " + PubFunction.ContactType.PERSONAL.ordinal() + "," // record type
				+ Contact.STATUS + " integer default 0," // record status
				+ Contact.SHORTNUMBER + " text default ''," // short number
				+ Contact.NAMEPINYIN + " text default ''," // name pinyin
				+ Contact.RESERVE_3 + " text default ''," // RESERVE_3
				+ Contact.RESERVE_4 + " text default ''," // RESERVE_4
				+ Contact.IPADDR + " text default '',"
				+ Contact.LATITUDETYPE + " byte default '',"
				+ Contact.LATITUDE + " double default '',"
				+ Contact.LONGITUDETYPE + " byte default '',"
				+ Contact.LONGITUDE + " double default '',"
				+ Contact.SUBTYPE + " byte default ''"
				+ ");";
	}
}
