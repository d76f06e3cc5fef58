/*
 * Holds one favourite-contact row (id, uid, number, name, last-used time and a PeopleType) and
 * answers checks on that type.
 */
package com.valtanor.ui;

import com.valtanor.common.PubFunction;

public class FavoritePeople {

	private PubFunction.PeopleType mPeopleType;
	/**
	 * Without a given type the entry is UNDEFINE, which none of the type checks below accept.
	 */
	public FavoritePeople()
	{
		this.mPeopleType = PubFunction.PeopleType.UNDEFINE;
	}
	
	public FavoritePeople( PubFunction.PeopleType peopleType)
	{
		this.mPeopleType = peopleType;
	}
	
	public long getID() {
		return mID;
	}
	/**
	 * Takes an int although the stored id is a long; FavoritePeopleHelper fills it from
	 * Cursor.getInt.
	 */
	public void setID(int iD) {
		mID = iD;
	}
	public String getUID() {
		return mUID;
	}
	public void setUID(String uID) {
		mUID = uID;
	}
	public String getPhoneNumber() {
		return mPhoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		mPhoneNumber = phoneNumber;
	}
	public String getName() {
		return mName;
	}
	public void setName(String name) {
		mName = name;
	}
	public long getLastTime() {
		return mLastTime;
	}
	public void setLastTime(long lastTime) {
		mLastTime = lastTime;
	}
	
	public  PubFunction.PeopleType getPeopleType() 
	{
		return this.mPeopleType;
	}
	
	public void setPeopleType(PubFunction.PeopleType peopleType)
	{
		this.mPeopleType = peopleType;
	}
	
	/**
	 * True only for GROUP, DISPATCHER and PERSONAL; ADDPEOPLE, DELETEPEOPLE and UNDEFINE give
	 * false.
	 */
	public boolean isRealPeopleType(){
		return ( PubFunction.PeopleType.GROUP == this.mPeopleType || 
				 PubFunction.PeopleType.DISPATCHER == this.mPeopleType ||
				 PubFunction.PeopleType.PERSONAL == this.mPeopleType);
	}
	
	public boolean isGroupType(){
		return ( PubFunction.PeopleType.GROUP == this.mPeopleType );
	}
	
	public boolean isPersonalType() {
		return ( PubFunction.PeopleType.PERSONAL == this.mPeopleType );
	}
	
	public boolean isDispatcher() {
		return ( PubFunction.PeopleType.DISPATCHER == this.mPeopleType );
	}
	
	public boolean isDeleteType() {
		return ( PubFunction.PeopleType.DELETEPEOPLE == this.mPeopleType );
	}

	public boolean isAddType() {
		return ( PubFunction.PeopleType.ADDPEOPLE == this.mPeopleType );
	}
	/**
	 * Values until a setter runs: 0 for id and time, a null uid, and an empty number and name.
	 */
	private long mID = 0;
	private String mUID = null;
	private String mPhoneNumber = "";
	private String mName = "";
	private long mLastTime = 0;
}
