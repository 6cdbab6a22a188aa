/*
 * Plain holder for one dictionary's download details (version, title, address, MD5, size, word
 * count, status and type), set field by field by UpdateXmlHandler while parsing.
 */
package com.dj.qinxian.dictupdate;

/**
 * 词库信息
 *
 */

public class UpdateItem {

	//词库信息
	private int verCode;//版本
	private String verName;//版本名称
	private String title;//标题
	private String url;//下载地址
	private String md5;//词库文件的md5值
	private int status;//状态
	private String size;//大小
	private int id;//ID号
	private String fileName;//文件名(取自下载地址)
	private long count;//词库的词汇数量
	private int type;//类型

	/**
	 * verCode also starts at 0 by Java default, while verName, url, md5, size and fileName stay
	 * null until set.
	 */
	public UpdateItem () {
		super();
		id = 0;
		title = "无名氏";
		count = 0;
		status = 0;
		type = 0;
	}

	public void setVerName(String verName) {
		this.verName = verName;
	}

	public void setVerCode(int verCode) {
		this.verCode = verCode;
	}

	public int getStatus() {
		return status;
	}
	
	public String getSize() {
		return size;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getMd5() {
		return md5;
	}

	public int getId() {
		return id;
	}

	public String getFileName() {
		return fileName;
	}

	public int getType() {
		return type;
	}

	public long getCount() {
		return count;
	}

	public String getVerName() {
		return verName;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSize(String size) {
		this.size = size;
	}

	/**
	 * Keeps only the text after the last slash, so a/b/dict.zip gives dict.zip. split drops
	 * trailing empty parts, so a/b/ gives b, and "/" gives an empty array, which leaves fileName
	 * unchanged. A null argument throws.
	 */
	public void setFileName(String url) {
		String[] names = url.split("/");
		if (names != null && names.length > 0) {
			this.fileName = names[names.length - 1];
		}
	}

	/**
	 * The Long is unboxed, so passing null throws NullPointerException.
	 */
	public void setCount(Long count) {
		this.count = count;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getVerCode() {
		return this.verCode;
	}

}
