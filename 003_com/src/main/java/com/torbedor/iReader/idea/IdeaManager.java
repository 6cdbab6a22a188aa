/*
 * Coordinates one book's ideas (notes, highlights, percent-position and paragraph ideas) by
 * handing each job to a store or manager built around the same BookItem. Saves and deletes go
 * through IdeaDeleter, highlight lookups through HighLightStore, counts and group pages through
 * IdeaGroupManager and its count cache, and id fetches through IdeaSyncManager. Two TreeSets of
 * unique keys are shared: highlight keys with IdeaQuery and other idea keys with IdeaGroupManager.
 * After release the book, stores, managers and key sets are set to null, so most methods fail if
 * called afterwards.
 */
package com.torbedor.iReader.idea;

import android.text.TextUtils;

import com.dj.guaman.cloudbook.CloudBookUtils;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.idea.bean.BaseIdeaBean;
import com.torbedor.iReader.idea.bean.HighLightStore;
import com.torbedor.iReader.idea.bean.IdeaGroup;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.ParagraphIdeaBean;
import com.torbedor.iReader.idea.bean.ParagraphIdeaStore;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaStore;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.LOG;

import java.util.ArrayList;
import java.util.TreeSet;

public class IdeaManager {
    private static final String TAG = "IdeaManager";

    public interface IdeaCallback {
        void onIdeasLoaded(boolean fromCache, ArrayList<BaseIdeaBean> ideas, int chapterId, int startIndex,
                           boolean hasMore);
    }

    public interface IdeaIdsCallback {
        void onIdsLoaded(boolean fromCache, ArrayList<Integer> ids);
    }

    private HighLightStore highLightStore;
    private PercentIdeaStore percentStore;
    private ParagraphIdeaStore paragraphStore;
    private IdeaDeleter store;
    private IdeaGroupManager groupManager;
    private IdeaSyncManager syncManager;
    private IdeaQuery query;

    private BookItem bookItem;

    /**
     * Unique keys of highlights, handed to IdeaQuery in the constructor; storeHighLight removes a
     * key and deleteHighLight adds one back.
     */
    private TreeSet<String> highLightUniques = new TreeSet<>();
    /**
     * Unique keys of non-highlight ideas, filled by loadLocalIdeas and handed to IdeaGroupManager
     * in the constructor.
     */
    private TreeSet<String> ideaUniques = new TreeSet<>();

    /**
     * Every store and manager is built for the same book; the percent store is wired into the
     * query and the highlight store into the group manager, so those stores must exist before the
     * setters run.
     */
    public IdeaManager(BookItem bookItem) {
        this.bookItem = bookItem;
        store = new IdeaDeleter(bookItem);
        highLightStore = new HighLightStore(bookItem);
        percentStore = new PercentIdeaStore(bookItem);
        paragraphStore = new ParagraphIdeaStore(bookItem);
        query = new IdeaQuery(bookItem, highLightUniques);
        query.setPercentStore(percentStore);

        groupManager = new IdeaGroupManager(bookItem, ideaUniques);
        groupManager.setHighLightStore(highLightStore);
        syncManager = new IdeaSyncManager(bookItem);
    }

    /**
     * With sync false, a public idea with a non-empty remark first updates the count cache through
     * uploadIdea. A highlight is always put into the highlight store, but reaches IdeaDeleter.save
     * only when its paragraph idea has a nonzero chapterId, so a highlight with mIdea null or
     * chapterId 0 never invokes callback. A null idea does nothing.
     */
    public void saveIdea(LocalIdeaBean idea, boolean sync, IdeaDeleter.IdeaStoreCallback callback) {
        if (idea == null) {
            return;
        }

        if (!sync && !idea.isPrivate() && !TextUtils.isEmpty(idea.remark)) {
            uploadIdea(idea, true);
        }

        if (idea instanceof BookHighLight) {
            BookHighLight hl = (BookHighLight) idea;
            storeHighLight(hl);
            // a highlight is only saved further when it carries a paragraph idea of a chapter
            ParagraphIdeaBean pIdea = hl.mIdea;
            if (pIdea != null && pIdea.chapterId != 0) {
            } else {
                return;
            }
        }
        store.save(idea, callback);
    }

