/*
 * Turns a balance reply into a broadcast, an OK event when the first '#' field is exactly "0" and
 * a failed event for anything else; no other field is read, and the status and connection are left
 * alone.
 */
package com.dorvidex.idear.proclet;

import android.content.Intent;
import android.os.Message;

import com.dorvidex.idear.Helper;
import com.dorvidex.idear.Packet;
import com.dorvidex.idear.service.Core;
import com.dorvidex.idear.service.CoreEvent;
import com.dorvidex.idear.service.InnerCore;

public class BalanceProclet extends Proclet {

	public BalanceProclet(InnerCore ic) {
		super(ic);
	}

	public void onResponse(Packet packet, Message msg) {
		String[] balanceInfos= packet.getPayLoad().split("#");
		Helper.debug("Balance result:"+balanceInfos[0]);
		if (balanceInfos[0].equals("0")) {
			Intent ie = new Intent(Core.CORE_EVENT);
			ie.putExtra("EventType",
					CoreEvent.CORE_EVENT_BALANCE_OK);
			getCore().sendBroadcast(ie);
		} else {
			Intent ie = new Intent(Core.CORE_EVENT);
			ie.putExtra("EventType",
					CoreEvent.CORE_EVENT_BALANCE_FAILED);
			getCore().sendBroadcast(ie);
		}
	}

}
