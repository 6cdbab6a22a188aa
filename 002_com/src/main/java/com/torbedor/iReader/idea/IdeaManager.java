/*
 * Coordinates one book's highlights and reader ideas by building a set of per-book stores around
 * the same book item and routing calls to them. The constructor passes two sets of unique keys
 * into the query and sync helpers, so those sets are shared state that loading, updating and
 * deleting highlights change. Saving or deleting a public idea with a remark first marks its
 * chapter and group as pending upload in the sync manager's store, then hands the bean to the idea
 * store. destroy runs a final fetch and then clears every field, so later calls fail except in the
 * few methods that check for null.
 */
package com.torbedor.iReader.idea;

import android.text.TextUtils;

import com.dj.qinxian.cloudbook.CloudBookHelper;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.idea.bean.HighLightIndex;
import com.torbedor.iReader.idea.bean.IdeaBeanBase;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.OldHighLightHolder;
import com.torbedor.iReader.idea.bean.ParagraphIdeaBean;
import com.torbedor.iReader.idea.bean.IdeaItem2;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaStore;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.LOG;

import java.util.ArrayList;
import java.util.TreeSet;

public class IdeaManager {
    private static final String TAG = "IdeaManager";
    
    private BookItem bookItem;
    private IdeaStore ideaStore;
    private IdeaSyncManager ideaSyncManager;
    private HighLightIndex highLightStore;
    private OldHighLightHolder paragraphIdeaStore;
    private PercentIdeaStore percentIdeaStore;
    private IdeaNetworkSync ideaNetworkSync;
    private IdeaQuery ideaQuery;

    /**
     * Keys of highlights from the loaded list; updateHighLight removes a key and deleteHighLight
     * adds it back. The same set object is held by IdeaQuery.
     */
    private TreeSet<String> highlightUniques = new TreeSet<>();
    /**
     * Unique keys of non-highlight beans from loadIdeas, shared by reference with IdeaSyncManager.
     */
    private TreeSet<String> ideaUniques = new TreeSet<>();

    public void addIdeaPlaceholder(int chapterId, double para1, double para2, int idx, int offset, String text, IdeaListCallback callback) {
    }

    /**
     * Order matters: the percent store and highlight index must exist before they are handed to
     * the query and sync helpers.
     */
    public IdeaManager(BookItem item) {
        this.bookItem = item;
        ideaStore = new IdeaStore(bookItem);
        highLightStore = new HighLightIndex(bookItem);
        percentIdeaStore = new PercentIdeaStore(bookItem);
        paragraphIdeaStore = new OldHighLightHolder(bookItem);
        ideaQuery = new IdeaQuery(bookItem, highlightUniques);
        ideaQuery.setPercentStore(percentIdeaStore);
        ideaSyncManager = new IdeaSyncManager(bookItem, ideaUniques);
        ideaSyncManager.bindHighLightIndex(highLightStore);
        ideaNetworkSync = new IdeaNetworkSync(bookItem);
    }

    /**
     * The fetch must run before ideaNetworkSync is destroyed and nulled. It passes TYPE_ALL in the
     * chapter position and no callback. Only the network sync receives the type.
     */
    public void destroy(int type) {
        fetchIdeas(IdeaNetworkSync.TYPE_ALL, null);
        ideaNetworkSync.destroy(type);
        ideaSyncManager.destroy();
        bookItem = null;
        ideaStore = null;
        ideaSyncManager = null;
        highLightStore = null;
        paragraphIdeaStore = null;
        percentIdeaStore = null;
        highlightUniques = null;
        ideaUniques = null;
        ideaNetworkSync = null;
    }

