/*
 * Pairs an int event code with an Android Intent so that service results can be handed on as one
 * object. The static codes group by hundreds: 100s for messages, 200s for account results, 300 for
 * connection, 400 for status, 500s for version, 600s for charge and 800s for balance.
 */
package com.dorvidex.idear.service;

import android.content.Intent;

public class CoreEvent {
	/**
	 * Codes within a group step by ten; for example, 200, 210 and 211 are the outcomes of
	 * registerUser.
	 */
	public static int CORE_EVENT_NEWMSG = 100;
	public static int CORE_EVENT_MSGSENT = 110;
	
	public static int CORE_EVENT_REGUSEROK = 200;
	public static int CORE_EVENT_REGUSERFAILED = 210;
	public static int CORE_EVENT_REGUSEREXIST = 211;
	public static int CORE_EVENT_AUTHUSEROK = 220;
	public static int CORE_EVENT_AUTHUSERFAILED = 230;
	public static int CORE_EVENT_FORGOTOK = 240;
	public static int CORE_EVENT_FORGOTFAILED = 250;
	public static int CORE_EVENT_FORGOTEMAIL = 260;

	public static int CORE_EVENT_CONNECTION = 300;
	public static int CORE_EVENT_STATUS = 400;
	
	public static int CORE_EVENT_VERSION_UPDATE = 500;
	public static int CORE_EVENT_VERSION_NEWEST = 510;
	
	public static int CORE_EVENT_CHARGEID = 600;
	public static int CORE_EVENT_CHARGEID_FAIL = 610;
	public static int CORE_EVENT_CHARGEUPD_OK = 620;
	public static int CORE_EVENT_CHARGEUPD_FAIL = 630;
	
	public static int CORE_EVENT_BALANCE_OK = 800;
	public static int CORE_EVENT_BALANCE_FAILED = 810;
	
	private int type;
	private Intent intent;
	
	/**
	 * type is meant to hold one of the codes above, and intent carries that event's payload.
	 */
	public CoreEvent(int type, Intent intent) {
		this.type = type;
		this.intent = intent;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Intent getIntent() {
		return intent;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}
}