    /**
     * Unlike saveIdea there is no isPrivate check: any idea with a remark and sync false calls
     * uploadIdea with isAdd false before IdeaDeleter removes it.
     */
    public void deleteIdea(LocalIdeaBean idea, boolean sync, IdeaDeleter.IdeaStoreCallback callback) {
        if (idea == null) {
            return;
        }

        LOG.I(TAG, "uploadDel " + idea.getRemark());

        if (!sync && !TextUtils.isEmpty(idea.remark)) {
            uploadIdea(idea, false);
        }

        store.delete(idea, callback);
    }

    public void updatePercentIdea(PercentIdeaBean pIdea, int flag) {
        percentStore.update(pIdea, flag);
    }

    /**
     * Goes straight to IdeaDeleter, skipping the highlight store and count updates that saveIdea
     * performs.
     */
    public void saveHighLight(BookHighLight highLight, IdeaDeleter.IdeaStoreCallback callback) {
        store.save(highLight, callback);
    }

    public void fetchIdeaIds(final int chapterId, final IdeaIdsCallback callback) {
        // The group manager's count cache is passed along with the chapter, so both managers must
        // still exist.
        syncManager.requestIdeaIds(groupManager.getCountCache(), chapterId, false, callback, true);
    }

    public void syncIdeasNoOp(final int chapterId, final double min, final double max, int group, final int limit, final String content, final IdeaCallback callback) {
    }

    /**
     * Loads the highlight and percent stores first, then sorts each idea's unique key into the
     * highlight or idea set and counts every public idea with a remark as added. An empty list
     * only loads the stores; a null list throws.
     */
    public void loadLocalIdeas(ArrayList<LocalIdeaBean> idea) {
        highLightStore.loadHighLights();
        percentStore.loadPercentIdeas();
        for (int i = 0; i < idea.size(); i++) {
            LocalIdeaBean localIdeaBean = idea.get(i);
            if (localIdeaBean instanceof BookHighLight) {
                this.highLightUniques.add(localIdeaBean.getUnique());
            } else {
                this.ideaUniques.add(localIdeaBean.unique);
            }

            if (!localIdeaBean.isPrivate() && !TextUtils.isEmpty(localIdeaBean.remark)) {
                uploadIdea(localIdeaBean, true);
            }
        }
    }

    public void reloadIdeas(boolean sync) {
        groupManager.reloadGroups(sync);
        syncManager.reloadSync(sync);
    }

    /**
     * The same callback goes to both the group refresh and the id fetch.
     */
    public void refreshIdeaIds(int chapterId, IdeaIdsCallback callback) {
        groupManager.refreshGroups(chapterId, callback);
        fetchIdeaIds(chapterId, callback);
    }

    /**
     * False without a successful login, when no group exists at (chapterId, start), or when that
     * group's getSize is 0.
     */
    public boolean hasIdeas(int chapterId, int start) {
        if (!PluginRely.isLoginSuccess()) {
            return false;
        }
        IdeaGroup group = highLightStore == null ? null : highLightStore.getGroup(chapterId, start);
        return group != null && group.getSize() > 0;
    }

    public int getIdeaCount(int chapterId, double startIndex, BookHighLight idea) {
        // Returns 0 once release has nulled the group manager.
        return groupManager == null ? 0 : groupManager.getGroupIdeaCount(chapterId, startIndex, idea);
    }

    public int getIdeaCountAt(int chapterId, double startIndex) {
        // No group at that position gives 0; otherwise the group's getCount.
        IdeaGroup group = highLightStore.getGroup(chapterId, startIndex);
        return group == null ? 0 : group.getCount();
    }

