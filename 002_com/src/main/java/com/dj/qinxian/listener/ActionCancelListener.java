/*
 * Extends the callback type with a hook that receives the result when an action is cancelled.
 */
package com.dj.qinxian.listener;

import com.torbedor.iReader.message.data.ActionCallback;

public interface ActionCancelListener<T> extends ActionCallback<T> {
	void onActionCancel(T result);
}
