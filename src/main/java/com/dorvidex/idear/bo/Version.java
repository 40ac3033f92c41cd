/*
 * Plain data holder for a version-check answer; it only stores the values, and any comparison with
 * the installed version is left to its users.
 */
package com.dorvidex.idear.bo;

/**
 * The relay's answer to a version check: newest and lowest usable version codes and the update.
 */
public class Version {

	/**
	 * Both codes are ints for numeric comparison, while versionName is free text.
	 */
	private int versionCodeNewest;
	private int versionCodeLowest;
	private String versionName;
	/**
	 * size is a string, so it carries display text rather than a byte count to compute with.
	 */
	private String size;
	private String url;
	private String notice;
	private String log;

	public int getVersionCodeNewest() {
		return versionCodeNewest;
	}

	public void setVersionCodeNewest(int versionCodeNewest) {
		this.versionCodeNewest = versionCodeNewest;
	}

	public int getVersionCodeLowest() {
		return versionCodeLowest;
	}

	public void setVersionCodeLowest(int versionCodeLowest) {
		this.versionCodeLowest = versionCodeLowest;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public String getLog() {
		return log;
	}

	public void setLog(String log) {
		this.log = log;
	}

}
