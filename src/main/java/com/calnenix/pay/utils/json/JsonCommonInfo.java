/*
 * Wraps any payload object in data next to app_id, which defaults to ApiConstants.appKey passed
 * through String.format.
 */
package com.calnenix.pay.utils.json;

import com.calnenix.pay.model.ApiConstants;

public class JsonCommonInfo {
  
	private String app_id=String.format(ApiConstants.appKey);
	private Object data;
	public String getApp_id() {
		return app_id;
	}
	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}
	public Object getData() {
		return data;
	}
	public void setData(Object data) {
		this.data = data;
	}



}
