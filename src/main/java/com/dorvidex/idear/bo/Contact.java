/*
 * Plain data holder for an address-book entry: its id, display name, photo id and pyname.
 */
package com.dorvidex.idear.bo;

/**
 * A contact of the phone's address book. userId stays null unless the contact is a relay user.
 */
public class Contact {

	private String id;
	private String name;
	/**
	 * photoId holds an id, not image bytes.
	 */
	private String photoId;
	private String pyname;
	private String userId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhotoId() {
		return photoId;
	}

	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}

	public void setPyname(String pyname) {
		this.pyname = pyname;
	}

	public String getUserId() {
		return userId;
	}

}
