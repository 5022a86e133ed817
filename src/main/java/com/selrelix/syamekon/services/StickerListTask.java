/*
 * Requests the sticker list for the current user and passes a non-null reply to
 * service.parseStickerList on this worker thread. Whatever happens, including no network or an
 * exception, it posts StopServiceTask to the service's handler. The service is therefore stopped
 * from the handler's thread once fetching ends.
 */
package com.selrelix.syamekon.services;

import com.selrelix.syamekon.network.HttpClientHelper;
import com.selrelix.syamekon.util.AppLog;
import com.selrelix.syamekon.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class StickerListTask implements Runnable{
	final StickerManageServices service;

	StickerListTask(StickerManageServices services){
		this.service = services;
	}

	public void run(){

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", String.valueOf(this.service.currentUser.getId())));

		if(AppUtils.isNetworkAvailable(this.service.getApplicationContext())){
			try{
				HttpClientHelper httpClient=new HttpClientHelper();
				String stickerList =httpClient.post("https://api.messenger.example/getstickerlist.php", params);
				if(stickerList!=null){
					this.service.parseStickerList(stickerList);
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}else{
			AppLog.log("StickerManageServices","No Internet Connecitons");
		}
		this.service.handler.post(new StopServiceTask(this));
	}
}
