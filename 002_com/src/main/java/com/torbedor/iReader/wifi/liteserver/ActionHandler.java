/*
 * Serves requests whose URL carries a doAction query parameter. The parameter's value is used as a
 * simple class name inside the action package, and that class is instantiated reflectively. The
 * result of its execute method is serialized with fastjson and sent as the body of a 200 response.
 * Any exception from lookup, instantiation, execution or writing is caught and answered with an
 * empty 500 response.
 */
package com.torbedor.iReader.wifi.liteserver;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.wifi.action.AbsAction;

import java.io.PrintStream;

public class ActionHandler implements RequestHandler {

	public static final String ACTION_PACKAGE = "com.torbedor.iReader.wifi.action";

	public static final String DO_ACTION = "doAction";

	@Override
	public boolean matches(String url) {
		return !TextUtils.isEmpty(url) && url.contains(DO_ACTION + "=");
	}

	@Override
	public void handle(String url, HttpRequest request) throws Exception {
		try {
			Uri uri = Uri.parse(url);
			String actionName = uri.getQueryParameter(DO_ACTION);
			// For doAction=Foo this loads com.torbedor.iReader.wifi.action.Foo. The class needs a
			// public no-argument constructor and must extend AbsAction, otherwise the exception
			// goes to the 500 branch.
			AbsAction absAction = (AbsAction) Class.forName(ACTION_PACKAGE + "." + actionName).newInstance();
			String callback = JSON.toJSONString(absAction.execute(url, request));
			// Uses the platform default charset, and Content-Length counts these bytes rather than
			// characters.
			byte[] data = callback.getBytes();
			PrintStream ps = new PrintStream(request.getOutput());
			ps.print("HTTP/1.1 200 OK\r\n");
			ps.print("Accept-Ranges:none\r\n");
			ps.print("Connection:close\r\n");
			ps.print("Content-Length:" + data.length + "\r\n");
			ps.print("Content-Type:text/json\r\n");
			ps.print("Server:liteserver\r\n");
			ps.print("\r\n");
			ps.write(data);
		} catch (Exception e) {
			e.printStackTrace();
			PrintStream ps = new PrintStream(request.getOutput());
			ps.print("HTTP/1.1 500 Internal Server Error\r\n");
			ps.print("Connection:close\r\n");
			ps.print("Content-Length:0\r\n");
			ps.print("Server:liteserver\r\n");
			ps.print("\r\n");
			ps.flush();
		}
	}

}
