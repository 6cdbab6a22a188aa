/*
 * SAX handler that reads the dictionary update XML into UpdateGroup and UpdateItem objects and
 * also records a version number and a passcode. startElement picks the parse state from the
 * element name (item, gitem, version or passcode) and creates objects. characters gathers text,
 * and endElement uses the state to store that text on the current item, group or field and then
 * clears the buffer. checkVersion parses from a URL and returns the version, while parseFile
 * parses a local file and returns the groups. Both methods use this instance as the content
 * handler and empty the group list first.
 */
package com.dj.qinxian.dictupdate;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class UpdateXmlHandler extends DefaultHandler {

	// 用于存储最终组的列表
	private List groups;
	// 组
	private UpdateGroup currentGroup;
	// 词典条目
	private UpdateItem currentItem;
	// 文本解析
	private StringBuilder textBuffer = new StringBuilder();
	// 解析状态
	private int state;
	// 版本号
	private int version;

	/**
	 * Set by any element that ends while state is 3, that is, after a passcode start tag and
	 * before the next item, gitem or version start tag.
	 */
	private String passcode = null;

	public UpdateXmlHandler() {
		groups = new ArrayList();
		state = DictConfig.ITEM_STATE;
	}

	public void characters(char[] ch, int start, int length) {
		// An element's text can arrive in several chunks, so it is appended here and cleared only
		// in endElement.
		this.textBuffer.append(new String(ch, start, length));
	}

	public void endDocument() throws SAXException {
		super.endDocument();
	}

	public void endElement(String uri, String localName, String qName) {

		// State persists from a recognised start tag until the next one, so child tags such as id
		// and title are routed to the item or to the group. Group fields must therefore come
		// before that group's first item.
		switch (state) {
		case DictConfig.ITEM_STATE:
			if (currentItem != null) {
				if (("id".equals(localName)) && ("id".equals(qName))) {
					// Only plain digits are accepted, so " 42 " trims to 42 while "-3" or empty
					// text gives -1. A digit string beyond the int range throws
					// NumberFormatException, which ends the parse in the caller's catch.
					if (textBuffer != null && textBuffer.toString().trim().matches("[0-9]+")) {
						currentItem.setId(Integer.valueOf(textBuffer.toString().trim()));
					} else {
						currentItem.setId(-1);
					}
				} else if (("title".equals(localName)) && ("title".equals(qName))) {
					if (textBuffer != null) {
						currentItem.setTitle(textBuffer.toString().trim());
					}
				} else if (("url".equals(localName)) && ("url".equals(qName))) {
					if (textBuffer != null) {
						currentItem.setUrl(textBuffer.toString().trim());
						// setFileName gets the same text and keeps only its last path segment.
						currentItem.setFileName(textBuffer.toString().trim());
					}
				} else if (("count".equals(localName)) && ("count".equals(qName))) {
					// A non-numeric count is ignored, leaving the previous value (0 by default).
					if (textBuffer!= null && textBuffer.toString().trim().matches("[0-9]+")) 
						currentItem.setCount(Long.valueOf(textBuffer.toString().trim()));
				} else if (("size".equals(localName)) && ("size".equals(qName))) {
					if (textBuffer != null) {
						currentItem.setSize(textBuffer.toString().trim());
					}
				} else if (("vername".equals(localName)) && ("vername".equals(qName))) {
					if (textBuffer != null) {
						currentItem.setVerName(textBuffer.toString().trim());
					}
				} else if (("vercode".equals(localName)) && ("vercode".equals(qName))) {
					if ((textBuffer != null) && (textBuffer.toString().trim().matches("[0-9]+")))
						currentItem.setVerCode(Integer.valueOf(textBuffer.toString().trim()));
				} else if (("md5".equals(localName)) && ("md5".equals(qName))) {
					if (textBuffer != null) {
						currentItem.setMd5(textBuffer.toString().trim());
					}
				}
			}
			break;
		case DictConfig.GROUP_STATE:
			if (currentGroup != null) {
				if (("id".equals(localName)) && ("id".equals(qName))) {
					if (textBuffer != null && textBuffer.toString().trim().matches("[0-9]+")) {
						currentGroup.setId(Integer.valueOf(textBuffer.toString().trim()));
					} else {
						currentGroup.setId(-1);
					}
				} else if (("title".equals(localName)) && ("title".equals(qName))) {
					if (textBuffer != null) {
						currentGroup.setName(textBuffer.toString().trim());
					}
				}
			}
			break;
		case DictConfig.VERSION_STATE:
			// Only the closing version tag sets version; other elements that end in this state are
			// ignored.
			if (!("version".equals(localName)) || !("version".equals(qName))) {
				break;
			}
			if (textBuffer != null && textBuffer.toString().trim().matches("[0-9]+")) {
				version = Integer.valueOf(textBuffer.toString().trim());
			} else {
				version = -1;
			}
			break;
		case 3:
			passcode = textBuffer.toString().trim();
			break;
		}

		// Clearing after every end tag keeps one element's text out of the next; whitespace
		// gathered between tags is removed by the trim calls.
		textBuffer.setLength(0);

	}

	public int getVersion() {
		return version;
	}

	/**
	 * @param xmlUrl
	 * @return version
	 */
	public int checkVersion(String xmlUrl) {
		// Only groups is reset here; currentGroup, currentItem, state, version and passcode keep
		// their values from any earlier parse.
		groups.clear();
		try {

			// Get SAX XML API Parse instance
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser saxParser = factory.newSAXParser();
			XMLReader xmlReader = saxParser.getXMLReader();
			xmlReader.setContentHandler(this);
			// 不解析外部实体
			xmlReader.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			URL url = new URL(xmlUrl);
			URLConnection con = url.openConnection();
			// Only the connect phase is limited, to 10 seconds.
			con.setConnectTimeout(10000);
			con.addRequestProperty("User-Agent", "J2me/MIDP2.0");
			con.connect();
			InputStream ins = con.getInputStream();
			try {
				xmlReader.parse(new InputSource(ins));
			} finally {
				ins.close();
			}

		} catch (Exception e) {
			Log.e("KXMLHandler","Check xml version err", e);
			// Any network, parser or number-format error returns -1.
			return -1;
		}
		// Returns 0 if a fresh handler saw no version element.
		return version;
	}

	/**
	 * @param xmlFile
	 * @return list of group
	 */
	public List parseFile(File xmlFile) {
		groups.clear();
		try {
			// Get SAX XML API Parse instance
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser saxParser = factory.newSAXParser();
			XMLReader xmlReader = saxParser.getXMLReader();
			xmlReader.setContentHandler(this);
			// 不解析外部实体
			xmlReader.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			// file
			FileInputStream fis = new FileInputStream(xmlFile);
			try {
				xmlReader.parse(new InputSource(fis));
			} finally {
				fis.close();
			}
		} catch (Exception e) {
			// Any failure returns null rather than a partial list. On success the live groups list
			// is returned, and the next parse clears it.
			return null;
		}
		return groups;
	}
	
	public String getPasscode(){
		return passcode;
	}

	public void startDocument() throws SAXException {
		super.startDocument();
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// 1.初始化state
		if (("item".equals(localName)) && ("item".equals(qName))) {
			state = DictConfig.ITEM_STATE;
			currentItem = new UpdateItem();
			// An item seen before any gitem is created but not attached, so it never reaches the
			// returned list.
			if (currentGroup != null) {
				currentGroup.addItem(currentItem);
			}
		} else if (("gitem".equals(localName)) && ("gitem".equals(qName))) {
			state = DictConfig.GROUP_STATE;
			// The group is added at its start tag, so it is listed even if no items follow.
			currentGroup = new UpdateGroup();
			groups.add(currentGroup);
		} else if (("version".equals(localName)) && ("version".equals(qName))) {
			state = DictConfig.VERSION_STATE;
		}else if (("passcode".equals(localName)) && ("passcode".equals(qName))) {
			state = 3;
		}
	}
}
