/*
 * Data record for one shelf entry; fastjson writes only type and name, and the other fields are
 * skipped when serializing.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.torbedor.iReader.bookshelf.search.SearchLocalBookUtil;

public class ShelfItem
{
    @JSONField(serialize = false)
    public int id;

    @JSONField(name = "type")
    public int type;

    @JSONField(serialize = false)
    public int order;

    @JSONField(serialize = false)
    public int orderInFolder;

    @JSONField(name = "name")
    public String name;

    @JSONField(serialize = false)
    public String quanPin;

    public String getQuanPin()
    {
        // The pinyin of name is computed on first request and cached. It is computed again while
        // it is empty, and it is not refreshed if name changes later.
        if (TextUtils.isEmpty(quanPin))
        {
            quanPin = SearchLocalBookUtil.getPinYin(name);
        }
        return quanPin;
    }

    @Override
    public String toString()
    {
        return "ShelfItem{" + "shelfItemId=" + id + ", shelfItemType=" + type + ", shelfItemOrder=" + order + ", shelfItemOrderInFolder=" + orderInFolder + ", shelfItemClass='" + name + '\'' + ", quanPin='" + quanPin + '\'' + '}';
    }
}
