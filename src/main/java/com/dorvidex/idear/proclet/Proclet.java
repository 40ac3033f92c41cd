/*
 * Base class for per-protocol packet handlers. onPacket first decrypts the payload in place for
 * every protocol except session key, the two version protocols and heartbeat, then dispatches on
 * the packet type to onRequest or onResponse. Subclasses override those two no-op hooks, and
 * packets of any other type are ignored.
 */
package com.dorvidex.idear.proclet;

import android.os.Message;

import com.dorvidex.idear.Packet;
import com.dorvidex.idear.chipher.Chipher;
import com.dorvidex.idear.service.InnerCore;

import it.sauronsoftware.base64.Base64;

public class Proclet {
	/**
	 * 内核指针
	 */
	private InnerCore core = null;
	
	public Proclet(InnerCore ic){
		core = ic;
	}
	
	protected InnerCore getCore(){
		return core;
	}
	
	public void onPacket(Packet packet, Message msg) {		
		if(!packet.getProtocol().equals(Packet.PACKET_PROTOCOL_SESSIONKEY)
				&&
				!packet.getProtocol().equals(Packet.PACKET_PROTOCOL_VERSION_AUTH)
				&&
				!packet.getProtocol().equals(Packet.PACKET_PROTOCOL_VERSION_CHECK)
				&&
				!packet.getProtocol().equals(Packet.PACKET_PROTOCOL_HEARTBEAT))
		{
			// The packet is changed in place, so the hooks always see the decrypted text; with no
			// session key the payload becomes null.
			packet.setPayLoad( decryptPayLoad(packet.getPayLoad()));
		}
		
		if(packet.getType().equals(Packet.PACKET_TYPE_REQUEST)){
			onRequest(packet,msg);
		}else if(packet.getType().equals(Packet.PACKET_TYPE_RESPONSE)){
            onResponse(packet,msg);
        }
	}

	public void onRequest(Packet packet, Message msg) {

	}

	public void onResponse(Packet packet, Message msg) {

	}
	
	private String decryptPayLoad(String payload) {	
		if(getCore().getSessionKey()==null){
			return null;
		}else{
			// The payload is Base64-decoded, decrypted with the session key and turned into a
			// String using the platform default charset.
			return new String(Chipher.decrypt(Base64.decode(payload.getBytes()),
					getCore().getSessionKey()));
		}
			
	}

}