    /**
     * Only the highlight and percent stores are cleared, not the unique sets, so keys pile up
     * across calls. Repeated keys are absorbed by the TreeSet.
     */
    public void loadIdeas(ArrayList<LocalIdeaBean> ideas) {
        highLightStore.clear();
        percentIdeaStore.clear();
        for (int i = 0; i < ideas.size(); i++) {
            LocalIdeaBean bean = ideas.get(i);
            if (bean instanceof BookHighLight) {
                highlightUniques.add(bean.getUnique());
            } else {
                ideaUniques.add(bean.unique);
            }
            if (!bean.isPrivate() && !TextUtils.isEmpty(bean.remark)) {
                // A public bean with a remark is marked pending as an added idea.
                uploadIdea(bean, true);
            }
        }
    }

    public void refreshAll() {
        highLightStore.load();
        percentIdeaStore.load();
        paragraphIdeaStore.loadHighLights();
    }

    /**
     * Pending uploads are flushed only when wait is false; with true this does nothing.
     */
    public void flushPending(boolean wait) {
        if (!wait) {
            ideaSyncManager.flushPending();
        }
    }

    /**
     * The id request and the fetch both receive the same callback.
     */
    public void refreshIdeas(int chapterId, IdIdeaCallback callback) {
        ideaSyncManager.requestIds(chapterId, callback);
        fetchIdeas(chapterId, callback);
    }

    public interface IdIdeaCallback {
        void onIdsLoaded(boolean soskip, ArrayList<Integer> sentenceBlocks);
    }

    public void fetchIdeas(int chapterId, IdIdeaCallback callback) {
        ideaNetworkSync.fetchIdeas(ideaSyncManager.getStore(), chapterId, false, callback, true);
    }

    public void addPercentIdea(PercentIdeaBean bean) {
        percentIdeaStore.add(bean);
    }

    /**
     * Percent ideas are never marked. The pending mark is keyed by chapter and group id, so beans
     * in one group share a mark. isAdd tells an addition from a deletion.
     */
    public void uploadIdea(LocalIdeaBean bean, boolean isAdd) {
        if (bean == null) {
            return;
        }
        if (!bean.isPercent()) {
            ideaSyncManager.getStore().markUploadPending(bean.getChapterId(), bean.getGroupId(), isAdd);
        }
    }

    public void saveHighLight(BookHighLight highLight, IdeaStore.Callback callback) {
        ideaStore.save(highLight, callback);
    }

    public void saveIdea(LocalIdeaBean bean, boolean isPrivate, IdeaStore.Callback callback) {
        if (bean == null) return;

        // Both the caller's flag and the bean's own flag must be public, and the remark non-empty.
        // The mark is set before the local save, whatever its outcome.
        if (!isPrivate && !bean.isPrivate() && !TextUtils.isEmpty(bean.remark)) {
            uploadIdea(bean, true);
        }

        // A highlight is always written to the highlight index. It goes on to the idea store only
        // with a paragraph idea whose chapterId is non-zero. For example, a highlight with no idea
        // gets indexed, and the callback is never passed on.
        if (bean instanceof BookHighLight) {
            BookHighLight highLight = (BookHighLight) bean;
            updateHighLight(highLight);
            // A highlight is only stored as an idea when it carries a paragraph idea with a chapter
            ParagraphIdeaBean idea = highLight.mIdea;
            if (idea == null || idea.chapterId == 0) {
                return;
            }
        }

        ideaStore.save(bean, callback);
    }

    public void deleteIdea(LocalIdeaBean bean, boolean isPrivate, IdeaStore.Callback callback) {
        if (bean == null) {
            return;
        }
        LOG.I(TAG, "uploadDel " + bean.getRemark());
        // Unlike saveIdea, only the caller's flag is checked here, not bean.isPrivate().
        if (!isPrivate && !TextUtils.isEmpty(bean.remark)) {
            uploadIdea(bean, false);
        }
        ideaStore.delete(bean, callback);
    }

    public void addHighLightIdea(int chapterId, double para1, BookHighLight highLight, int pos, int len, String text, IdeaListCallback callback) {
        ideaSyncManager.addHighLight(chapterId, para1, highLight, pos, len, text, callback);
    }

