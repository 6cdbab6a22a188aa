/*
 * Takes a multipart upload for "?action=addBook" and saves it into the book directory. First it
 * reads the session reader one character at a time, collecting CRLF-terminated lines until the
 * part headers end. It then takes the file name from the second Content-Disposition line. The file
 * bytes are read from the raw input stream into a ".tmp" file. Their count is Content-Length minus
 * the characters already consumed and minus a fixed trailer length. Only an exact count renames
 * the file, posts a main-thread broadcast and answers 200 with JSON; otherwise it answers 500.
 */
package com.torbedor.iReader.wifi.liteserver;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class FileUploadHandler implements RequestHandler {

	/**
	 * Bound to the main looper, so broadcastUpload's work runs on the UI thread whatever thread
	 * handles the request.
	 */
	private Handler mainHandler;

	public FileUploadHandler() {
		mainHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	public boolean matches(String url) {
		return url.contains("?action=addBook");
	}

	@Override
	public void handle(String url, HttpRequest request) throws Exception {
		// The header is matched case-insensitively and the last match wins. The value stays 0 if
		// the header is absent, and a non-numeric value throws NumberFormatException out of
		// handle.
		int contentLength = 0;
		for (Map.Entry<String, String> entry : request.getHeaders().getEntries()) {
			if (entry.getKey().equalsIgnoreCase("Content-Length")) {
				contentLength = Integer.parseInt(entry.getValue());
			}
		}

		ArrayList<String> headerLines = new ArrayList<String>();
		Reader in = request.getSession();

		String line = "";
		ByteArrayOutputStream os = new ByteArrayOutputStream();

		boolean findN = false;
		// set when the blank line after the part's Content-Type ends the multipart headers
		boolean headerEnd = false;
		int readTotal = 0;
		int r = 0;
		String lastLine = "";
		// Each character is buffered in os; when "\r\n" completes, the buffered line is decoded
		// and os restarts empty.
		while ((r = (in.read())) != -1) {
			readTotal++;
			os.write((byte) r);

			if (r == '\r') {
				findN = true;
			} else if (r == '\n') {
				if (findN) {
					byte[] data = os.toByteArray();
					os = new ByteArrayOutputStream();

					line = new String(data);
					// Drops the trailing CRLF, which is two characters.
					line = line.substring(0, line.length() - 2);
					// Blank lines are never stored. A blank line stops the scan only when the line
					// before it began with Content-Type, so a blank line following another part's
					// headers does not stop it.
					if (TextUtils.isEmpty(line)) {
						if (!TextUtils.isEmpty(lastLine) && lastLine.startsWith("Content-Type")) {
							headerEnd = true;
						}
					} else {
						LOG.E("wifiTest", "tmp2:" + line);
						headerLines.add(line);
					}
					LOG.E("wifiTest", "lastTmp:" + line);
					lastLine = line;
					findN = false;
				}
			} else {
				findN = false;
			}
			if (headerEnd) {
				break;
			}

		}

		boolean findContentDisposition = false;

		String filenameTmp = "";
		// The first Content-Disposition line is skipped and the second is used, so the form is
		// expected to send one other part before the file.
		for (int i = 0; i < headerLines.size(); i++) {
			if (headerLines.get(i).startsWith("Content-Disposition")) {
				if (!findContentDisposition) {
					findContentDisposition = true;
				} else {
					filenameTmp = headerLines.get(i);
					break;
				}
			}

		}

		// The offset 10 is the length of filename=" and length()-1 drops the closing quote. For
		// example, `...; filename="a.txt"` gives "a.txt". If no second line was found, filenameTmp
		// is "" and substring(9, -1) throws.
		String fileName = filenameTmp.substring(filenameTmp.indexOf("filename=\"") + 10, filenameTmp.length() - 1);
		// keep only the last path segment so the upload stays inside the book directory
		fileName = new File(fileName).getName();
		LOG.E("wifiTest", "upload fileName:" + fileName);

		String file = PATH.getBookDir() + fileName;
		byte[] buff = new byte[1024 * 10];

		// bytes after the file data: the trailing form field and the closing boundary
		int end = ("\r\n" + headerLines.get(0)).getBytes().length + "\r\nContent-Disposition: form-data; name=\"Upload\"\r\n\r\nSubmit Query"
				.getBytes().length + ("\r\n" + headerLines.get(0)).getBytes().length + "--".getBytes().length + "\r\n".getBytes().length;

		// Example: contentLength 100000, readTotal 300 and a boundary line "--XYZ" give end =
		// 2*5+71 = 81. That leaves 99619 file bytes, so the first read asks for min(10240, 99619)
		// = 10240.
		int buffLen = (1024 * 10 > (contentLength - readTotal - end)) ? (contentLength - readTotal - end)
				: (1024 * 10);

		int i = 0;

		// Data goes to a ".tmp" name, and any leftover file from an earlier attempt is removed
		// first.
		File fTmp = new File(file  + ".tmp");
		if (fTmp.exists()) {
			fTmp.delete();
		}

		BufferedInputStream oTmp = new BufferedInputStream(request.getInput());
		OutputStream oFile = new FileOutputStream(file + ".tmp");
		while ((r = oTmp.read(buff, 0, buffLen)) != -1) {
			i += r;
			oFile.write(buff, 0, r);
			// Stops as soon as the expected count is reached, so the trailer is left unread. If
			// the stream ends early, i stays short and the 500 branch runs.
			if (i >= (contentLength - readTotal - end)) {
				break;
			}
			// The next chunk shrinks to what remains, so the last read never goes past the file
			// data.
			buffLen = (contentLength - readTotal - end - i) > 1024 * 10 ? 1024 * 10 : (contentLength - readTotal - end - i);
		}

		try {
			oFile.flush();
			oFile.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		String ret = "";

		// An exact equality is required. Too few bytes, or an overshoot on the final read, both
		// count as failure.
		if (i == (contentLength - readTotal - end)) {
			FILE.rename(file + ".tmp", file);
			broadcastUpload(file, fileName);
			LOG.E("wifiTest", "upload success");
			ret += "HTTP/1.1 200 OK\r\n";
			ret += "Accept-Ranges:none\r\n";
			ret += "Connection:close\r\n";
			ret += "Content-Type:application/json\r\n";
			ret += "Server: liteserver 1.0\r\n";
			ret += "Accept-Ranges:none\r\n";

			String contentTmp = "";
			try {
				JSONObject data = new JSONObject();
				data.put("code", 0);
				data.put("msg", "upload success");
				contentTmp = data.toString();
			} catch (Exception e) {
			}

			ret += "Content-Length:" + (contentTmp.getBytes().length) + "\r\n";
			ret += "\r\n";

			ret += contentTmp;
		} else {
			LOG.E("wifiTest", "upload failed");
			ret += "HTTP/1.1 500 error\r\n";
			ret += "Accept-Ranges:none\r\n";
			ret += "Connection:close\r\n";
			ret += "Server: liteserver 1.0\r\n";
			ret += "Content-Type:application/json\r\n";
			ret += "Accept-Ranges:none\r\n";
			String contentTmp = "";
			try {
				JSONObject data = new JSONObject();
				data.put("code", 1);
				data.put("msg", "length error");
				contentTmp = data.toString();
			} catch (Exception e) {
			}
			ret += "Content-Length:" + (contentTmp.getBytes().length) + "\r\n";
			ret += "\r\n";
			ret += contentTmp;
		}

		try {
			LOG.E("wifiTest", "response:" + ret);
			// The whole response is written as one string in the default charset.
			request.getOutput().write(ret.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 广播上传文件
	 * 
	 * @param path
	 */
	private void broadcastUpload(final String path, final String fileName) {
		// Posted to the main thread. It records a click event, then broadcasts
		// ACTION_WIFI_RECEIVE_FILE with the full path and the bare file name as extras.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {

				EventMapData eventMapData = new EventMapData();
				eventMapData.page_type = "transfer_wifi";
				eventMapData.page_name = "wifi传书";
				eventMapData.cli_res_type = "send_success";

				ArrayMap<String, String> map = new ArrayMap<String, String>();
				map.put("source", "0");
				eventMapData.ext = map;
				Util.clickEvent(eventMapData);

				Intent intent = new Intent("ACTION_WIFI_RECEIVE_FILE");
				intent.putExtra("file", path);
				intent.putExtra("fileName", fileName);
				ActionManager.sendBroadcast(intent);
			}
		});
	}

}
