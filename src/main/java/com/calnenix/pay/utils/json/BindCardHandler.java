/*
 * Keeps the latest non-null server reply in the static jsonBind, which all instances share, and
 * passes it to the listener unless the handler has exited.
 */
package com.calnenix.pay.utils.json;

import android.content.Context;
import android.os.Message;

public class BindCardHandler extends CommonHandler{
	
	public static JsonFCommonInfo jsonBind = null;
	
	public BindCardHandler(Context context,boolean allMenber){
		super(context,false);
	}
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		if(null != jsonFromServer){			
			jsonBind = jsonFromServer;	
		}
		if(!isHandlerExit && lisenter != null){			
			lisenter.onRecive(this,jsonBind);
		}	
	}
}
