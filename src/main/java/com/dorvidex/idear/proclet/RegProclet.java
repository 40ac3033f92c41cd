/*
 * Handles the server's reply to a registration. "OK" needs four '#' fields (id and name from field
 * 1, email from 2, password from 3) and saves the user with FLAG_OLD, sets status to auth OK and
 * broadcasts. "Exist" and any other reply disconnect and broadcast an exists or failed event.
 */
package com.dorvidex.idear.proclet;

import android.content.Intent;
import android.os.Message;

import com.dorvidex.idear.GmtDate;
import com.dorvidex.idear.Packet;
import com.dorvidex.idear.bo.ClientUser;
import com.dorvidex.idear.service.Core;
import com.dorvidex.idear.service.CoreEvent;
import com.dorvidex.idear.service.InnerCore;

public class RegProclet extends Proclet {

	public RegProclet(InnerCore ic) {
		super(ic);
	}
	
	public void onResponse(Packet packet, Message msg) {
		String[] resultInfos = packet.getPayLoad().split("#");
		if (resultInfos[0].equals("OK")) {
			getCore().getClientUser().setId(resultInfos[1]);
			getCore().getClientUser().setName(resultInfos[1]);
			getCore().getClientUser().setEmail(resultInfos[2]);
			getCore().getClientUser().setPass(resultInfos[3]);
			getCore().getClientUser().setRegTime(GmtDate.newGmtDate());
			getCore().getClientUser().setLastLoginTime(GmtDate.newGmtDate());
			// FLAG_OLD makes SessionKeyProclet log this user in on the next session-key handshake
			// instead of registering again.
			getCore().getClientUser().setFlag(ClientUser.FLAG_OLD);
			getCore().saveUser();
			
			getCore().setStatus(Core.CORE_STATUS_USERAUTHOK);
			
			Intent ie = new Intent(Core.CORE_EVENT);
			ie.putExtra("EventType",
					CoreEvent.CORE_EVENT_REGUSEROK);
			getCore().sendBroadcast(ie);
			Intent is = new Intent(Core.CORE_EVENT);
			is.putExtra("EventType",
					CoreEvent.CORE_EVENT_STATUS);
			getCore().sendBroadcast(is);
		} else if (resultInfos[0].equals("Exist")) {
			getCore().disconnect();
			
			Intent ie = new Intent(Core.CORE_EVENT);
			ie.putExtra("EventType",
					CoreEvent.CORE_EVENT_REGUSEREXIST);
			getCore().sendBroadcast(ie);
		} else {
			getCore().disconnect();
			
			Intent ie = new Intent(Core.CORE_EVENT);
			ie.putExtra("EventType",
					CoreEvent.CORE_EVENT_REGUSERFAILED);
			getCore().sendBroadcast(ie);
		}
	}

}
