/*
 * Rebuilds the shared cookie store from the saved cookie string when run, logging and swallowing
 * any failure.
 */
package com.dj.qinxian.cookie;

import android.text.TextUtils;

import anet.channel.util.ALog;

class CookieLoader implements Runnable{

	@Override
	public void run() {
		try{
			if(!TextUtils.isEmpty(CookieHolder.getCookie())){
		        CookieHolder.cookieStore = new CookieHolder.CookieStore(CookieHolder.getCookie());
			}
		}catch(Exception e){
			ALog.e("anet.CookieManager", "", null, e);
		}
	}

}
