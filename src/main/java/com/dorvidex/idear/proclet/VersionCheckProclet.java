/*
 * Parses the version reply to an explicit version check, in the same layout as VersionAuthProclet,
 * and hands the result, or null, to updateVersionInfoForCheck. The whole payload is Base64 and not
 * decrypted by Proclet; its decoded '#' fields are newest code, lowest code, name, size, and
 * Base64 url, notice and log. For example "5#3#..." gives a newest code of 5 and a lowest code of
 * 3.
 */
package com.dorvidex.idear.proclet;

import android.os.Message;

import com.dorvidex.idear.Packet;
import com.dorvidex.idear.bo.Version;
import com.dorvidex.idear.service.InnerCore;

import it.sauronsoftware.base64.Base64;

public class VersionCheckProclet extends Proclet {
    public VersionCheckProclet(InnerCore ic) {
		super(ic);
	}

    @Override
	public void onResponse(Packet packet, Message msg) {
        Version currentVersion = null;

        String payLoad = Base64.decode(packet.getPayLoad());
        // The limit of -1 keeps trailing empty fields, so an empty log still counts; a text with
        // no '#' yields a single field, which is treated as no version info.
        String[] fields = payLoad.split("#",-1);

        if(fields.length==1){
            //解析无法成功
            currentVersion = null;
        }else{
            int versionCodeNewest = Integer.parseInt(fields[0]);
            int versionCodeLowest = Integer.parseInt(fields[1]);
            String versionName = fields[2];
            String size = fields[3];
            String url = Base64.decode(fields[4]);
            String notice = Base64.decode(fields[5]);
            String log = Base64.decode(fields[6]);

            currentVersion = new Version();
            currentVersion.setVersionCodeNewest(versionCodeNewest);
            currentVersion.setVersionCodeLowest(versionCodeLowest);
            currentVersion.setVersionName(versionName);
            currentVersion.setSize(size);
            currentVersion.setUrl(url);
            currentVersion.setNotice(notice);
            currentVersion.setLog(log);
        }

        getCore().updateVersionInfoForCheck(currentVersion);
	}
}
