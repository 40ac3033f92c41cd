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
			if(getCore().getUser_2()==null){
				Helper.error("WHY NO USER??????????!!!!!!!!!!!!!!");
			}else{
				if(getCore().getUser_2().getFlag()==0||getCore().getUser_2().getFlag()==1){
					getCore().login(getCore().getUser_2());
				}else if(getCore().getUser_2().getFlag()==2){
					getCore().registerUser(getCore().getUser_2());
				}else if(getCore().getUser_2().getFlag()==3){
					getCore().forgotUser(getCore().getUser_2());
				}else{
                    Helper.error("Unkown user flag:"+getCore().getUser_2().getFlag());
                }
			}
		}else{
			getCore().disconnect();
		}
	}

}
