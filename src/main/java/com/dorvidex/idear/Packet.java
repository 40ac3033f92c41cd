/*
 * Mutable holder of one message's three strings: a type ("R" for request or "P" for response), a
 * protocol code and a text payload. The protocol codes are grouped by hundreds.
 */
package com.dorvidex.idear;

/**
 * 数据包
 */
public class Packet {

	/**
	 * These codes are public static but not final, so any code can reassign them.
	 */
	public static String PACKET_TYPE_REQUEST = "R";
	public static String PACKET_TYPE_RESPONSE = "P";

	public static String PACKET_PROTOCOL_HEARTBEAT = "0";
	public static String PACKET_PROTOCOL_SESSIONKEY = "1";
	public static String PACKET_PROTOCOL_AUTH = "2";

	public static String PACKET_PROTOCOL_REGISTERUSER = "100";
	public static String PACKET_PROTOCOL_FORGOT = "110";

	public static String PACKET_PROTOCOL_SMS = "200";

	public static String PACKET_PROTOCOL_VERSION_AUTH = "300";
	public static String PACKET_PROTOCOL_VERSION_CHECK = "310";

	public static String PACKET_PROTOCOL_CHARGE_ID = "400";
	public static String PACKET_PROTOCOL_CHARGE_UPD = "410";

	public static String PACKET_PROTOCOL_BALANCE = "500";

	public static String PACKET_PROTOCOL_APN = "600";

	public static String PACKET_PROTOCOL_PULLSMS = "700";

	/**
	 * purchase
	 */
	public static String PACKET_PROTOCOL_PURCHASE = "800";

	/**
	 * 数据包类型
	 */
	private String type;

	/**
	 * 数据包协议
	 */
	private String protocol;

	/**
	 * 数据包内容
	 */
	private String payLoad;

	/**
	 * Leaves all three fields null until the setters fill them.
	 */
	public Packet() {
	}

	public Packet(String type, String protocol, String payLoad) {
		this.type = type;
		this.protocol = protocol;
		this.payLoad = payLoad;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getPayLoad() {
		return payLoad;
	}

	public void setPayLoad(String payLoad) {
		this.payLoad = payLoad;
	}
}
