package com.dorvidex.idear.proclet;

import android.content.Intent;
import android.os.Message;

import com.dorvidex.idear.GmtDate;
import com.dorvidex.idear.Packet;
import com.dorvidex.idear.bo.ClientUser;
import com.dorvidex.idear.service.CoreEvent;
import com.dorvidex.idear.service.InnerCore;

public class RegProclet extends Proclet {

	public RegProclet(InnerCore ic) {
		super(ic);
	}
	
	public void onResponse(Packet packet, Message msg) {
		String[] resultInfos = packet.getPayLoad().split("#");
		if (resultInfos[0].equals("OK")) {
			getCore().getUser_2().setId(resultInfos[1]);
			getCore().getUser_2().setName(resultInfos[1]);
			getCore().getUser_2().setEmail(resultInfos[2]);
			getCore().getUser_2().setPass(resultInfos[3]);
			getCore().getUser_2().setRegTime(GmtDate.newGmtDate());
			getCore().getUser_2().setLastLoginTime(GmtDate.newGmtDate());
			getCore().getUser_2().setFlag(ClientUser.FLAG_OLD);
			getCore().saveUser();
			
			getCore().setStatus(2);
			
			Intent ie = new Intent("com.dorvidex.idear.event");
			ie.putExtra("EventType",
					CoreEvent.CORE_EVENT_REGUSEROK);
			getCore().sendBroadcast(ie);
			Intent is = new Intent("com.dorvidex.idear.event");
			is.putExtra("EventType",
					CoreEvent.CORE_EVENT_STATUS);
			getCore().sendBroadcast(is);
		} else if (resultInfos[0].equals("Exist")) {
			getCore().disconnect();
			
			Intent ie = new Intent("com.dorvidex.idear.event");
			ie.putExtra("EventType",
					CoreEvent.CORE_EVENT_REGUSEREXIST);
			getCore().sendBroadcast(ie);
		} else {
			getCore().disconnect();
			
			Intent ie = new Intent("com.dorvidex.idear.event");
			ie.putExtra("EventType",
					CoreEvent.CORE_EVENT_REGUSERFAILED);
			getCore().sendBroadcast(ie);
		}
	}

}
