/*
 * Plain data holder for a charge record with no logic; every field is null or zero until its
 * setter is called.
 */
package com.dorvidex.idear.bo;

import java.util.Date;

/**
 * A charge record: which user bought which card, its state flag and its times.
 */
public class Charge {

	private String id;
	private String userId;
	/**
	 * The meaning of flag values is not defined in this class; a new Charge has 0.
	 */
	private int flag;
	private String chargeCardId;
	private String memo;
	/**
	 * The getters hand back these Date objects themselves, not copies, so changing a returned Date
	 * changes the record.
	 */
	private Date addTime;
	private Date payTime;
	private Date updateTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getChargeCardId() {
		return chargeCardId;
	}

	public void setChargeCardId(String chargeCardId) {
		this.chargeCardId = chargeCardId;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public Date getAddTime() {
		return addTime;
	}

	public void setAddTime(Date addTime) {
		this.addTime = addTime;
	}

	public Date getPayTime() {
		return payTime;
	}

	public void setPayTime(Date payTime) {
		this.payTime = payTime;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

}
