/*
 * Plain data holder for a card offer with no logic; every field stays null until set.
 */
package com.dorvidex.idear.bo;

import java.math.BigDecimal;

/**
 * A charge card that the user can buy: its id, name, description and price.
 */
public class ChargeCard {

	private String id;
	private String name;
	private String description;
	private String currency;
	/**
	 * BigDecimal keeps the price as an exact decimal amount, with its currency held apart in the
	 * currency string.
	 */
	private BigDecimal money;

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setMoney(BigDecimal money) {
		this.money = money;
	}

}
