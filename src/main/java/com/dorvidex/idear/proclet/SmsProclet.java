package com.dorvidex.idear.proclet;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.dorvidex.idear.GmtDate;
import com.dorvidex.idear.Helper;
import com.dorvidex.idear.IDearConstants;
import com.dorvidex.idear.Packet;
import com.dorvidex.idear.bo.ClientMsg;
import com.dorvidex.idear.bo.Contact;
import com.dorvidex.idear.dao.MsgDAO;
import com.dorvidex.idear.service.Core;
import com.dorvidex.idear.service.CoreEvent;
import com.dorvidex.idear.service.InnerCore;

import it.sauronsoftware.base64.Base64;

import java.util.Date;

/**
 * Handles text messages in both directions. onRequest takes a message pushed by the server, stores
 * it and notifies only if no message with that id is stored yet, and always acknowledges with a
 * response carrying the id, so a redelivered message is acknowledged again without being
 * duplicated. onResponse takes the server's acknowledgement of an outgoing message and passes its
 * id to msgSent.
 */
public class SmsProclet extends Proclet {

	public SmsProclet(InnerCore ic) {
		super(ic);
	}

	@Override
	public void onRequest(Packet packet, Message msg) {
		// Without a user id nothing is stored and no acknowledgement is sent.
		if (getCore().getClientUser() == null || getCore().getClientUser().getId() == null)
			return;

		String payLoad = packet.getPayLoad();
        // The payload must hold at least five fields in the order id#from#to#content#time, where
        // content is Base64 and time is a number parsed with Long.valueOf.
        String[] fields = payLoad.split("#");
        String id = fields[0];
        String from = fields[1];
        String to = fields[2];
        String content = Base64.decode(fields[3]);
        Date sendTime = GmtDate.newGmtDate(Long.valueOf(fields[4]));
        Helper.debug("-----------------" + fields[4] + ":" + sendTime);

		ClientMsg m = MsgDAO.getMsgById(id, (Context) getCore());
		if (m == null) {
			m = new ClientMsg();
			m.setId(id);
			m.setUserId(getCore().getClientUser().getId());
			m.setFrom(from);
			m.setTo(to);
			// Carriage returns are stripped, so "a\r\nb" is stored as "a\nb".
			m.setContent(content.replaceAll("\r", ""));
			m.setSendTime(sendTime);
			m.setStatus(20);
			MsgDAO.insertMsg(getCore().getClientUser().getId(), m.getFrom(), m,
					(Context) getCore());

			Intent ie = new Intent(Core.CORE_EVENT);
			ie.putExtra("EventType",
					CoreEvent.CORE_EVENT_NEWMSG);
			ie.putExtra("Number", m.getFrom());
			getCore().sendBroadcast(ie);

			// The display name is the admin name for the admin number, otherwise the matching
			// contact's name, falling back to the raw number.
			String fromName = m.getFrom();
			if (fromName.equals(IDearConstants.ADMIN_NUMBER)) {
				fromName = IDearConstants.ADMIN_NAME;
			} else {
				Contact c = getCore().getContactByNumber(m.getFrom());
				if (c != null) {
					fromName = c.getName();
				}
			}
			getCore().refreshNotification(fromName+":"+m.getContent());
		}
		
		// The acknowledgement goes out whether the message was new or already stored.
		Packet response = new Packet();
		response.setType(Packet.PACKET_TYPE_RESPONSE);
		response.setProtocol(Packet.PACKET_PROTOCOL_SMS);
		response.setPayLoad(id);
		getCore().sendPacket(response);
	}

	@Override
	public void onResponse(Packet packet, Message msg) {
		String cid=packet.getPayLoad();
		getCore().msgSent(cid);
	}

}
