/*
 * Callbacks for a sign-in click and for updated SignInfo data.
 */
package com.dj.qinxian.qXqNNNXq;

public interface SignActionListener {

    void onClickSign(SignInfo data);

    void onUpate(SignInfo data);

}
