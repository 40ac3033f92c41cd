/*
 * Reacts to the session-key reply, whose payload Proclet leaves undecrypted. On "OK" it picks the
 * next step from the client user's flag: FLAG_OLD or FLAG_LOGIN logs in, FLAG_REGISTER registers,
 * and FLAG_FORGOT starts account recovery. An unknown flag or a missing user is only logged and
 * nothing is sent, while any reply other than "OK" disconnects.
 */
package com.dorvidex.idear.proclet;

import android.os.Message;

import com.dorvidex.idear.Helper;
import com.dorvidex.idear.Packet;
import com.dorvidex.idear.bo.ClientUser;
import com.dorvidex.idear.service.InnerCore;

public class SessionKeyProclet extends Proclet {

	public SessionKeyProclet(InnerCore ic) {
		super(ic);
	}
	
	public void onResponse(Packet packet, Message msg) {
		if(packet.getPayLoad().equals("OK")){
			if(getCore().getClientUser()==null){
				Helper.error("WHY NO USER??????????!!!!!!!!!!!!!!");
			}else{
				if(getCore().getClientUser().getFlag()==ClientUser.FLAG_OLD||getCore().getClientUser().getFlag()==ClientUser.FLAG_LOGIN){
					getCore().login(getCore().getClientUser());
				}else if(getCore().getClientUser().getFlag()==ClientUser.FLAG_REGISTER){
					getCore().registerUser(getCore().getClientUser());
				}else if(getCore().getClientUser().getFlag()==ClientUser.FLAG_FORGOT){
					getCore().forgotUser(getCore().getClientUser());
				}else{
                    Helper.error("Unkown user flag:"+getCore().getClientUser().getFlag());
                }
			}
		}else{
			getCore().disconnect();
		}
	}

}
