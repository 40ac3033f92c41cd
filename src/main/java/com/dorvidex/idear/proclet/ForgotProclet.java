/*
 * Handles the server's reply to a forgotten-account request. "OK" with at least three fields
 * stores the returned password (field 1) and email (field 2), sets the name from the existing id,
 * saves the user, sets status to auth OK and broadcasts the result. "OK" with fewer fields and any
 * other reply both disconnect, with distinct events.
 */
package com.dorvidex.idear.proclet;

import android.content.Intent;
import android.os.Message;

import com.dorvidex.idear.GmtDate;
import com.dorvidex.idear.Packet;
import com.dorvidex.idear.service.Core;
import com.dorvidex.idear.service.CoreEvent;
import com.dorvidex.idear.service.InnerCore;

public class ForgotProclet extends Proclet {

	public ForgotProclet(InnerCore ic) {
		super(ic);
	}

	public void onRequest(Packet packet, Message msg) {

	}

	public void onResponse(Packet packet, Message msg) {
		String[] resultInfos = packet.getPayLoad().split("#");
		if (resultInfos[0].equals("OK")) {
			// "OK#p1#e1" sets password "p1" and email "e1", while a bare "OK" or "OK#p1" takes the
			// else branch.
			if (resultInfos.length >= 3) {
				// The id itself is not changed here, so it must already be set on the client user.
				getCore().getClientUser().setName(getCore().getClientUser().getId());
				getCore().getClientUser().setEmail(resultInfos[2]);
				getCore().getClientUser().setPass(resultInfos[1]);
				getCore().getClientUser().setRegTime(GmtDate.newGmtDate());
				getCore().getClientUser().setLastLoginTime(GmtDate.newGmtDate());
				getCore().saveUser();
				
				getCore().setStatus(Core.CORE_STATUS_USERAUTHOK);

				Intent ie = new Intent(Core.CORE_EVENT);
				ie.putExtra("EventType",
						CoreEvent.CORE_EVENT_FORGOTOK);
				getCore().sendBroadcast(ie);
				Intent is = new Intent(Core.CORE_EVENT);
				is.putExtra("EventType",
						CoreEvent.CORE_EVENT_STATUS);
				getCore().sendBroadcast(is);
			}else{
				getCore().disconnect();
				
				Intent ie = new Intent(Core.CORE_EVENT);
				ie.putExtra("EventType",
						CoreEvent.CORE_EVENT_FORGOTEMAIL);
				getCore().sendBroadcast(ie);
			}
		} else {
			getCore().disconnect();
			
			Intent ie = new Intent(Core.CORE_EVENT);
			ie.putExtra("EventType",
					CoreEvent.CORE_EVENT_FORGOTFAILED);
			getCore().sendBroadcast(ie);
		}
	}

}
