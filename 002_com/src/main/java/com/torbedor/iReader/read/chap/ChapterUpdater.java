/*
 * Keeps a per-book chapter-update list as an XML file and reports it to two listeners. Reading the
 * local list is handled by loadChapterList and requestUpdate, which parse the file with SAX and
 * pass the result to resultListener. downloadChapterList asks the server for a newer list, sending
 * the local list's version, into a temp file. When the download completes, it parses both files,
 * merges them via saveMergedResult and notifies updateListener. bookId, chapListPath, tempPath and
 * the cancelled flag are shared instance state, so each call overwrites what the previous one set.
 */
package com.torbedor.iReader.read.chap;

import android.util.Xml;

import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.STR;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DefaultHandler2;
import org.xmlpull.v1.XmlSerializer;

/**
 * 章节更新列表的下载、合并与解析
 */
public class ChapterUpdater {
	/**
	 * Lets only one requestUpdate load run at a time. It is set inside the synchronized method and
	 * cleared by the worker thread, hence volatile.
	 */
	private volatile boolean running = false;
	private String chapListPath;
	private int bookId;
	private UpdateListener resultListener;
	private UpdateListener updateListener;
	private HttpChannel httpChannel;
	/**
	 * Set by cancel() and checked before each parse, write, rename and callback, so a cancelled
	 * run stops reporting. downloadChapterList resets it to false after cancelling the previous
	 * channel.
	 */
	private boolean cancelled;
	/**
	 * Download target, the list path plus TEMP_FILE_SUFFIX. The merged list is also written here
	 * before being renamed over chapListPath.
	 */
	private String tempPath;
	private static final String TEMP_FILE_SUFFIX = ".ifix";

	private String getChapListPath(int bookId) {
		return PATH.getChapListPathName_New(bookId);
	}

	/**
	 * Reports a download result to updateListener; a null parse becomes an empty-message error on
	 * resultListener instead. The last argument is true when there is no old list or the server
	 * version rose: old vs 4 and new vs 5 gives true, while equal versions give false.
	 */
	private void notifyUpdateListener(ResultHandler current, ResultHandler old) {
		if (current == null) {
			notifyError("");
			return;
		}
		UpdateListener listener = updateListener;
		if (listener != null) {
			if (cancelled) {
				return;
			}
			listener.onUpdate(current.code, bookId, current.newestItem, current.items, false, "", old == null ? true : current.serverVersion > old.serverVersion);
		}
	}

	/**
	 * Builds the query from the configured server URL, or a fixed default when none is set. For
	 * example, bookId 12, chapVersion 3 and installVersion 7 give base?dt=xml&m_id=12&v_id=3&vs=7
	 * before URL.appendURLParam adds its own parameters.
	 */
	private String buildRequestUrl(int bookId, int chapVersion, int installVersion) {
		StringBuilder b = new StringBuilder();
		String url = UpdateConfig.getServerUrl();
		if (STR.isEmptyNull(url)) {
			url = "http://cps.bookstore.example/cps/v1/getMagazineByVersion";
		}
		b.append(url);
		if (!url.contains("?")) {
			b.append("?");
		}
		b.append("dt=xml");
		b.append("&m_id=");
		b.append(bookId);
		b.append("&v_id=");
		b.append(chapVersion);
		b.append("&vs=");
		b.append(installVersion);

		String loadUrl = b.toString();
		loadUrl = URL.appendURLParam(loadUrl);
		return loadUrl;
	}

	private void notifyError(String msg) {
		if (cancelled) {
			return;
		}
		if (resultListener != null) {
			resultListener.onUpdate("", bookId, null, null, false, msg, false);
		}
	}

