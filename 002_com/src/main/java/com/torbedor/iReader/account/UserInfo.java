/*
 * Holds the current user's profile, bindings and login credentials. It fills profile fields from a
 * JSON body and can wipe them together with their SPHelper preferences and the account's user info
 * file.
 */
package com.torbedor.iReader.account;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import org.json.JSONObject;

/** 用户基本信息 */
public class UserInfo
{
	public static final String avatarKey = "avatar";
	public static final String nickKey = "nick";

	public static final String bindPhoneKey = "bindPhone";
	public static final String bindQqKey = "bindQQ";
	public static final String bindWechatKey = "bindWechat";
	
	public boolean valid = true;
	public String userId = "";
	public String bindPhone = "";
	public String bindWechat = "";
	public String bindQq = "";
	
	
	public String zyeId = "";
	public String password = "";
	public String nick = "";
	public String avatar = "";
	public String userType = "";
	public String userZy = "";
	
	public int loginType = 1;
	

	/**
	 * Mutates and returns the given object. Missing keys become empty strings through optString.
	 * Invalid JSON is logged and leaves the object as it was.
	 */
	public static UserInfo parseUserInfo(String body, UserInfo userInfo)
	{
		try
		{
			JSONObject obj = new JSONObject(body);
			userInfo.avatar = obj.optString(avatarKey);
			userInfo.avatar = Util.convertAvatar(userInfo.avatar);
			

			userInfo.nick = obj.optString(nickKey);
			userInfo.bindPhone = obj.optString(bindPhoneKey);
			userInfo.bindQq = obj.optString(bindQqKey);
			userInfo.bindWechat = obj.optString(bindWechatKey);
			
		}
		catch (Throwable e)
		{
			LOG.e(e);
		}

		return userInfo;
	}
	
	/**
	 * A login counts as valid only when zyeId, password and userType are all non-empty. userId and
	 * nick are not checked.
	 */
	public boolean isValidLogin()
	{
		if (TextUtils.isEmpty(zyeId)){
			return false;
		}
		
		if (TextUtils.isEmpty(password))
		{
			return false;
		}
		
		if (TextUtils.isEmpty(userType))
		{
			return false;
		}
		return true;
		
	}
	
	/**
	 * Copies only the id and the three bindings. A null argument changes nothing.
	 */
	public void copyBindingsFrom(UserInfo other)
	{
		if (other==null)
		{
			return;
		}
		
		this.userId = other.userId;
		this.bindPhone = other.bindPhone;
		this.bindWechat = other.bindWechat;
		this.bindQq = other.bindQq;
	}

	/**
	 * zyeId, userId, bindQq, bindWechat and loginType keep their in-memory values. Only the listed
	 * fields, preferences and the user info file are cleared.
	 */
	public void clear()
	{
		this.password = "";
		this.userType = "";
		this.nick = "";
		this.avatar = "";
		this.userZy = "";
		this.bindPhone ="";
		SPHelper.getInstance().setString("UserName", "");
		SPHelper.getInstance().setString("Password", "");
		SPHelper.getInstance().setString("UserType", "");
		SPHelper.getInstance().setString("Nickname", "");
		SPHelper.getInstance().setString("UserAvatar", "");
		SPHelper.getInstance().setString("UserPhone", "");
		SPHelper.getInstance().setString("UserZy", "");
		FILE.delete(Account.getInstance().getUserInfoFilePath());
	}
	
	public boolean hasUserId()
	{
		return !TextUtils.isEmpty(userId);
	}

}
