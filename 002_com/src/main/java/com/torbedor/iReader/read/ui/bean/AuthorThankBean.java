/*
 * Public fields are filled by fastjson, using the snake_case keys in the JSONField annotations,
 * such as is_show and author_thank_url. With no methods, callers read and write the parsed values
 * directly.
 */
package com.torbedor.iReader.read.ui.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class AuthorThankBean {


	@JSONField(name = "is_show")
	public boolean show;//   0不展示 1展示
	@JSONField(name = "is_show_author_thank")
	public boolean showAuthorThank;
	@JSONField(name = "is_target_book")
	public boolean targetBook;


	@JSONField(name = "author_thank_content")
	public String authorThankContent;
	@JSONField(name = "url")
	public String url;
	@JSONField(name = "author_name")
	public String authorName;
	@JSONField(name = "author_avatar")
	public String authorAvatar;
	@JSONField(name = "author_thank_url")
	public String authorThankUrl;

}