	/**
	 * Parses an XML list file into a ResultHandler. It returns null when cancelled, when the file
	 * is absent or when parsing fails, and each parse failure is also reported through
	 * notifyError. When the path is the temp download and the file is missing or fails to parse,
	 * the temp file is deleted so a bad download is not reused.
	 */
	private ResultHandler parseResultFile(String pathName) {
		if (cancelled) {
			return null;
		}
		if (FILE.isExist(pathName)) {
			XMLReader xml_reader = null;
			SAXParserFactory factory = SAXParserFactory.newInstance();
			FileInputStream temp_inputstream = null;
			try {
				SAXParser sax_parser = factory.newSAXParser();
				xml_reader = sax_parser.getXMLReader();
				ResultHandler handler = new ResultHandler();
				temp_inputstream = new FileInputStream(pathName);
				InputSource input = new InputSource(temp_inputstream);
				xml_reader.setContentHandler(handler);
				xml_reader.parse(input);
				return handler;
			} catch (IOException e1) {
				e1.printStackTrace();
				notifyError("--ParserConfigurationException--");
			} catch (ParserConfigurationException e2) {
				e2.printStackTrace();
				notifyError("--ParserConfigurationException--");
			} catch (SAXException e3) {
				e3.printStackTrace();
				notifyError("--SAXException--");
			} finally {
				FILE.close(temp_inputstream);
			}
			// 解析失败时丢弃临时文件
			if (pathName.equals(tempPath)) {
				FILE.delete(tempPath);
			}
			return null;
		}
		if (pathName.equals(tempPath)) {
			FILE.delete(tempPath);
		}
		return null;
	}

	/**
	 * Writes the merged list to tempPath, then renames it over chapListPath. Old items are kept,
	 * ahead of the new ones, only when both results report the same ver value. For example, 3 old
	 * plus 2 new items with matching ver give 5 bk entries, while a different ver gives 2. Nothing
	 * is written when the new result parsed an empty data list or the merge is empty.
	 */
	private void saveMergedResult(ResultHandler current, ResultHandler old) {
		if (current == null || cancelled || (current.items != null && current.items.size() == 0)) {
			return;
		}

		ChapUpdateItem newestItem = current.newestItem;
		ArrayList<ChapUpdateItem> newList = new ArrayList<ChapUpdateItem>();
		if (old != null && old.items != null && !old.items.isEmpty() && current.currentVersion.equals(old.currentVersion)) {
			newList.addAll(old.items);
		}
		if (current.items != null && !current.items.isEmpty()) {
			newList.addAll(current.items);
		}
		// When the new result had no newest element, the local one is carried over into the saved
		// file.
		if (newestItem == null && old != null) {
			newestItem = old.newestItem;
		}

		int size = newList.size();
		if (size == 0) {
			return;
		}
		FileOutputStream output = null;
		try {
			// tempPath still holds the downloaded file, already parsed into current, so truncating
			// and reusing it loses nothing.
			File f = new File(tempPath);
			f.createNewFile();
			output = new FileOutputStream(f);
			final XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(output, "UTF-8");
			serializer.startDocument("UTF-8", false);
			serializer.startTag(null, "result");

			serializer.startTag(null, "code");
			serializer.text(current.code);
			serializer.endTag(null, "code");

			serializer.startTag(null, "msg");
			serializer.text("");
			serializer.endTag(null, "msg");

			serializer.startTag(null, "vs");
			serializer.text(String.valueOf(current.serverVersion));
			serializer.endTag(null, "vs");

			serializer.startTag(null, "newest");
			if (newestItem != null) {
				serializer.startTag(null, "vid");
				serializer.text(newestItem.vid);
				serializer.endTag(null, "vid");

				serializer.startTag(null, "dt");
				serializer.text(newestItem.dt);
				serializer.endTag(null, "dt");
			}
			serializer.endTag(null, "newest");

			serializer.startTag(null, "data");
			for (int i = 0; i < size; i++) {
				ChapUpdateItem item = newList.get(i);
				serializer.startTag(null, "bk");

				serializer.startTag(null, "bid");
				// Null or empty fields are written as empty text, so every bk gets all six child
				// elements.
				serializer.text(STR.isEmptyNull(item.bid) ? "" : item.bid);
				serializer.endTag(null, "bid");

				serializer.startTag(null, "name");
				serializer.text(STR.isEmptyNull(item.name) ? "" : item.name);
				serializer.endTag(null, "name");

				serializer.startTag(null, "displayName");
				serializer.text(STR.isEmptyNull(item.displayName) ? "" : item.displayName);
				serializer.endTag(null, "displayName");

				serializer.startTag(null, "vid");
				serializer.text(STR.isEmptyNull(item.vid) ? "" : item.vid);
				serializer.endTag(null, "vid");

				serializer.startTag(null, "dt");
				serializer.text(STR.isEmptyNull(item.dt) ? "" : item.dt);
				serializer.endTag(null, "dt");

				serializer.startTag(null, "pic");
				serializer.text(STR.isEmptyNull(item.pic) ? "" : item.pic);
				serializer.endTag(null, "pic");

				serializer.endTag(null, "bk");
			}
			serializer.endTag(null, "data");
			serializer.endTag(null, "result");
			serializer.endDocument();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		} finally {
			FILE.close(output);
		}

		// A cancel during writing leaves chapListPath untouched; the leftover temp file is deleted
		// at the start of the next downloadChapterList.
		if (cancelled) {
			return;
		}
		FILE.rename(tempPath, chapListPath);
		FILE.delete(tempPath);
	}