    /**
     * An empty unique is built from the book identifier plus start and end positions. The
     * highlight is added to the index, then its key is dropped from highlightUniques.
     */
    public void updateHighLight(BookHighLight bookHighLight) {
        if (bookHighLight == null) {
            return;
        }
        if (TextUtils.isEmpty(bookHighLight.unique)) {
            bookHighLight.unique = CloudBookHelper.buildUniqueTag(CloudBookHelper.getBookIdentifier(bookItem), bookHighLight.positionS, bookHighLight.positionE);
        }
        highLightStore.add(bookHighLight);
        highlightUniques.remove(bookHighLight.unique);
    }

    /**
     * Mirrors updateHighLight: it removes from the index and puts the key back in the set. There
     * is no null check.
     */
    public void deleteHighLight(BookHighLight highLight) {
        highLightStore.delete(highLight);
        highlightUniques.add(highLight.unique);
    }

    public void refreshHighLight(BookHighLight bookHighLight) {
        updateHighLight(bookHighLight);
    }

    /**
     * Returns null once destroy has cleared the index.
     */
    public BookHighLight findHighLight(long id) {
        if (highLightStore == null) {
            return null;
        }
        return highLightStore.findById(id);
    }

    public ArrayList<IdeaBeanBase> findIdeasAt(int chapterId, double percent, BookHighLight current) {
        return ideaSyncManager.findIdeasAt(chapterId, percent, current);
    }

    public void setSyncing(boolean enable) {
        ideaSyncManager.setSyncing(enable);
        ideaNetworkSync.setSyncing(enable);
    }

    public void updatePercentIdea(PercentIdeaBean bean, int position) {
        percentIdeaStore.update(bean, position);
    }

    public void deletePercentIdea(PercentIdeaBean bean) {
        percentIdeaStore.delete(bean);
    }

    public interface IdeaListCallback {
        void onIdeasLoaded(boolean soskip, ArrayList<IdeaBeanBase> ideas, int ideaId, int ideaEnd, boolean isRefresh);
    }

    public int getRangeIdeaCount(int chapterId, double para1, double para2) {
        return 0;
    }

    /**
     * Returns 0 after destroy instead of dereferencing the cleared sync manager.
     */
    public int countIdeasAt(int chapterId, double percent, BookHighLight current) {
        return ideaSyncManager == null ? 0 : ideaSyncManager.countIdeasAt(chapterId, percent, current);
    }

    /**
     * Null when the index has no paragraph item for this chapter and position.
     */
    public String getIdeaText(int chapterId, double percent) {
        IdeaItem2 item = highLightStore.getParagraph(chapterId, percent);
        return item == null ? null : item.getText();
    }

    /**
     * False when not logged in. The int percent is widened to double for lookup. The result is
     * true only when an item exists with size above zero; for example, size 0 gives false.
     */
    public boolean hasIdea(int chapterId, int percent) {
        if (!PluginRely.isLoginSuccess()) {
            return false;
        }
        IdeaItem2 item = highLightStore == null ? null : highLightStore.getParagraph(chapterId, (double) percent);
        return !(item == null || item.getSize() <= 0);
    }

    public ArrayList<IdeaBeanBase> findIdeasInRange(int chapterId, double start, double end) {
        return ideaQuery.queryRange(chapterId, end, start);
    }

    /**
     * Uses getCount, whereas hasIdea tests getSize.
     */
    public int getIdeaCount(int chapterId, double percent) {
        IdeaItem2 item = highLightStore.getParagraph(chapterId, percent);
        return item == null ? 0 : item.getCount();
    }

    /**
     * Returns null once destroy has cleared the paragraph store.
     */
    public BookHighLight findParagraphHighLight(long id) {
        if (paragraphIdeaStore == null) {
            return null;
        }
        return paragraphIdeaStore.takeById(id);
    }
}
