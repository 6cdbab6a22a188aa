/*
 * Answers "?action=getBooksList" with a JSON array of {name, size} objects, one for each book file
 * in the book directory. A file counts as a book only if it is a regular, non-hidden file whose
 * extension matches one of BookTypes.EXTENSIONS, ignoring case.
 */
package com.torbedor.iReader.wifi.liteserver;

import com.dj.qinxian.book.BookTypes;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookListHandler implements RequestHandler {

	@Override
	public boolean matches(String url) {
		return url.contains("?action=getBooksList");
	}

	@Override
	public void handle(String url, HttpRequest request) throws Exception {
		File path = new File(PATH.getBookDir());
		String[] fileTmps = path.list();
		// File.list returns null when the directory is missing or unreadable, and the empty array
		// then leads to an empty response.
		if (fileTmps == null) {
			fileTmps = new String[0];
		}
		ArrayList<String> bookFiles = new ArrayList<>();
		String[] BookFilter = BookTypes.EXTENSIONS;
		for (int i = 0; i < fileTmps.length; i++) {
			LOG.E("wifiTest", "fileTmps[i]:" + fileTmps[i]);
			// The path is built by plain concatenation, so this relies on the book directory
			// string ending with a separator.
			File f = new File(PATH.getBookDir() + fileTmps[i]);
			if (!f.isFile() || f.isHidden()) {
				continue;
			}
			String fileType = FILE.getExt(fileTmps[i]);

			LOG.E("wifiTest", "fileType:" + fileTmps[i]);
			boolean isBookFile = false;
			for (int j = 0; j < BookFilter.length; j++) {
				if (fileType.equalsIgnoreCase(BookFilter[j])) {
					isBookFile = true;
					break;
				}
			}

			if (isBookFile) {
				bookFiles.add(fileTmps[i]);
			}
		}

		byte[] data = null;
		// With no matching books, data stays null and the reply is 200 with Content-Length 0 and
		// no body, not "[]".
		if (bookFiles.size() > 0) {

			JSONArray array = new JSONArray();

			for (int i = 0; i < bookFiles.size(); i++) {
				JSONObject json = new JSONObject();
				String bookname = bookFiles.get(i);
				LOG.E("wifiTest", "bookname:" + bookname);
				try {
					json.put("name", bookname);
					// If put throws, the object keeps the fields already set and is still added to
					// the array.
					json.put("size", FILE.getSize(PATH.getBookDir() + bookFiles.get(i)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				array.put(json);
			}

			LOG.E("wifiTest", "booklist json:" + array.toString());

			try {
				// UTF-8 bytes are used so that Content-Length matches the body when book names
				// contain non-ASCII characters.
				data = array.toString().getBytes("utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}
		PrintStream ps = new PrintStream(request.getOutput());
		ps.print("HTTP/1.1 200 OK\r\n");
		ps.print("Accept-Ranges:none\r\n");
		ps.print("Connection:close\r\n");
		ps.print("Content-Length:" + (data == null ? 0 : data.length) + "\r\n");
		ps.print("Content-Type:application/json\r\n");
		ps.print("Server:liteserver\r\n");
		ps.print("\r\n");
		if (data != null) {
			try {
				ps.write(data);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
