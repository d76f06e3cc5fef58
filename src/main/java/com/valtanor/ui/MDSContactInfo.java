/*
 * Holds one contact's identifiers, name, numbers, status, type, network address and position, and
 * converts it to a ContentValues row for storage, a Parcel for passing between Android components,
 * or a log string. toContentValues writes the enum fields as ordinals and computes the pinyin
 * column from the current name. The Parcel path writes every instance field, including the stored
 * pinyin, in a fixed order that CREATOR reads back. isLocalNumber compares the UID with the device
 * identity held by MDSSettingUtils.
 */
package com.valtanor.ui;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.valtanor.common.PubFunction;
import com.valtanor.system.MDSSettingUtils;

public class MDSContactInfo implements Parcelable{
	static final String LOG_TAG = "MDSContactInfo";
	/**
	 * mFID starts empty while mUID starts null, so the UID must be set before isLocalNumber is
	 * called.
	 */
	private String mFID = "";
	private String mUID = null;
	private String mName;
	private String mNumber;
	private PubFunction.ContactStatus mStatus;
	private PubFunction.ContactType mType;//用户类型
	private String mShortNumber;
	private String mNamePinyin;
    private String ipaddr;
    /**
     * Each coordinate is paired with an int type value; this class only stores and parcels both as
     * they are.
     */
    private int latitudeType;
    private double latitude;
    private int longitudeType;
    private double longitude;
    private int subType;
    
	
	public String getIpaddr() {
		return ipaddr;
	}
	public void setIpaddr(String ipaddr) {
		this.ipaddr = ipaddr;
	}
	public int getLatitudeType() {
		return latitudeType;
	}
	public void setLatitudeType(int latitudeType) {
		this.latitudeType = latitudeType;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public int getLongitudeType() {
		return longitudeType;
	}
	public void setLongitudeType(int longitudeType) {
		this.longitudeType = longitudeType;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public int getSubType() {
		return subType;
	}
	public void setSubType(int subType) {
		this.subType = subType;
	}
	/**
	 * Only identity, name, number, status and type are logged; short number, address and position
	 * are left out.
	 */
	public String toString(){
		return " mFID=" + this.mFID
				+ ", mUID=" + this.mUID
				+ ", name=" + this.mName
				+ ", number=" + this.mNumber
				+ ", Status=" + this.mStatus
				+ ", type=" + this.mType;
	}
	
	public String getFID() {
		return mFID;
	}
	public void setFID( String fid ) {
		mFID = fid;
	}
	public String getUID() {
		return mUID;
	}
	public void setUID( String id ) {
		mUID = id;
	}
	public String getName() {
		return mName;
	}
	public void setName(String name) {
		this.mName = name;
	}
	public String getNumber() {
		return mNumber;
	}
	public void setNumber(String number) {
		this.mNumber = number;
	}
	public PubFunction.ContactType getType() {
		return mType;
	}
	public void setType(PubFunction.ContactType type) {
		this.mType = type;
	}
	
	public PubFunction.ContactStatus getStatus() {
		return mStatus;
	}
	public void setStatus(PubFunction.ContactStatus status) {
		this.mStatus = status;
	}
	public String getShortNumber() {
		return mShortNumber;
	}
	
	public void setShortNumber(String shortNumber) {
		this.mShortNumber = shortNumber;
	}
	
	/**
	 * judge it is current user's number
	 */
	public boolean isLocalNumber(){
		// equals is called on mUID, so a null UID throws NullPointerException instead of returning
		// false.
		boolean ret = false;
		MDSSettingUtils settingUtils = MDSSettingUtils.getInstance();
		if( mUID.equals(settingUtils.getIMSINumber()) ){
			ret = true;
		}
		return ret;
	}
	/**
	 * get first pinyin of contact name
	 */
	private String getPinyinFromName(){
		// Recomputed from the name on every call, so the result follows setName. A null result
		// from ContactLocaleUtils is passed through, and only non-null results are upper-cased.
		String retNamePinyin = null;
		retNamePinyin = ContactLocaleUtils.getPinYinHeadChar(getName());
		if( retNamePinyin != null ){
			retNamePinyin = retNamePinyin.toUpperCase();
		}
		return retNamePinyin;
	}
	
	/**
	 * convert contactinfo object to ContentValues data
	 */
	public ContentValues toContentValues() {
		// Status and Type are stored as enum ordinals, so both must be non-null here, and
		// reordering the enum constants changes what existing rows mean.
		ContentValues values = new ContentValues();		
		values.put("Fid", this.getFID());
		values.put("Uid", this.getUID());
		values.put("Name", this.getName());
		values.put("Number", this.getNumber());
		values.put("Status", this.getStatus().ordinal());
		values.put("Type", this.getType().ordinal());
		values.put("shortNumber", this.getShortNumber());
		values.put("namePinyin", getPinyinFromName());	
		values.put("ipAddr", this.getIpaddr());
		values.put("latitudeType", this.getLatitudeType());
		values.put("Latitude", this.getLatitude());
		values.put("longitudeType", this.getLongitudeType());
		values.put("Longitude", this.getLongitude());
		values.put("subType", this.getSubType());

		
		return values;
	}
	/**
	 * Writes the same columns as toContentValues() with each key prefixed by i, so i=2 gives keys
	 * such as 2Fid and 2Name and several contacts can share one ContentValues. The passed-in
	 * object is filled and returned, and status and type must again be non-null.
	 */
	public ContentValues toContentValues(ContentValues values ,int i) {
		
		
		values.put(i+"Fid", this.getFID());
		values.put(i+"Uid", this.getUID());
		values.put(i+"Name", this.getName());
		values.put(i+"Number", this.getNumber());
		values.put(i+"Status", this.getStatus().ordinal());
		values.put(i+"Type", this.getType().ordinal());
		values.put(i+"shortNumber", this.getShortNumber());
		values.put(i+"namePinyin", getPinyinFromName());
		values.put(i+"ipAddr", this.getIpaddr());
		values.put(i+"latitudeType", this.getLatitudeType());
		values.put(i+"Latitude", this.getLatitude());
		values.put(i+"longitudeType", this.getLongitudeType());
		values.put(i+"Longitude", this.getLongitude());
		values.put(i+"subType", this.getSubType());
		
		return values;
	}
	@Override
	public int describeContents() {
		// 0 because no file descriptors are written to the parcel.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is the wire format: createFromParcel must read the same types in the
		// same order, or every later field is misread. Status and type go through writeValue,
		// which also accepts null.
		dest.writeString(mFID );
		dest.writeString(mUID );
		dest.writeString(mName );
		dest.writeString(mNumber );
		dest.writeValue(mStatus );
		dest.writeValue(mType );
		dest.writeString( mShortNumber );
		dest.writeString( mNamePinyin );
		dest.writeString( ipaddr );
		dest.writeInt( latitudeType );
		dest.writeDouble( latitude );
		dest.writeInt( longitudeType );
		dest.writeDouble( longitude );
		dest.writeInt( subType );
	}
	
	/**
	 * Rebuilds an instance by assigning fields directly in writeToParcel's order. The enum class
	 * loaders let readValue resolve the enum types.
	 */
	public static Parcelable.Creator<MDSContactInfo> CREATOR
	 = new Parcelable.Creator<MDSContactInfo>()
	 {
	 public MDSContactInfo[] newArray(int size)
	 {
	 return new MDSContactInfo[size];
	 }
	 public MDSContactInfo createFromParcel(Parcel in)
	 {
	 MDSContactInfo contactInfo = new MDSContactInfo();
		 contactInfo.mFID = in.readString();
		 contactInfo.mUID = in.readString();
		 contactInfo.mName = in.readString();
		 contactInfo.mNumber =in.readString();
		 contactInfo.mStatus = (PubFunction.ContactStatus)in.readValue(PubFunction.ContactStatus.class.getClassLoader());
		 contactInfo.mType =  (PubFunction.ContactType)in.readValue(PubFunction.ContactType.class.getClassLoader());
		 contactInfo.mShortNumber = in.readString();
		 contactInfo.mNamePinyin = in.readString();
		 contactInfo.ipaddr = in.readString();
		 contactInfo.latitudeType = in.readInt();
		 contactInfo.latitude = in.readDouble();
		 contactInfo.longitudeType = in.readInt();
		 contactInfo.longitude = in.readDouble();
		 contactInfo.subType = in.readInt();
	 return contactInfo;
	 }
	 };
}
