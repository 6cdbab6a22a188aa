/*
 * Fills the formatted title and content of each MsgItemData in place, by passing the raw strings
 * through ZyEditorHelper.fromHtmlOnlyHandleEmot.
 */
package com.torbedor.iReader.message;

import com.torbedor.iReader.message.data.MsgItemData;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;

import java.util.List;

/**
 * MsgItemData中的String解析工具
 */
public class MsgItemFormatter {
    public static void formatHtmlFields(List<MsgItemData> dataList) {
        for (int i = 0; i < dataList.size(); i++) {
            MsgItemData data = dataList.get(i);
            // Null or empty fields are skipped, so their formatted counterparts keep their earlier
            // values. The list and its items must not be null.
            if (!STR.isEmptyNull(data.getTitle()))
                data.setTitleFormat(ZyEditorHelper.fromHtmlOnlyHandleEmot(data.getTitle()));
            if (!STR.isEmptyNull(data.getContent()))
                data.setContentFormat(ZyEditorHelper.fromHtmlOnlyHandleEmot(data.getContent()));
        }
    }
}
