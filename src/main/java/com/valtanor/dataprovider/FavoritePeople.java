/*
 * Holds one favorite entry in memory: row id, uid, phone number, name, people type and a last-used
 * time, with plain getters and setters. The type-test methods compare the stored
 * PubFunction.PeopleType against single values. The no-argument constructor starts with UNDEFINE,
 * while the other constructor stores the type exactly as given.
 */
package com.valtanor.dataprovider;

import com.valtanor.common.PubFunction;

public class FavoritePeople
{
	/**
	 * A new instance starts with id 0, a null uid, an empty number and name, and last time 0 until
	 * these are set.
	 */
	private long mID = 0;
    private String mUID = null;
    private String mPhoneNumber = "";
    private String mName = "";
    private PubFunction.PeopleType mPeopleType;
    private long mLastTime = 0;
    
    public FavoritePeople()
    {
    	mPeopleType = PubFunction.PeopleType.UNDEFINE;
    }
    
    public FavoritePeople(PubFunction.PeopleType peopleType)
    {
    	mPeopleType = peopleType;
    }

	public long getID() 
	{
		return mID;
	}

	/**
	 * Takes an int but stores it into a long field, so ids beyond the int range cannot be set
	 * through this setter.
	 */
	public void setID(int iD) 
	{
		mID = iD;
	}

	public String getUID() 
	{
		return mUID;
	}

	public void setUID(String uid) 
	{
		mUID = uid;
	}

	public String getPhoneNumber() 
	{
		return mPhoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) 
	{
		this.mPhoneNumber = phoneNumber;
	}

	public String getName() 
	{
		return mName;
	}

	public void setName(String name) 
	{
		mName = name;
	}
	
	public long getLastTime() 
	{
		return mLastTime;
	}

	public void setLastTime(long lastTime) 
	{
		mLastTime = lastTime;
	}
	
	public PubFunction.PeopleType getPeopleType()
	{
		return mPeopleType;
	}
	
	public void setPeopleType(PubFunction.PeopleType peopleType)
	{
		mPeopleType = peopleType;
	}
	
	/**
	 * True for GROUP, DISPATCHER, PERSONAL, CAMERA and DM. False for any other type, including
	 * UNDEFINE, ADDPEOPLE, DELETEPEOPLE and null.
	 */
	public boolean isRealPeopleType()
	{
		return (mPeopleType == PubFunction.PeopleType.GROUP || 
				mPeopleType == PubFunction.PeopleType.DISPATCHER || 
				PubFunction.PeopleType.PERSONAL == mPeopleType ||
				mPeopleType == PubFunction.PeopleType.CAMERA ||
				mPeopleType == PubFunction.PeopleType.DM);
	}

	public boolean isGroupType()
	{
		return (mPeopleType == PubFunction.PeopleType.GROUP);
	}
	
	public boolean isPersonalType()
	{
		return (mPeopleType == PubFunction.PeopleType.PERSONAL);
	}
	
	public boolean isDispatcher()
	{
		return (mPeopleType == PubFunction.PeopleType.DISPATCHER);
	}
	
	public boolean isCamera()
	{
		return (mPeopleType == PubFunction.PeopleType.CAMERA);
	}
	
	public boolean isDMType()
	{
		return (mPeopleType == PubFunction.PeopleType.DM);
	}
	
	public boolean isDeleteType()
	{
		return (mPeopleType == PubFunction.PeopleType.DELETEPEOPLE);
	}
	
	public boolean isAddType()
	{
		return (mPeopleType == PubFunction.PeopleType.ADDPEOPLE);
	}
}
