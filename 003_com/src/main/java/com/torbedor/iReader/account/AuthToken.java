/*
 * Parcelable result of an authorization request: uid, token, expiry in seconds and an error
 * number, passed across the IAuthService binder. writeToParcel, readFromParcel and the Parcel
 * constructor use the same order, uid, token, expire, errorno, and must stay in step or fields
 * will be read into the wrong slots.
 */
package com.torbedor.iReader.account;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class AuthToken implements Parcelable {
    /**
     * Error numbers are all negative; a new token's errorno is 0, which is none of them.
     */
    public final static int ERR_CODE_UNKNOW = -500;                // 未知错误
    public final static int ERR_CODE_USER_CANCEL = -10;              // 用户取消服务
    public final static int ERR_CODE_NO_ACCOUNT = -11;             // 未绑定账号
    public final static int ERR_CODE_LOGIN_FAIL = -12;             // 登录失败
    public final static int ERR_CODE_AIDL_SECURITY = -102;           // 签名检查失败
    public final static int ERR_CODE_AIDL_FAIL = -103;                // AIDL调用失败
    public final static int ERR_CODE_APP_INVAILD = -104;             // 应用无效
    public final static int ERR_CODE_PACKAGE_OLD = -101;          // 客户端版本过老
    public final static int ERR_CODE_NO_PACKAGE = -100;          // 手机没有安装客户端
    public final static int ERR_CODE_NET_IO = -1;          // 网络错误

    private String uid;

    private String token;

    /**
     * 有效期，以秒为单位
     */
    private long expire;
    
    private int errorno;
    
    public AuthToken() {
        
    }

    public String getToken() {
        return token;
    }

    /**
     * Needs both uid and token non-empty; uid "12" with token "" or null is invalid, and expire
     * and errorno are ignored.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in readFromParcel and the Parcel constructor.
        dest.writeString(uid);
        dest.writeString(token);
        dest.writeLong(expire);
        dest.writeInt(errorno);
    }
    
    /**
     * Refills this instance in place, which AIDL-generated code uses for out and inout parameters,
     * such as the output token of authorize.
     */
    public void readFromParcel(Parcel source){
        uid = source.readString();
        token = source.readString();
        expire = source.readLong();
        errorno = source.readInt();
    }

    public String getUid() {
        return uid;
    }
    
    public void setExpire(long expire) {
        this.expire = expire;
    }
    
    public void setToken(String token) {
        this.token = token;
    }
    
    public void setErrorNo(int no) {
        this.errorno = no;
    }
    
    public long getExpire() {
        return expire;
    }
    
    public int getErrorNo() {
        return errorno;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public AuthToken(Parcel source) {
        uid = source.readString();
        token = source.readString();
        expire = source.readLong();
        errorno = source.readInt();
    }
    
    /**
     * Parcelable requires this static CREATOR to rebuild tokens and arrays of tokens on the
     * receiving side.
     */
    public static final Parcelable.Creator<AuthToken> CREATOR = new Parcelable.Creator<AuthToken>() {

        @Override
        public AuthToken[] newArray(int size) {
            return new AuthToken[size];
        }

        @Override
        public AuthToken createFromParcel(Parcel source) {
            return new AuthToken(source);
        }
    };

}
