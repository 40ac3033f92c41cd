/*
 * Declares the client service's public contract for a messaging app: connecting, logging in,
 * registering or recovering a user, checking the version, asking for the balance, sending and
 * reading dialog messages, plus lookups for dialogs, contacts, charge cards and photos. Status
 * getters return plain int codes drawn from the constant groups below. Each group starts at 0, the
 * default of an unset int, so zero means unknown, unreachable, disconnected or no user. PUBLIC_KEY
 * is filled once, during interface initialization, by the static helper at the end.
 */
package com.dorvidex.idear.service;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;

import com.dorvidex.idear.bo.ChargeCard;
import com.dorvidex.idear.bo.ClientMsg;
import com.dorvidex.idear.bo.ClientUser;
import com.dorvidex.idear.bo.Contact;
import com.dorvidex.idear.bo.Dialog;
import com.dorvidex.idear.bo.Version;

import it.sauronsoftware.base64.Base64;

import java.util.List;

public interface Core {
	
	//------------------------------
	// Definations of Constants
	//------------------------------
	public static final byte[] PUBLIC_KEY = createPublicKey();
		
	public static final String POLICY_NAME = "policy_v3";
	
	public static final String CORE_EVENT = "com.dorvidex.idear.event";

	/**
	 * Return values of getVersionStatus; 0 means no version result is known yet.
	 */
	public static final int CORE_VERSION_UNKNOW = 0;
	public static final int CORE_VERSION_OK = 1;
	public static final int CORE_VERSION_OPTIONAL = 2;
	public static final int CORE_VERSION_UPDATE = 3;
	
	/**
	 * Return values of getNetworkStatus.
	 */
	public static final int CORE_NETWORK_UNREACHABLE = 0;
	public static final int CORE_NETWORK_CONNECTED = 1;
	public static final int CORE_NETWORK_ROAMING = 2;
	
	/**
	 * Return values of getConnectionStatus; 2 covers the span between starting a connection and
	 * its outcome.
	 */
	public static final int CORE_CONNECTION_DISCONNECTED = 0;
	public static final int CORE_CONNECTION_CONNECTED = 1;
	public static final int CORE_CONNECTION_CONNECTING = 2;
	
	/**
	 * Return values of getStatus, tracing a user from absent through unauthenticated to an
	 * authentication success or failure.
	 */
	public static final int CORE_STATUS_NOUSER = 0;
	public static final int CORE_STATUS_USERNOTAUTH = 1;
	public static final int CORE_STATUS_USERAUTHOK = 2;
	public static final int CORE_STATUS_USERAUTHFAILED = 3;
	
	//------------------------------
	// Definations
	//------------------------------
	abstract void connect(ClientUser user);
	
	abstract void disconnect();
	
	abstract void login(ClientUser user);
	
	abstract void registerUser(ClientUser user);
	
	abstract void forgotUser(ClientUser user);
	
	abstract void sendVersionCheckRequest();
	
	abstract void sendVersionAuthRequest();
	
	abstract void sendBalanceRequest();
	
	abstract void sendMsg(ClientMsg msg);
	
	abstract void readDialogMsg(String dialogNumber);
	
	abstract void removeDialog(int dialogId);

	abstract void removeNotification();
	abstract void refreshNotification(String tips);
	
	//------------------------------
	// Getters
	//------------------------------
	abstract List<Dialog> getDialogList();
	
	abstract List<ChargeCard> getChargeCardList();

	abstract ChargeCard getChargeCard(String chargeCardId);
	
	abstract Contact getContactByNumber(String number);

	abstract Dialog getDialog(String number);

	abstract ClientUser getClientUser();
	
	abstract boolean hasWaitReadMsg(int dialogId);
	
	abstract Contact getContactByContactID(String contactID);
	
	abstract List<String> getPhoneListByContactID(String contactID);

	abstract List<Contact> getAllContact();

	abstract Context getContext();
	
	abstract Version getVersionInfo();

	abstract int getVersionStatus();
	
	abstract int getNetworkStatus();
	
	abstract int getConnectionStatus();
	
	abstract int getStatus();
	
	abstract int getMsgCnt(int dialogId);
	
	/**
	 * The caller supplies the ContentResolver, so the photo lookup uses the caller's resolver
	 * rather than one taken from getContext.
	 */
	abstract Bitmap getPhoto(String contactId, ContentResolver contentResolver);

	// DER-encoded (X.509) RSA public key of the relay server (stubs/host: the stand-in relay), 162 bytes
	static byte[] createPublicKey() {
		// The concatenated literal is a compile-time constant; its characters are decoded from
		// Base64 into the raw key bytes.
		return Base64.decode(("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDadMGDvnk8LrlEGzTDd1soQ3XGzynvJUDL"
			+ "y2LlIoLcopnwntUEl0MEU5OmMi0ChCEwrawB/RoUIZMi5L6Cvcy2Ep4d/b3yAe6EAkWBU3wpAW5s5temwpW7Ga7i"
			+ "cEB53+dL70nSG5XJ6VdknIGT+BFLrJtbUxHqu1B3RIdGGqiuSwIDAQAB").getBytes());
	}
}
