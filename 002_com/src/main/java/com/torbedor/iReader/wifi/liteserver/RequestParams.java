/*
 * Holds request parameters as a map that is set and read through a plain setter and getter.
 */
package com.torbedor.iReader.wifi.liteserver;

import java.util.Map;

public class RequestParams {
	private Map<String, String> params;
	
	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	
	public void copyFrom(RequestParams p) {
		
	}
	
	public static RequestParams parse(String url) {
		return null;
	}
}
