/*
 * Helpers for reader ideas, meaning highlights and percent-position notes: formatting a position
 * and deleting an idea on the server or locally. A type of 3 means a percent idea, and any other
 * type a highlight. Local deletion first sends an ordered ACTION_DEL_IDEA broadcast through
 * ActionManager. If no receiver aborts it, the record is removed from the database and passed to
 * IdeaDeleter.
 */
package com.torbedor.iReader.idea;

import android.content.Intent;
import android.os.Bundle;

import com.dj.guaman.R;
import com.dj.guaman.db.PercentIdeaDao;
import com.dj.guaman.net.IdeaRequestManager;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.cloud3.vo.CloudBookCallback;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;

import java.math.BigDecimal;
import java.util.ArrayList;

public class IdeaUtil {

    /**
     * Example: 0.123456789f becomes the exact BigDecimal of that float, is cut to 0.1234567, and
     * is then turned back into a float for printing. ROUND_DOWN truncates toward zero, so negative
     * values also lose their tail without rounding.
     */
    public static String toScaledString(float percent) {
        // 保留七位小数，多余部分直接舍去
        return String.valueOf(new BigDecimal(percent).setScale(7, BigDecimal.ROUND_DOWN).floatValue());
    }

    /**
     * 删除服务端想法内容
     *
     * @param uniques
     */
    public static void deleteIdeaOnServer(final int type, final int resourceId, final String uniques) {
        // A one-element list holding the single unique, since the request API takes a list.
        ArrayList<String> uniquesList = new ArrayList<String>() {
            {
                add(uniques);
            }
        };
        IdeaRequestManager.getInstance().deleteIdeas(type, String.valueOf(resourceId), uniquesList, new CloudBookCallback() {
            @Override
            public void onError(int code) {
                // On failure only a toast is shown; no deletion broadcast is sent.
                PluginRely.showToast(R.string.delete_bookNote_FAIL);
            }

            @Override
            public void onFinish(ArrayList list) {
                // The action name depends on the type: 3 selects the PERCENT deletion action, and
                // any other type the paragraph one. The extras carry the book id as a string, plus
                // the unique and the type.
                Intent intent = new Intent(type == 3 ? "dj.action.topic.PERCENT.idea.del" : "dj.action.topic.paragraph.idea.del");
                intent.putExtra("param_comment_book_id", String.valueOf(resourceId));
                intent.putExtra("param_comment_idea_unique", uniques);
                intent.putExtra("param_comment_idea_type", type);
                PluginRely.sendLocalBroadcast(intent);
                PluginRely.showToast(R.string.delete_bookNote_SUCC);
            }
        });
    }

    /**
     * 删除本地笔记,通过广播通知读书笔记
     *
     * @param type
     * @param uniques
     */
    public static void deleteIdeaLocally(int type, int resourceId, String uniques) {
        boolean isHighLight = type != 3;// type不为3时为划线
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("type", isHighLight);
        mBundle.putInt("bookid", resourceId);
        mBundle.putString("uniquechek", uniques);
        Intent intent = new Intent(ActionManager.ACTION_DEL_IDEA);
        intent.putExtras(mBundle);
        // A receiver that handles the deletion itself calls abortBroadcastImp, and then nothing
        // below runs.
        boolean abortBroadcastImp = ActionManager.sendOrderedBroadcast(intent);
        if (!abortBroadcastImp) {
            // 本地删除
            LocalIdeaBean localIdea;
            if (isHighLight) {
                // 划线
                localIdea = DBAdapter.getInstance().queryHighLightByUnique(resourceId, uniques);
                localIdea.unique = uniques;
                DBAdapter.getInstance().deleteHighLight(localIdea.id);
            } else {
                // The percent idea carries only its unique, which is all the DAO delete receives
                // here.
                localIdea = new PercentIdeaBean();
                localIdea.unique = uniques;
                PercentIdeaDao.getInstance().delete((PercentIdeaBean) localIdea);
            }
            // A BookItem carrying only the book id is enough context for IdeaDeleter here; the
            // second argument to delete is null.
            BookItem item = new BookItem();
            item.mBookID = resourceId;
            IdeaDeleter deleter = new IdeaDeleter(item);
            deleter.delete(localIdea, null);
        }

    }
}
