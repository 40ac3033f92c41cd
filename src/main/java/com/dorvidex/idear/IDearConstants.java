/*
 * Fixed strings shared by the app: payment and support addresses, service account numbers, the
 * user address domain and a version separator.
 */
package com.dorvidex.idear;

public class IDearConstants {

	public static final String PAYPAL_RECEIVER_EMAIL = "payments@shop.example";

	/**
	 * Same value as USER_FAKE_DOMAIN.
	 */
	public static final String MOBILE_DOMAIN = "@users.example";

	public static final String USERID_NULL = "00000";

	public static final String MSGNAME = "idear-";

	public static final String ADMIN_NAME = "亲友短信客服";

	public static final String ADMIN_NUMBER = "10000";
	public static final String ADMIN_EMAIL = "support@service.example";

	public static final String ADMIN_NUMBER_ALAN = "11001";

	public static final String ADMIN_NUMBER_SEAZON = "11002";

	/**
	 * 用户邮件域
	 */
	public static final String USER_FAKE_DOMAIN = "@users.example";

	/**
	 * 分隔符
	 */
	public static final String VERSION_SPLIT = "_";

}
