/*
 * Named, numbered group of UpdateItem entries, filled by UpdateXmlHandler as it parses each gitem
 * element and the item elements that follow it.
 */
package com.dj.qinxian.dictupdate;

import java.util.ArrayList;
import java.util.List;

public class UpdateGroup {

	private String name;//分组名
	private int id;//id号
	private List items;//分组内的词库

	public UpdateGroup () {
		super();
		items = new ArrayList();
		id = 0;
		name = "未命名";
	}

	/**
	 * Treats id as a list index, not as an item's id field; an index at or past the count returns
	 * null, but a negative index throws.
	 */
	public UpdateItem getItem(int id) {
		if (id < items.size()) 
			return (UpdateItem)items.get(id);
		return null;
	}

	public int getItemCount() {
		return items.size();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void addItem(UpdateItem item) {
		items.add(item);
	}

}
