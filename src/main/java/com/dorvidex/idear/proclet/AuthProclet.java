/*
 * Handles the server's reply to a login. The payload is split on '#', and a first field of "OK"
 * fills in and saves the client user, sets the core status, broadcasts an auth-OK event and a
 * status event, and then sends any queued messages. Any other reply sets the failed status,
 * disconnects and broadcasts an auth-failed event and a status event.
 */
package com.dorvidex.idear.proclet;

import android.content.Intent;
import android.os.Message;

import com.dorvidex.idear.GmtDate;
import com.dorvidex.idear.Helper;
import com.dorvidex.idear.Packet;
import com.dorvidex.idear.service.Core;
import com.dorvidex.idear.service.CoreEvent;
import com.dorvidex.idear.service.InnerCore;

public class AuthProclet extends Proclet {

	public AuthProclet(InnerCore ic) {
		super(ic);
	}
	
	public void onResponse(Packet packet, Message msg) {
		// An OK reply needs at least three fields: "OK#u1#e1" gives an id and name of "u1" and an
		// email of "e1".
		String[] resultInfos= packet.getPayLoad().split("#");
		Helper.debug("Auth result:"+resultInfos[0]);
		if (resultInfos[0].equals("OK")) {
			getCore().getClientUser().setId(resultInfos[1]);
			getCore().getClientUser().setName(resultInfos[1]);
			getCore().getClientUser().setEmail(resultInfos[2]);
			getCore().getClientUser().setRegTime(GmtDate.newGmtDate());
			getCore().getClientUser().setLastLoginTime(GmtDate.newGmtDate());
			getCore().saveUser();
			
			getCore().setStatus(Core.CORE_STATUS_USERAUTHOK);
			
			Intent ie = new Intent(Core.CORE_EVENT);
			ie.putExtra("EventType",
					CoreEvent.CORE_EVENT_AUTHUSEROK);
			getCore().sendBroadcast(ie);
			Intent is = new Intent(Core.CORE_EVENT);
			is.putExtra("EventType",
					CoreEvent.CORE_EVENT_STATUS);
			getCore().sendBroadcast(is);
			
			// This comes after the status is set to auth OK, so the queued messages go out only on
			// an authenticated link.
			getCore().sendAllMsg();
		} else {
			getCore().setStatus(Core.CORE_STATUS_USERAUTHFAILED);
			getCore().disconnect();
			
			Intent ie = new Intent(Core.CORE_EVENT);
			ie.putExtra("EventType",
					CoreEvent.CORE_EVENT_AUTHUSERFAILED);
			getCore().sendBroadcast(ie);
			Intent is = new Intent(Core.CORE_EVENT);
			is.putExtra("EventType",
					CoreEvent.CORE_EVENT_STATUS);
			getCore().sendBroadcast(is);
		}
	}

}
