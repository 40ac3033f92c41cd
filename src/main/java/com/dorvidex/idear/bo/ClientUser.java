/*
 * Adds a last login time and an int flag to User. The flag is meant to hold one of the FLAG_
 * constants, 0 to 3, but setFlag accepts any int.
 */
package com.dorvidex.idear.bo;

import java.util.Date;

public class ClientUser extends User {
	
	private Date lastLoginTime;
	
	private int flag;
	
	public static final int FLAG_OLD = 0;
	public static final int FLAG_LOGIN = 1;
	public static final int FLAG_REGISTER = 2;
	public static final int FLAG_FORGOT = 3;


	public Date getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(Date lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

}
