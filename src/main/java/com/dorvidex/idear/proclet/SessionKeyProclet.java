package com.dorvidex.idear.proclet;

import android.os.Message;

import com.dorvidex.idear.Helper;
import com.dorvidex.idear.Packet;
import com.dorvidex.idear.service.InnerCore;

public class SessionKeyProclet extends Proclet {

	public SessionKeyProclet(InnerCore ic) {
		super(ic);
	}
	
	public void onResponse(Packet packet, Message msg) {
		if(packet.getPayLoad().equals("OK")){
			if(getCore().getUser()==null){
				Helper.error("WHY NO USER??????????!!!!!!!!!!!!!!");
			}else{
				if(getCore().getUser().getFlag()==0||getCore().getUser().getFlag()==1){
					getCore().login(getCore().getUser());
				}else if(getCore().getUser().getFlag()==2){
					getCore().registerUser(getCore().getUser());
				}else if(getCore().getUser().getFlag()==3){
					getCore().forgotUser(getCore().getUser());
				}else{
                    Helper.error("Unkown user flag:"+getCore().getUser().getFlag());
                }
			}
		}else{
			getCore().disconnect();
		}
	}

}
