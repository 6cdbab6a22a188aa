/*
 * Serves the web page's files from the app assets under "wifi/", for any URL carrying neither
 * "action=" nor "doAction=". The query string is removed, and the last path segment picks an asset
 * subfolder by extension. The whole asset is read into memory and sent with a matching
 * Content-Type. Any exception, such as a missing asset, gives an empty 404.
 */
package com.torbedor.iReader.wifi.liteserver;

import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

public class StaticFileHandler implements RequestHandler {

	@Override
	public boolean matches(String url) {
		// contains is case-sensitive, so "action=" does not catch "doAction=", which is why there
		// is a separate check.
		return !url.contains("action=") && !url.contains(ActionHandler.DO_ACTION + "=");
	}

	public static byte[] readAll(InputStream ins) throws IOException {
		byte[] buff = new byte[1024];
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int read;
		// Loops until read returns 0 or -1, so the entire asset ends up in memory.
		while ((read = ins.read(buff)) > 0) {
			out.write(buff, 0, read);
		}
		return out.toByteArray();
	}

	@Override
	public void handle(String url, HttpRequest request) throws Exception {
		try {
			int index = url.indexOf("?");
			LOG.E("wifiTest", "index:" + index);
			// Only a "?" after position 0 is stripped; a URL starting with "?" stays whole.
			if (index > 0) {
				url = url.substring(0, index);
			}

			LOG.E("wifiTest", "indexhander uriSub:" + url);

			OutputStream out = request.getOutput();

			InputStream ins;

			String assetFile = "";
			String fileName = "";
			// URLs ending in ":10123" or ":10123/", and the bare "/", all map to the index page.
			if (url.endsWith(":10123") || url.endsWith(":10123/") || url.equals("/")) {
				assetFile = "wifi/index.html";
				fileName = "index.html";
			} else {
				int i = url.lastIndexOf("/");
				fileName = url.substring(i + 1);

				// A URL ending in "/" (other than the cases above) yields an empty name and
				// returns without writing any response.
				if (TextUtils.isEmpty(fileName)) {
					return;
				}
				if (fileName.endsWith(".css")) {
					assetFile = "wifi/css/" + fileName;
				} else if (fileName.endsWith(".js") || fileName.endsWith(".swf")) {
					assetFile = "wifi/js/" + fileName;
				} else if (fileName.endsWith(".html")) {
					assetFile = "wifi/" + fileName;
				} else if (fileName.endsWith(".png") || fileName.endsWith(".jpg")) {
					assetFile = "wifi/i/" + fileName;
				}
			}
			// Example: "/js/app.js?v=2" becomes "/js/app.js", then fileName "app.js" and asset
			// "wifi/js/app.js". An unrecognized extension leaves assetFile empty, and any
			// exception from open goes to the 404 branch.
			ins = APP.getAppContext().getAssets().open(assetFile);
			byte[] data = readAll(ins);
			ins.close();

			PrintStream ps = new PrintStream(out);
			ps.print("HTTP/1.1 200 OK\r\n");
			ps.print("Accept-Ranges:none\r\n");
			ps.print("Connection:close\r\n");
			ps.print("Content-Length:" + data.length + "\r\n");
			if (fileName.endsWith(".css")) {
				ps.print("Content-Type:text/css\r\n");
			} else if (fileName.endsWith(".js")) {
				ps.print("Content-Type:text/javascript\r\n");
			} else if (fileName.endsWith(".html")) {
				ps.print("Content-Type:text/html\r\n");
			} else if (fileName.endsWith(".png")) {
				ps.print("Content-Type:image/png\r\n");
			} else if (fileName.endsWith(".jpg")) {
				ps.print("Content-Type:image/jpeg\r\n");
			} else if (fileName.endsWith(".swf")) {
				ps.print("Content-Type:application/x-shockwave-flash\r\n");
			} else {
				ps.print("Content-Type:text/plain\r\n");
			}
			ps.print("Server:liteserver\r\n");
			ps.print("\r\n");

			ps.write(data);
		} catch (Exception e) {
			e.printStackTrace();
			PrintStream errPs = new PrintStream(request.getOutput());
			errPs.print("HTTP/1.1 404 Not Found\r\n");
			errPs.print("Connection:close\r\n");
			errPs.print("Content-Length:0\r\n");
			errPs.print("\r\n");
			errPs.flush();
		}
	}

}