	private void notifyResult(ResultHandler handler) {
		if (handler == null) {
			notifyError("");
			return;
		}
		if (resultListener != null) {
			if (cancelled) {
				return;
			}
			resultListener.onUpdate(handler.code, bookId, handler.newestItem, handler.items, false, "", false);
		}
	}

	/**
	 * Loads the local list on a new thread and reports it to resultListener. Calls made while a
	 * load is running are ignored rather than queued.
	 */
	public synchronized void requestUpdate(final int bookId) {
		if (running) {
			return;
		}
		this.bookId = bookId;
		chapListPath = getChapListPath(bookId);
		running = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				notifyResult(loadChapterList(bookId));
				running = false;
			}
		}).start();
	}

	/**
	 * Starts an asynchronous download and returns with no callback when Device.getNetType()
	 * reports -1. v_id is the installed version only when a local list file exists, otherwise 0.
	 */
	public void downloadChapterList(int bookId, int installedMagazine) {
		if (Device.getNetType() == -1) {
			return;
		}
		this.bookId = bookId;
		chapListPath = getChapListPath(bookId);
		tempPath = chapListPath + TEMP_FILE_SUFFIX;
		int chapVersion = FILE.isExist(chapListPath) ? installedMagazine : 0;
		// Clears any stale temp file and stops a previous download before a new channel is created
		// for the same tempPath.
		FILE.delete(tempPath);
		cancel();
		cancelled = false;
		httpChannel = new HttpChannel();
		httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
			@Override
			public void onHttpEvent(AbsHttpChannel ch, int what, Object msg) {
				switch (what) {
				case 0:
					// Event 0 reports an error by posting to the application's Handler rather than
					// running on the calling thread.
					IreaderApplication.getInstance().getHandler().post(new Runnable() {
						@Override
						public void run() {
							notifyError("HTTP.EVENT_ON_ERROR");
						}
					});
					break;
				case 7:
					// Event 7 parses the downloaded and the local file. If either is null, the
					// comparison throws and is swallowed, leaving oldHandler as parsed. If the
					// server version is newer, the local file is deleted and its items are left
					// out of the merge.
					ResultHandler newHandler = parseResultFile(tempPath);
					ResultHandler oldHandler = parseResultFile(chapListPath);
					try {
						if (newHandler.serverVersion > oldHandler.serverVersion) {
							FILE.delete(chapListPath);
							oldHandler = null;
						}
					} catch (Throwable e) {
					}
					saveMergedResult(newHandler, oldHandler);
					notifyUpdateListener(newHandler, oldHandler);
					break;
				}

			}
		});
		// The local list's vs is sent as the vs parameter, or 0 when no local list parses.
		ResultHandler oldHanlder = parseResultFile(chapListPath);
		HttpChannel channel = httpChannel;
		if (channel != null) {
			final String url = buildRequestUrl(bookId, chapVersion, oldHanlder != null ? oldHanlder.serverVersion : 0);
			channel.getUrlFile(url, tempPath);
		}
	}

	/**
	 * Synchronous read of the local list. It also sets the bookId and chapListPath that later
	 * callbacks use.
	 */
	public ResultHandler loadChapterList(int bookId) {
		this.bookId = bookId;
		chapListPath = getChapListPath(bookId);
		return parseResultFile(chapListPath);
	}

	public synchronized void setResultListener(UpdateListener downloadListener) {
		this.resultListener = downloadListener;
	}

	public synchronized void setUpdateListener(UpdateListener updateListener) {
		this.updateListener = updateListener;
	}

	/**
	 * Marks the updater cancelled and drops the channel; downloadChapterList calls this itself
	 * before each new request.
	 */
	public synchronized void cancel() {
		this.cancelled = true;
		if (httpChannel != null) {
			httpChannel.cancel();
		}
		httpChannel = null;
	}

	/**
	 * SAX handler that fills code, serverVersion, newestItem, items and currentVersion from the
	 * list XML. stat is a bitmask of open elements: startElement ORs in a tag's flag and
	 * endElement clears it. The composite FLAG_BK_* and FLAG_NEWEST_* values are matched exactly
	 * to decide which field receives the collected text.
	 */
	protected class ResultHandler extends DefaultHandler2 {
		private StringBuilder value = new StringBuilder();
		private int stat = 0;
		private static final int FLAG_CODE = 1;
		private static final int FLAG_DATA = 1 << 1;
		private static final int FLAG_BK = 1 << 4;
		private static final int FLAG_BID = 1 << 8;
		private static final int FLAG_NAME = 3 << 8;
		private static final int FLAG_VID = 1 << 9;
		private static final int FLAG_DT = 1 << 10;
		private static final int FLAG_PIC = 5 << 8;
		private static final int FLAG_VER = 1 << 2;
		private static final int FLAG_BK_BID = FLAG_DATA | FLAG_BK | FLAG_BID;
		private static final int FLAG_BK_NAME = FLAG_DATA | FLAG_BK | FLAG_NAME;
		private static final int FLAG_BK_VID = FLAG_DATA | FLAG_BK | FLAG_VID;
		private static final int FLAG_BK_DT = FLAG_DATA | FLAG_BK | FLAG_DT;
		private static final int FLAG_BK_PIC = FLAG_DATA | FLAG_BK | FLAG_PIC;
		private static final int FLAG_VS = 5;
		private static final int FLAG_NEWEST = 3;
		private static final int FLAG_NEWEST_VID = FLAG_NEWEST | FLAG_VID;
		private static final int FLAG_NEWEST_DT = FLAG_NEWEST | FLAG_DT;
		private static final int FLAG_DISPLAY_NAME = 3 << 9;
		private static final int FLAG_BK_DISPLAY_NAME = FLAG_DATA | FLAG_BK | FLAG_DISPLAY_NAME;
		private static final String TAG_DISPLAY_NAME = "displayName";
		private static final String TAG_RESULT = "result";
		private static final String TAG_CODE = "code";
		private static final String TAG_MSG = "msg";
		private static final String TAG_DATA = "data";
		private static final String TAG_BODY = "body";
		private static final String TAG_VER = "ver";
		private static final String TAG_BK = "bk";
		private static final String TAG_BID = "bid";
		private static final String TAG_NAME = "name";
		private static final String TAG_VID = "vid";
		private static final String TAG_DT = "dt";
		private static final String TAG_VS = "vs";
		private static final String TAG_NEWEST = "newest";
		private static final String TAG_PIC = "pic";
		/**
		 * Text of the ver element; saveMergedResult compares it to decide whether old items are
		 * kept.
		 */
		private String currentVersion = "";
		protected String code = "";
		protected ArrayList<ChapUpdateItem> items = new ArrayList<ChapUpdateItem>();
		private ChapUpdateItem currentItem;
		private ChapUpdateItem newestItem;
		private int serverVersion = 0;

		private ResultHandler() {
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			super.characters(ch, start, length);
			// SAX may deliver one element's text over several calls, so the text is accumulated
			// until the element ends.
			value.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);
			String v = null;
			if (value.length() > 0) {
				v = value.toString();
				if (stat == FLAG_CODE) {
					code = v;
				} else if (localName.compareTo(TAG_VS) == 0) {
					try {
						serverVersion = Integer.parseInt(v);
					} catch (Exception e) {
						serverVersion = 0;
					}
				} else if (stat == FLAG_NEWEST_DT) {
					newestItem.dt = v;
				} else if (stat == FLAG_NEWEST_VID) {
					newestItem.vid = v;
				} else if (stat == FLAG_BK_BID) {
					currentItem.bid = v;
				} else if (stat == FLAG_BK_DT) {
					currentItem.dt = v;
				} else if (stat == FLAG_BK_NAME) {
					currentItem.name = v;
				} else if (stat == FLAG_BK_VID) {
					currentItem.vid = v;
				} else if (stat == FLAG_BK_PIC) {
					currentItem.pic = v;
				} else if (stat == FLAG_VER) {
					currentVersion = v;
				} else if (stat == FLAG_BK_DISPLAY_NAME) {
					currentItem.displayName = v;
				}
				value.setLength(0);
			}

			if (localName.compareTo(TAG_VER) == 0) {
				stat &= ~FLAG_VER;
			} else if (localName.compareTo(TAG_CODE) == 0) {
				stat &= ~FLAG_CODE;
			} else if (localName.compareTo(TAG_VS) == 0) {
				stat &= ~FLAG_VS;
			} else if (localName.compareTo(TAG_NEWEST) == 0) {
				stat &= ~FLAG_NEWEST;
			} else if (localName.compareTo(TAG_BK) == 0) {
				stat &= ~FLAG_BK;

				// Each closing bk appends the item built since its opening tag, even when none of
				// its fields were set.
				items.add(currentItem);
			} else if (localName.compareTo(TAG_BID) == 0) {
				stat &= ~FLAG_BID;
			} else if (localName.compareTo(TAG_NAME) == 0) {
				stat &= ~FLAG_NAME;
			} else if (localName.compareTo(TAG_VID) == 0) {
				stat &= ~FLAG_VID;
			} else if (localName.compareTo(TAG_DT) == 0) {
				stat &= ~FLAG_DT;
			} else if (localName.compareTo(TAG_PIC) == 0) {
				stat &= ~FLAG_PIC;
			} else if (localName.compareTo(TAG_DATA) == 0) {
				stat &= ~FLAG_DATA;
			} else if (localName.compareTo(TAG_DISPLAY_NAME) == 0) {
				stat &= ~FLAG_DISPLAY_NAME;
			}
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			// Text seen before a child tag, such as whitespace between elements, is discarded
			// here.
			value.setLength(0);

			if (localName.compareTo(TAG_VER) == 0) {
				stat |= FLAG_VER;
			} else if (localName.compareTo(TAG_CODE) == 0) {
				stat |= FLAG_CODE;
			} else if (localName.compareTo(TAG_VS) == 0) {
				stat |= FLAG_VS;
			} else if (localName.compareTo(TAG_NEWEST) == 0) {
				// A fresh item is created for each element, so endElement has an object to fill.
				newestItem = new ChapUpdateItem();
				stat |= FLAG_NEWEST;
			} else if (localName.compareTo(TAG_BK) == 0) {
				currentItem = new ChapUpdateItem();
				stat |= FLAG_BK;
			} else if (localName.compareTo(TAG_BID) == 0) {
				stat |= FLAG_BID;
			} else if (localName.compareTo(TAG_NAME) == 0) {
				stat |= FLAG_NAME;
			} else if (localName.compareTo(TAG_VID) == 0) {
				stat |= FLAG_VID;
			} else if (localName.compareTo(TAG_DT) == 0) {
				stat |= FLAG_DT;
			} else if (localName.compareTo(TAG_PIC) == 0) {
				stat |= FLAG_PIC;
			} else if (localName.compareTo(TAG_DATA) == 0) {
				stat |= FLAG_DATA;
			} else if (localName.compareTo(TAG_DISPLAY_NAME) == 0) {
				stat |= FLAG_DISPLAY_NAME;
			}
		}
	}

}
