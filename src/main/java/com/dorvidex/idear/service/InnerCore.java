/*
 * Extends Core with operations for the service's own helpers: session key access, status updates,
 * raw packet sending, broadcasts and version updates from check or auth replies.
 */
package com.dorvidex.idear.service;

import android.content.Intent;

import com.dorvidex.idear.Packet;
import com.dorvidex.idear.bo.Version;

public interface InnerCore extends Core{
	abstract void saveUser();
	
	abstract byte[] getSessionKey();
	
	abstract void setStatus(int status);
	
	abstract void msgSent(String cid);
	
	abstract void sendPacket(Packet packet);
	
	abstract void sendAllMsg();

	abstract void sendBroadcast(Intent intent);
	
	abstract void updateVersionInfoForCheck(Version version);
	
	abstract void updateVersionInfoForAuth(Version version);

}
