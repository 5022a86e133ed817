/*
 * Shows the server's "message" text as a short toast. VideoUploadService posts it on its handler
 * when an upload reply has success false, so the Toast is made on the handler's thread rather than
 * the upload thread. A missing key only prints the JSONException, and no toast appears.
 */
package com.selrelix.syamekon.services;

import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

class ErrorToastTask implements Runnable{
	final VideoUploadService service;
	private final JSONObject payload;

	ErrorToastTask(VideoUploadService service, JSONObject payload){
		this.service =service;
		this.payload = payload;
	}

	@Override
	public void run(){
		try{
			Toast.makeText(service.getApplicationContext(),payload.getString("message"),Toast.LENGTH_SHORT).show();
		}catch (JSONException e){
			e.printStackTrace();
		}
	}
}