    /**
     * Only adjusts the count cache for the idea's chapter and group, passing isAdd through;
     * percent ideas are skipped and null is ignored.
     */
    public void uploadIdea(LocalIdeaBean localIdeaBean, boolean isAdd) {
        if (localIdeaBean == null) {
            return;
        }
        if (!localIdeaBean.isPercent()) {
            groupManager.getCountCache().updateCount(localIdeaBean.getChapterId(), localIdeaBean.getGroupId(), isAdd);
        }
    }

    /**
     * A highlight without a unique key gets one from CloudBookUtils.buildTimedKey over the book id
     * or MD5 and its start and end positions; it is set before the put so the store and the key
     * set see the same key.
     */
    public void storeHighLight(BookHighLight idea) {
        if (idea == null) {
            return;
        }
        if (TextUtils.isEmpty(idea.unique)) {
            idea.unique = CloudBookUtils.buildTimedKey(CloudBookUtils.getBookIdOrMd5(bookItem), idea.positionS, idea.positionE);
        }
        highLightStore.put(idea);
        this.highLightUniques.remove(idea.unique);
    }

    public void deleteHighLight(BookHighLight idea) {
        // The unique is added back to highLightUniques after the store delete.
        highLightStore.delete(idea);
        this.highLightUniques.add(idea.unique);
    }

    /**
     * Clears the three stores but leaves the key sets and the group manager untouched.
     */
    public void clearAll() {
        highLightStore.clearHighLights();
        percentStore.clearPercentIdeas();
        paragraphStore.clearParagraphIdeas();
    }

    public void deletePercentIdea(PercentIdeaBean pIdea) {
        percentStore.delete(pIdea);
    }

    public String getIdeaText(int chapterId, double index) {
        IdeaGroup group = highLightStore.getGroup(chapterId, index);
        return group == null ? null : group.getText();
    }

    /**
     * Groups are kept when isLandscape is true and cleared otherwise.
     */
    public void resetGroups(boolean isLandscape) {
        if (!isLandscape) {
            groupManager.clearGroups();
        }
    }

    public BookHighLight getHighLightById(final long id) {
        return highLightStore == null ? null : highLightStore.getHighLight(id);
    }

    public BookHighLight getParagraphIdeaById(final long id) {
        return paragraphStore == null ? null : paragraphStore.getParagraphIdea(id);
    }

    public void addHighLight(BookHighLight idea) {
        storeHighLight(idea);
    }

    public void addPercentIdea(PercentIdeaBean pIdea) {
        percentStore.insert(pIdea);
    }

    /**
     * The final id fetch uses RELEASE_CHAPTER_ID with no callback and must run before the fields
     * are nulled, because it reads both managers; the sync manager is notified next, and groups
     * are released before their manager is dropped.
     */
    public void release(int event) {
        fetchIdeaIds(IdeaSyncManager.RELEASE_CHAPTER_ID, null);
        syncManager.onRelease(event);

        groupManager.releaseGroups();
        bookItem = null;
        store = null;
        groupManager = null;
        highLightStore = null;
        paragraphStore = null;
        percentStore = null;
        highLightUniques = null;
        ideaUniques = null;
        syncManager = null;
    }

    public ArrayList<BaseIdeaBean> queryIdeas(int chapterId, double min, double max) {
        // Delegates to IdeaQuery, which uses the percent store set in the constructor.
        return query.getIdeas(chapterId, max, min);
    }

    /**
     * itemNum, pageNum and filter pass through unchanged; results arrive through callback.
     */
    public void updateIdeaGroup(int chapterId, double index, BookHighLight highLight,
                                int itemNum, int pageNum, String filter, final IdeaCallback callback) {
        groupManager.requestGroupIdeas(chapterId, index, highLight, itemNum, pageNum, filter, callback);
    }

    public int countIdeas(int chapterId, double min, double max) {
        return 0;
    }

    /**
     * Returns the group manager's list directly instead of through a callback.
     */
    public ArrayList<BaseIdeaBean> getHighLightIdeas(int chapterId, double index, BookHighLight highLight) {
        return groupManager.getGroupIdeas(chapterId, index, highLight);
    }

}
