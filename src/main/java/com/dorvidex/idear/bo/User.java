/*
 * Plain data holder for an account with no logic; every field stays null until set.
 */
package com.dorvidex.idear.bo;

import java.util.Date;

/**
 * A relay account: its UID, password hash, name, e-mail and registration time.
 */
public class User {

	private String id;
	/**
	 * The tests fill pass with Base64 of the password's MD5 digest, a 24-character string.
	 */
	private String pass;
	private String name;
	private String email;
	private Date regTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Date getRegTime() {
		return regTime;
	}

	public void setRegTime(Date regTime) {
		this.regTime = regTime;
	}

}
