/*
 * Carries an authorization result across the binder: a uid, a token string, a lifetime and an
 * error number, with the negative ERR_CODE constants naming failure causes. writeToParcel,
 * readFromParcel and the Parcel constructor all use one fixed field order: uid, token, expire,
 * errorno. Any change to that order must be made in all three.
 */
package com.torbedor.iReader.account;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 授权用户Token信息
 */
public class AuthToken implements Parcelable
{
    /** 网络异常 */
    public static final int      ERR_CODE_NET_IO         = -1;
    /** 用户关闭了登录页  */
    public static final int      ERR_CODE_USER_CANCEL    = -10;
    /** 未登录  */
    public static final int      ERR_CODE_NO_ACCOUNT     = -11;
    /** 登录失败 */
    public static final int      ERR_CODE_LOGIN_FAIL     = -12;
    /** 数据安全问题 */
    public static final int      ERR_CODE_AIDL_SECURITY  = -102;
    /** 数据已失效,旧版本数据 */
    public static final int      ERR_CODE_PACKAGE_OLD    = -101;
    /** 调用方没有包名 */
    public static final int      ERR_CODE_NO_PACKAGE     = -100;
    /** 服务连接失败   */
    public static final int      ERR_CODE_AIDL_FAIL      = -103;
    /** app失效           */
    public static final int      ERR_CODE_APP_INVAILD    = -104;
    
    /** 未知错误 */
    public static final int      ERR_CODE_UNKNOW  = -500;
    

	private String     uid;
	private String     token;
	/**
	 * Handled as seconds by AccountService, which multiplies it by 1000 to compute a stored expiry
	 * time.
	 */
	private long       expire;
	private int        errorno;

	public AuthToken()
	{
	}

	public int getErrorno() {
		return errorno;
	}

	/**
	 * Fills an existing instance, as AIDL out and inout parameters require. The read order must
	 * match writeToParcel.
	 */
	public void readFromParcel(Parcel src)
	{
	    
		uid = src.readString();
		token = src.readString();
		expire = src.readLong();
		errorno = src.readInt();
	}

	public void setExpire(long expire)
	{
		this.expire = expire;
	}

	public void setErrorno(int errorno)
	{
		this.errorno = errorno;
	}

	public void setUid(String uid)
	{
		this.uid = uid;
	}

	public void setToken(String token)
	{
		this.token = token;
	}

	/**
	 * Valid means uid and token are both non-empty. expire and errorno are not checked, so an
	 * error number can sit beside a valid token.
	 */
	public boolean isValid()
	{
		return !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token);
	}

	public String getUid()
	{
		return uid;
	}

	public String getToken()
	{
		return token;
	}

	public long getExpire()
	{
		return expire;
	}

	// Parcelable implements
	@Override
	public int describeContents()
	{
		// 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(uid);
		dest.writeString(token);
		dest.writeLong(expire);
		dest.writeInt(errorno);
	}
	
	public static final Parcelable.Creator<AuthToken> CREATOR = new Parcelable.Creator<AuthToken>()
			{
				@Override
				public AuthToken createFromParcel(Parcel source)
				{
					return new AuthToken(source);
				}

				@Override
				public AuthToken[] newArray(int size)
				{
					return new AuthToken[size];
				}
			};
    public AuthToken(Parcel source)
    {
        uid = source.readString();
        token = source.readString();
        expire = source.readLong();
        errorno = source.readInt();
    }
}
