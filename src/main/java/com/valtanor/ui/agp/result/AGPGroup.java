package com.valtanor.ui.agp.result;

import java.util.ArrayList;

/**
 * A tab of the AGP screen: a group name, its type (1 from the server's teams and "all members",
 * 2 made on the terminal) and the online serial numbers of its members.
 */
public class AGPGroup {

	private String gorupname;

	private int grouptype;

	/**
	 * Starts empty. getMembers returns this same list, so changes made to it change the group.
	 */
	private ArrayList<String> members = new ArrayList<String>();

	public String getGorupname() {
		return gorupname;
	}

	public void setGorupname(String gorupname) {
		this.gorupname = gorupname;
	}

	public int getGrouptype() {
		return grouptype;
	}

	public void setGrouptype(int grouptype) {
		this.grouptype = grouptype;
	}

	public ArrayList<String> getMembers() {
		return members;
	}

	public void setMembers(ArrayList<String> members) {
		this.members = members;
	}
}
