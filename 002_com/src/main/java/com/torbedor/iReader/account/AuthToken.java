/*
 * Parcelable holder for a third-party login result: user id, token, expiry and an error code,
 * passed through the IAccountAuth binder. writeToParcel and readFromParcel must keep the same
 * field order (uid, token, expire, errorno), or values land in the wrong fields on the other side.
 */
package com.torbedor.iReader.account;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 第三方登录授权帐号信息.
 */
public class AuthToken implements Parcelable {
	private String uid;
	private String token;
	/**
	 * AccountService treats this as seconds remaining; the absolute time exists only in its stored
	 * preferences.
	 */
	private long expire;
	private int errorno;
	
	/**
	 * All the error codes are negative; errorno is 0 in a freshly built token.
	 */
	public static final int ERR_CODE_NET_IO = -1;//无网
	public static final int ERR_CODE_USER_CANCEL = -10;//用户主动取消
	public static final int ERR_CODE_NO_ACCOUNT = -11;//无本地帐号
	public static final int ERR_CODE_LOGIN_FAIL = -12;//登录失败
	public static final int ERR_CODE_NO_PACKAGE = -100;//调用方APK无效
	public static final int ERR_CODE_PACKAGE_OLD = -101;//调用方APK版本过旧
	public static final int ERR_CODE_AIDL_SECURITY = -102;//调用方身份验证失败
	public static final int ERR_CODE_AIDL_FAIL = -103;//接口调用失败
	public static final int ERR_CODE_APP_INVAILD = -104;//appid无效
	public static final int ERR_CODE_UNKNOW = -500;//未知错误

	public static final Parcelable.Creator<AuthToken> CREATOR = new Parcelable.Creator<AuthToken>() {

		@Override
		public AuthToken createFromParcel(Parcel source) {
			return new AuthToken(source);
		}

		@Override
		public AuthToken[] newArray(int size) {
			return new AuthToken[size];
		}

	};

	public long getExpire() {
		return expire;
	}

	public void setErrorno(int errorno) {
		this.errorno = errorno;
	}

	public void setExpire(long expire) {
		this.expire = expire;
	}

	/**
	 * Public so an existing instance can be refilled in place, as the Parcel constructor does.
	 */
	public void readFromParcel(Parcel source) {
		uid = source.readString();
		token = source.readString();
		expire = source.readLong();
		errorno = source.readInt();
	}

	public AuthToken() {
	}

	public String getUid() {
		return uid;
	}
	
	/**
	 * Only uid and token count; a token whose expiry has passed or that carries an error code is
	 * still valid here if both are non-empty.
	 */
	public boolean isValid() {
		return !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token);
	}

	public String getToken() {
		return token;
	}

	public int getErrorno() {
		return errorno;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public AuthToken(Parcel source) {
		readFromParcel(source);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uid);
		dest.writeString(token);
		dest.writeLong(expire);
		dest.writeInt(errorno);
	}

}
