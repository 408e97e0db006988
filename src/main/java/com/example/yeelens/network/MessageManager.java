/*
 * Wraps an Android Handler that other code fetches with getHanlder; the lazily created shared
 * instance uses the no-argument constructor, so its Handler stays null.
 */
package com.example.yeelens.network;

import android.os.Handler;

public class MessageManager {
	private Handler mHandler;
	public static MessageManager messageInstance;

	public static MessageManager getMessageInstance(){
		if(null == messageInstance){
			messageInstance  = new MessageManager();
		}
		return messageInstance;
	}
	
	
	public MessageManager(Handler handler) {
		this.mHandler = handler;
	} 
	public MessageManager() {}
	
	public Handler getHanlder(){
		return mHandler;
	}

}
