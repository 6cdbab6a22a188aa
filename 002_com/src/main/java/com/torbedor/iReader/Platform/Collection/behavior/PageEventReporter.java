/*
 * Turns page clicks and exposures into analytics events. Two generic methods build a five-key
 * string map and hand it to BEvent.clickEvent or BEvent.showEvent. The rest fill fixed page_type
 * and page_name values, plus per-call resource, block and ext fields, on a fresh EventMapData and
 * pass it to Util.clickEvent or Util.showEvent. No state is kept between calls, so the methods can
 * be called in any order.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.Map;

public class PageEventReporter {

    /**
     * Reports a click with the caller's page and resource values; it uses the same five keys as
     * reportPageShow, so the two events line up field for field.
     */
    public static void reportPageClick(String pageType, String pageName,
                                       String pageKey, String cliResType,
                                       String cliResId) {
        // ArrayMap accepts null values, so a null argument is still stored as a key mapped to
        // null.
        Map<String, String> map = new ArrayMap<>();
        map.put("page_type", pageType);
        map.put("page_name", pageName);
        map.put("page_key", pageKey);
        map.put("cli_res_type", cliResType);
        map.put("cli_res_id", cliResId);

        // Passes true and a null third argument, the same as reportPageShow.
        BEvent.clickEvent(map, true, null);
    }

    /**
     * 曝光页面
     *
     * @param pageType   当前页面类型
     * @param pageName   当前页面名称
     * @param pageKey    当前页面的key
     * @param cliResType 资源类型
     * @param cliResId   资源id
     */
    public static void reportPageShow(String pageType, String pageName,
                                      String pageKey, String cliResType,
                                      String cliResId) {
        Map<String, String> map = new ArrayMap<>();
        map.put("page_type", pageType);
        map.put("page_name", pageName);
        map.put("page_key", pageKey);
        map.put("cli_res_type", cliResType);
        map.put("cli_res_id", cliResId);

        BEvent.showEvent(map, true, null);
    }


    /**
     * 书架弹窗曝光
     */
    public static void reportPopupShow() {
        // Bookshelf popup exposure: block_type marks it as a window, and the ext event name
        // separates it from the agreement click, which uses click_Permissionrequest_Window.
        EventMapData eventMapData = new EventMapData();
        eventMapData.page_type = "fn_tab";
        eventMapData.page_name = "书架";
        eventMapData.cli_res_type = "expose";
        eventMapData.block_type = "window";
        // A raw ArrayMap, so put takes the string pair with no type checks.
        ArrayMap ext = new ArrayMap();
        ext.put("event", "popup_Permissionrequest_Window");
        eventMapData.ext = ext;

        Util.showEvent(eventMapData);
    }

    /**
     * 阅读偏好页面的点击
     *
     * @param entry 入口
     */
    public static void reportReadPreferClick(String type, String entry) {
        EventMapData eventMapData = new EventMapData();
        eventMapData.page_type = "read_prefer";
        eventMapData.page_name = "阅读偏好页面";
        // type goes straight into cli_res_type, and entry is carried only in ext.
        eventMapData.cli_res_type = type;
        ArrayMap ext = new ArrayMap();
        ext.put("entry", entry);
        eventMapData.ext = ext;
        Util.clickEvent(eventMapData);
    }


    /**
     * 用户协议弹窗点击
     *
     * @param isAgree true为同意，false为不同意
     */
    public static void reportUserAgreementClick(boolean isAgree) {
        EventMapData eventMapData = new EventMapData();
        eventMapData.page_type = "Permissionrequest_Window";
        eventMapData.page_name = "用户协议弹窗";
        eventMapData.block_type = "window";
        ArrayMap ext = new ArrayMap();
        ext.put("event", "click_Permissionrequest_Window");
        eventMapData.ext = ext;
        // Only the resource type depends on the choice: true gives agree and false gives disagree,
        // while the page and ext fields are the same for both.
        if (isAgree) {
            eventMapData.cli_res_type = "agree";
        } else {
            eventMapData.cli_res_type = "disagree";
        }
        Util.clickEvent(eventMapData);
    }


    /**
     * 阅读页面知道了点击
     *
     * @param pageTemplate 页面名称
     * @param pageKe       页面key
     * @param type         类型
     */
    public static void reportReadingKnowClick(String pageTemplate, String pageKe, String type) {
        EventMapData eventMapData = new EventMapData();
        eventMapData.page_type = "reading";
        eventMapData.page_name = pageTemplate;
        // pageTemplate becomes page_name and pageKe becomes page_key, and cli_res_type is always
        // know.
        eventMapData.page_key = pageKe;
        eventMapData.cli_res_type = "know";
        ArrayMap ext = new ArrayMap();
        ext.put("type", type);
        eventMapData.ext = ext;
        Util.clickEvent(eventMapData);
    }

    /**
     * 降价提醒页面点击统计
     *
     * @param clickType 点击类型
     * @param bookId    书籍id
     * @param bookName  书籍名称
     */
    public static void reportPriceReduceClick(String clickType, String bookId, String bookName) {
        EventMapData data = new EventMapData();
        data.page_type = "reduce_price";
        data.page_name = "降价提醒";
        // bookId and bookName fill the resource id and name, and no ext is set.
        data.cli_res_type = clickType;
        data.cli_res_id = bookId;
        data.cli_res_name = bookName;

        Util.clickEvent(data);
    }

    /**
     * 封面更换页面点击统计
     *
     * @param clickType 点击类型
     * @param bookId    书籍id
     */
    public static void reportCoverChangeClick(String clickType, String bookId) {
        EventMapData data = new EventMapData();
        data.page_type = "change_cover";
        data.page_name = "更换封面";
        data.cli_res_type = clickType;
        data.cli_res_id = bookId;

        ArrayMap<String, String> ext = new ArrayMap<>();
        // The ext type is always edit, whatever clickType is passed.
        ext.put("type", "edit");
        data.ext = ext;

        Util.clickEvent(data);
    }

    /**
     * 书架点击统计
     *
     * @param resType   资源类型
     * @param resId     资源id
     * @param resName   资源名称
     * @param blockType 模块类型
     * @param blockName 模块名称
     * @param position  扩展字段type，为空时不上报
     */
    public static void reportBookshelfClick(String resType, String resId, String resName, String blockType, String blockName, String position) {
        EventMapData eventMapData = new EventMapData();
        eventMapData.page_type = "bookshelf";
        eventMapData.page_name = "书架页";
        eventMapData.cli_res_type = resType;
        eventMapData.cli_res_id = resId;
        eventMapData.cli_res_name = resName;

        eventMapData.block_type = blockType;
        eventMapData.block_name = blockName;


        // A null or empty position leaves ext unassigned, so the event carries EventMapData's own
        // ext value instead of a type entry.
        if (!TextUtils.isEmpty(position)) {
            ArrayMap<String, String> ext = new ArrayMap<>();
            ext.put("type", position);
            eventMapData.ext = ext;
        }

        Util.clickEvent(eventMapData);
    }

    /**
     * 阅读页面休息提醒曝光统计
     *
     * @param pageKe 页面名称，为空时上报空字符串
     * @param ke     页面key
     */
    public static void reportBreakReminderShow(String pageKe, String ke) {
        EventMapData eventMapData = new EventMapData();
        eventMapData.page_type = "reading";
        // A null or empty pageKe is replaced with an empty string, while ke goes to page_key
        // unchanged.
        eventMapData.page_name = TextUtils.isEmpty(pageKe) ? "" : pageKe;
        eventMapData.page_key = ke;
        eventMapData.cli_res_type = "expose";
        // The exposure is described by a single block whose only non-empty field is its name.
        ExposeBlock eb = new ExposeBlock();
        eb.id = "";
        eb.name = "休息提醒";
        eb.type = "";
        eb.pos = "";
        // A new list replaces any earlier blocks, so the event holds exactly this one block.
        eventMapData.blocks = new ArrayList<>();
        eventMapData.blocks.add(eb);

        Util.showEvent(eventMapData);
    }

    /**
     * 书架曝光统计
     *
     * @param resId   资源id
     * @param resName 资源名称
     */
    public static void reportBookshelfShow(String resId, String resName) {
        EventMapData eventMapData = new EventMapData();
        eventMapData.page_type = "bookshelf";
        eventMapData.page_name = "书架页";
        // Same page fields as reportBookshelfClick, but marked expose and with no block or ext
        // fields.
        eventMapData.cli_res_type = "expose";
        eventMapData.cli_res_id = resId;
        eventMapData.cli_res_name = resName;

        Util.showEvent(eventMapData);
    }
}
