/*
 * Loads the ideas for one book from the server, caches them, and merges them with locally stored
 * ones for display. loadIdeas cancels any pending request and builds a URL that names only
 * chapters not yet marked loaded in ideaCache. It then runs an IdeaHttpTask whose background step
 * rewrites the database rows and whose success step copies the page into ideaCache. getIdeas and
 * getMergedIdeas combine subclass lookups of local and server ideas, copy server fields onto
 * matching local entries, and order each group newest first. Subclasses supply the URLs, the value
 * format, the local and server lookups, the counting and the per-page visibility test.
 */
package com.torbedor.iReader.idea;

import android.text.TextUtils;

import com.dj.guaman.data.IdeaDBManager;
import com.dj.guaman.data.PluginBoxClient;
import com.dj.guaman.cloudbook.CloudBookUtils;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.idea.bean.BaseIdeaBean;
import com.torbedor.iReader.idea.bean.IdeaPage;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.ServerIdea;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.net.AbsHttpChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 云书签加载器
 * <p>
 * 主要功能：
 * <p>
 * 1,提供本地书签和服务端书签合并接口
 * 2，提供本地接口筛选方法，方便子类筛选本地书签
 * 3，提供服务端接口筛选方法，方便子类筛选服务端书签
 */

public abstract class IdeaLoader<T> {

    /**
     * Batch mode encodes chapter index n as 5 * n + 3 (see toChapterId), and these two constants
     * are that 5 and that 3; buildBatchUrl also uses the 3 to size its request window.
     */
    private static final int chapterGroupSize = 5;// 章节分组数量

    private static final int chapterGroupOffset = 3;// 真正章节数量计算时，偏移数量

    /**
     * Ids named in the most recent list URL, added while that URL is built and cleared when the
     * request succeeds or fails; in batch mode these are encoded ids, in single mode plain chapter
     * ids.
     */
    protected ArrayList<Integer> fetchedChapterIds;// 存放已经被抓取的章节集合

    /**
     * At most one list request is tracked; loadIdeas and cancelRequest cancel it, and the
     * request's own success and failure callbacks set this back to null.
     */
    private IdeaHttpTask currentRequest;// 当前请求

    protected BookItem book;// 书籍对象

    protected IdeaPage ideaCache;

    public int prefetchBefore = 1;// 向前抓取章节

    public int prefetchAfter = 1;// 向后抓取章节

    public final int baseOffset = 3;

    protected boolean isOnlineMode;// 是否为在线模式

    /**
     * Set through setBatchMode, which also sets the two prefetch counts; buildUrl reads it to
     * choose how chapter ids are encoded.
     */
    public boolean isBatchMode = false;// 批量抓取章节模式标识

    /**
     * The book key is derived once here, and filterIdeas skips all filtering when it is empty;
     * excludedUniques keeps the caller's set, so later additions to that set are seen by
     * filterIdeas.
     */
    public IdeaLoader(BookItem book, TreeSet<String> excludedUniques) {
        this.book = book;
        ideaCache = new IdeaPage();
        fetchedChapterIds = new ArrayList<>();
        bookKey = CloudBookUtils.getBookIdOrMd5(book);
        this.excludedUniques = excludedUniques;
    }

    /**
     * 设置抓取章节数的模式标识
     *
     * @param isBatchMode true: 成批抓取,向前3章向后5章  false: 向前1章向后1章
     */
    public void setBatchMode(boolean isBatchMode) {
        // Only affects URLs built afterwards; a request already in flight is not cancelled.
        this.isBatchMode = isBatchMode;
        if (isBatchMode) {
            prefetchBefore = 3;
            prefetchAfter = 5;
        } else {
            prefetchBefore = 1;
            prefetchAfter = 1;
        }
    }

    /**
     * 改变章节id参数
     *
     * @param chapterId 章节id(chapterId参数,实际代表的是章节的下标)
     * @return 目标章节id (将章节下标依次转换成 3,8,13,18 ...)
     */
    private int toChapterId(int chapterId) {
        // Example: index 1 gives 8 and index 2 gives 13; buildBatchUrl inverts this with (id - 3)
        // / 5.
        return chapterGroupSize * chapterId + chapterGroupOffset;
    }

    /**
     * 抓取服务器书签数据
     *
     * @param chapterId 指定章节id
     * @param callback  加载到书签后回调  如果未获得，将不会执行
     */
    public void loadIdeas(int chapterId, final IdeaManager.IdeaIdsCallback callback) {

        // No request is made for a missing book or one whose id is 0.
        if (book == null || book.mBookID == 0) {
            return;
        }

        // Cancelling before the remaining guards means a call that then gives up still drops the
        // earlier request.
        cancelRequest();

        // A request needs the idea switch on in SPHelper and a network type other than -1.
        if (!(SPHelper.getInstance().isIdeaSwitchOn() && getNetworkType() != -1)) {
            return;
        }

        if (chapterId <= 0) {// 无效章节不请求
            return;
        }

        // A new task is made for each call, and it captures the isOnlineMode value current at that
        // moment.
        currentRequest = new IdeaHttpTask(book, isOnlineMode);
        currentRequest.setCallback(new IdeaTaskCallback<IdeaPage>() {
            @Override
            public IdeaResult<IdeaPage> doInBackground(IdeaResult<IdeaPage> output) {
                // Clears the plugin dirty flag and has IdeaDBManager delete stored rows for this
                // book and mode, passing the fetched ideas or null when there is no data. It then
                // inserts the new page and returns the output it received.
                PluginBoxClient.getInstance().setDirty(false);
                IdeaDBManager.getInstance().delete(book.mBookID, isOnlineMode, output.data == null ? null : output.data.getIdeas());
                if (output.data != null) {
                    IdeaDBManager.getInstance().insert(output.data.toInfo());
                }
                return output;
            }

            @Override
            public void onSuccess(IdeaResult<IdeaPage> response) {
                try {
                    // A failed copy is only logged, so the id list is still cleared and the
                    // callback still runs.
                    ideaCache.copyFrom(response.data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                fetchedChapterIds.clear();
                if (callback != null) {
                    // The callback reports true even when the response carries no data; in that
                    // case the id list it receives is null.
                    callback.onIdsLoaded(true, response.data == null ? null : response.data.getIdeas());
                }
                currentRequest = null;
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                // On failure the ids are cleared but ideaCache is left untouched, and the callback
                // is not called.
                fetchedChapterIds.clear();
                currentRequest = null;
            }

            @Override
            public void onHttpEvent(AbsHttpChannel channel, int what, Object msg) {

            }
        });

        currentRequest.getUrlString(buildUrl(chapterId));
    }

    //构造抓取评论 url
    private String buildUrl(int chapterId) {
        // Batch mode works on encoded ids passed in by the reading engine; single mode uses the
        // chapter id unchanged.
        if (isBatchMode) {
            return buildBatchUrl(chapterId);
        } else {
            return buildSimpleUrl(chapterId);
        }
    }

    //构造书签列表请求url  批量成批抓取URL规则
    private String buildBatchUrl(int chapterId) {
        LOG.E("dev_idea", "引擎传入的章节id " + chapterId);
        // Clamping to 8 makes the smallest computed index 1.
        if (chapterId <= 8) {//小于等于8的章节id统一按8计算
            chapterId = 8;
        }

        // Integer division drops the remainder, so id 23 and id 24 both give index 4.
        int currentChapterNum = (chapterId - chapterGroupOffset) / chapterGroupSize;
        LOG.E("dev_idea", "修正后获取到的真正章节数 " + currentChapterNum);

        // Worked example in batch mode (before 3, after 5) with id 23: the index is 4 and start is
        // max(1, 1) = 1; if id 8 is already loaded, start becomes 2.
        int start = Math.max(1, currentChapterNum - prefetchBefore);//从1开始
        LOG.E("dev_idea", "兼容sFetcherPre修正后获取到的真正章节数 " + start);

        if (ideaCache.isLoadedNumFromServer(toChapterId(start))) {
            LOG.E("dev_idea", "isLoadedNumFromServer " + start);
            start++;
        }

        //跳过已经抓取过的章节
        int limit = prefetchAfter + start;
        // The limit is taken after that first skip, so with start 2 and after 5 the loop can
        // advance start up to 8, and it moves only past loaded indexes.
        while (start <= limit && ideaCache.isLoadedNumFromServer(toChapterId(start))) {
            LOG.E("dev_idea", "isLoadedNumFromServer " + start);
            start++;
        }

        if (start > chapterId + prefetchAfter) {//如果起始章超出抓取范围，就不用请求了。
            return null;
        }

        // The window covers at most four indexes, start through start + 3.
        int end = start + chapterGroupOffset;//最多抓取到start后3章

        // Because the scan runs downward and each loaded index overwrites end, end finishes one
        // below the lowest loaded index in the window. For window 2..5 with index 4 loaded, end is
        // 3 and the ids sent are 13,18.
        for (int i = end; i >= start; i--) { //从end开始向前搜寻，直至start,修正end
            if (ideaCache.isLoadedNumFromServer(toChapterId(i))) {//end向前移动，防止将已被抓取过的章节重复抓取
                LOG.E("dev_idea", "isLoadedNumFromServer " + end);
                end = i - 1;
            }
        }

        if (start > end) {
            return null;//start > end 则直接取消本次请求
        }

        StringBuilder chapterIds = new StringBuilder();
        LOG.E("dev_idea", "最终拼接 start " + start + "-- end " + end);
        for (int i = start; i <= end; i++) {//遍历起点  start 到结束点 end
            int chapterId1 = toChapterId(i);//查询章节下标，得到最终的请求真正ID
            // Each id is recorded as the URL is built, so fetchedChapterIds mirrors this URL until
            // the request ends.
            fetchedChapterIds.add(chapterId1);
            chapterIds.append(chapterId1);
            if (i != end) {//字符串构造上:除了最后一个id后面没有逗号以外，其它id都把逗号拼接上
                chapterIds.append(",");
            }
        }
        return buildRequestUrl(chapterIds.toString());
    }

    //构造请求url
    private String buildRequestUrl(String chapterIds) {
        LOG.E("dev_idea", "********CHAPTERIDS********** is " + chapterIds);
        String baseUrl = URL.appendURLParam(getIdeaUrl());
        // The map holds book id, chapter ids and user name for PluginRely.addSignParam; timestamp
        // and sign are then read back from the same map, and a missing entry would be appended as
        // the text null.
        HashMap<String, String> nameValues = new HashMap<>();
        nameValues.put(IdeaKeys.bookIdKey, book.mBookID + "");
        nameValues.put(IdeaKeys.chapterIdsKey, chapterIds);//请求章节id
        nameValues.put(IdeaKeys.userKey, Account.getInstance().getUserName());
        PluginRely.addSignParam(nameValues);
        baseUrl += "&" + IdeaKeys.bookIdKey + "=" + book.mBookID;
        baseUrl += "&" + IdeaKeys.chapterIdsKey + "=" + chapterIds;
        baseUrl += "&" + IdeaKeys.userKey + "=" + Account.getInstance().getUserName();
        baseUrl += "&" + IdeaKeys.timestampKey + "=" + nameValues.get(IdeaKeys.timestampKey);
        baseUrl += "&" + IdeaKeys.signKey + "=" + nameValues.get(IdeaKeys.signKey);
        // fetchData is 1 only when the network type is 3, and 0 otherwise.
        baseUrl += "&" + IdeaKeys.fetchDataKey + "=" + (getNetworkType() == 3 ? 1 : 0);
        return baseUrl;
    }

    //构造书签 请求url 单章抓取
    private String buildSimpleUrl(int chapterId) {

        // Single mode works on plain chapter ids. Example with before 1, after 1 and chapter 10:
        // start is 9, but if 10 is already loaded start jumps to 11 and 9 is not requested even if
        // it is not loaded.
        int start = Math.max(1, chapterId - prefetchBefore);//从1开始

        if (ideaCache.isLoadedNumFromServer(chapterId)) {
            start = chapterId + 1;
        }

        //跳过已经抓取过的章节
        int limit = prefetchAfter + start;
        while (start <= limit && ideaCache.isLoadedNumFromServer(start)) {
            start++;
        }

        if (start > chapterId + prefetchAfter) {//如果起始章超出抓取范围，就不用请求了。
            return null;
        }

        // With nothing loaded, a window starting at 9 runs 9..12 and is sent as "9,10,11,12", so
        // it can reach past chapterId + prefetchAfter.
        int end = start + chapterGroupOffset;//最多抓取到start后3章

        // As in batch mode, end finishes one below the lowest loaded id in the window.
        for (int i = end; i >= start; i--) { //从end开始向前搜寻，直至start,修正end
            if (ideaCache.isLoadedNumFromServer(i)) {//end向前移动，防止将已被抓取过的章节重复抓取
                end = i - 1;
            }
        }

        if (start > end) {
            return null;//start > end 则直接取消本次请求
        }

        StringBuilder chapterIds = new StringBuilder();
        for (int i = start; i <= end; i++) {//遍历起点  start 到结束点 end
            int chapterId1 = i;
            fetchedChapterIds.add(chapterId1);
            chapterIds.append(chapterId1);
            if (i != end) {//字符串构造上:除了最后一个id后面没有逗号以外，其它id都把逗号拼接上
                chapterIds.append(",");
            }
        }
        return buildRequestUrl(chapterIds.toString());
    }


    /**
     * 发表想法/点评
     */
    public abstract void postIdea(int chapterId, Double offset, T value, int startOffset, int step, String remark, IdeaManager.IdeaCallback callback);

    /**
     * 取消异步请求
     */
    public void cancelRequest() {
        // Does nothing when no request is pending, so loadIdeas and onDestroy can call it at any
        // time.
        if (currentRequest != null) {
            currentRequest.cancel();
            currentRequest = null;
        }
    }

    private String bookKey;

    //需要滤除的已删除书签
    protected TreeSet<String> excludedUniques;
    /**
     * 接口抓取过来的服务端书签 ，对自己账户下的书签进行筛选工作：
     * <p>
     * 1，已被删除的书签（在 excludedUniques 中）移除
     * <p>
     * 2，不属于指定页面的书签（由子类 isVisible 判断）移除
     * <p>
     * 别人的书签保留
     *
     * @param chapterId 改评论的所属章节
     * @param offset    偏移位置（如：被抓回来的想法，不属于当前offset位置的，需要移除）
     * @param results   结果集
     * @return 过滤好的结果集
     */

    protected ArrayList<ServerIdea> filterIdeas(int chapterId, Double offset, ArrayList<ServerIdea> results) {
        // The list is filtered in place and the same list is returned; a null list, or an empty
        // book key, is returned untouched.
        if (results == null || TextUtils.isEmpty(bookKey)) {
            return results;
        }

        // Only entries whose userName equals this name, ignoring case, can be removed; entries
        // from other users, and entries with empty content or no user name, always stay.
        final String userName = Account.getInstance().getUserName();

        for (int i = 0; i < results.size(); i++) {
            ServerIdea serverIdea = results.get(i);

            String name = serverIdea.userName;
            String remark = serverIdea.content;

            if (TextUtils.isEmpty(remark)) {
                continue;
            }

            if (name == null) {
                continue;
            }

            //如果不是自己的不需要处理（用户界面不筛选）
            if (!name.equalsIgnoreCase(userName)) {
                continue;
            }

            //如果是自己的并且有删除标记的
            if (excludedUniques != null && excludedUniques.contains(serverIdea.getUnique())) {
                // Removal shifts later elements left, so i is stepped back to visit the element
                // that now sits at this index.
                results.remove(serverIdea);
                i--;
                continue;
            }

            // The idea's content is what the subclass receives as remark.
            boolean visible = isVisible(chapterId, offset, remark);

            //如果不属于特定页面，移除
            if (!visible) {
                results.remove(serverIdea);
                i--;
                continue;
            }
        }
        return results;
    }

    /**
     * 判断是否属于指定页面
     *
     * @param chapterId 章节
     * @param offset    偏移量
     * @param remark    想法
     * @return true 则保持, false则移除
     */
    protected abstract boolean isVisible(int chapterId, Double offset, String remark);

    /**
     * 获取缓存页面
     *
     * @return IdeaPage
     */
    public IdeaPage getIdeaCache() {
        return ideaCache;
    }

    /**
     * 构建请求参数 value
     *
     * @param chapterId   章节
     * @param offset      位置
     * @param value       内容
     * @param startOffset 起始位置
     * @param step        数量
     */
    protected abstract String buildIdeaValue(int chapterId, Double offset, T value, int startOffset, int step);

    /**
     * 创建post方法url
     *
     * @param chapterId
     * @param offset
     * @param value
     * @param startOffset
     * @param step
     * @return value 为空时返回空字符串
     */
    protected String buildPostUrl(int chapterId, Double offset, T value, int startOffset, int step) {
        // An empty string, not null, comes back when the subclass produces no value, and then no
        // parameters are added.
        String baseUrl = URL.appendURLParam(getBaseUrl());

        String formatValue = buildIdeaValue(chapterId, offset, value, startOffset, step);
        if (TextUtils.isEmpty(formatValue)) {
            return "";
        }

        baseUrl += "&" + IdeaKeys.bookIdKey + "=" + book.mBookID;
        baseUrl += "&" + IdeaKeys.userKey + "=" + Account.getInstance().getUserName();
        baseUrl += "&" + IdeaKeys.chapterIdParamKey + "=" + chapterId;
        baseUrl += "&" + IdeaKeys.sizeKey + "=" + step;
        baseUrl += "&" + IdeaKeys.valueKey + "=" + formatValue;
        // page is taken from getPageParam when it is non-null, and from startOffset otherwise.
        baseUrl += "&" + IdeaKeys.pageKey + "=" + (getPageParam() == null ? startOffset : getPageParam());

        // Only book id, chapter id, value and user name are put in this map for signing; size and
        // page are appended to the URL but are not in the map.
        HashMap<String, String> nameValues = new HashMap<>();
        nameValues.put(IdeaKeys.bookIdKey, "" + book.mBookID);
        nameValues.put(IdeaKeys.chapterIdParamKey, "" + chapterId);
        nameValues.put(IdeaKeys.valueKey, "" + formatValue);
        nameValues.put(IdeaKeys.userKey, Account.getInstance().getUserName());

        PluginRely.addSignParam(nameValues);
        baseUrl += "&" + IdeaKeys.timestampKey + "=" + nameValues.get(IdeaKeys.timestampKey);
        baseUrl += "&" + IdeaKeys.signKey + "=" + nameValues.get(IdeaKeys.signKey);

        return baseUrl;
    }

    /**
     * 获取baseUrl
     *
     * @return String
     */
    protected abstract String getBaseUrl();

    /**
     * 获取书签列表的url
     *
     * @return String
     */
    protected abstract String getIdeaUrl();

    /**
     * 获取分页参数
     *
     * @return String
     */
    protected abstract String getPageParam();

    /**
     * Newest first. Equal times are reported as equal.
     */
    private Comparator ideaTimeComparator = new Comparator<BaseIdeaBean>() {

        @Override
        public int compare(BaseIdeaBean left, BaseIdeaBean right) {
            // Example: times 9 and 5 sort 9 first. Ties return 0, and because Collections.sort is
            // stable, tied entries keep their input order.
            return left.getIdeaTime() > right.getIdeaTime() ? -1 : (left.getIdeaTime() < right.getIdeaTime() ? 1 : 0);
        }
    };

    /**
     * 获取对应的想法
     */
    public ArrayList<BaseIdeaBean> getIdeas(int chapterId, Double offset, T value) {
        // Local ideas are always read, and server ideas only when the idea switch is on. An
        // exception from the server lookup is logged and leaves the server list null, so the
        // result falls back to local ideas only.
        ArrayList<LocalIdeaBean> localList = getLocalIdeas(chapterId, offset, value);
        boolean ideaSwitchOn = SPHelper.getInstance().isIdeaSwitchOn();
        ArrayList<ServerIdea> serverList = null;
        if (ideaSwitchOn) {
            try {
                serverList = fetchServerIdeas(chapterId, offset, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mergeIdeas(localList, serverList);
    }

    /**
     * 获取本地的想法
     *
     * @param chapterId 章节id
     * @param offset    位置
     * @param value     想法 参考子类
     * @return 返回
     */
    protected abstract ArrayList<LocalIdeaBean> getLocalIdeas(int chapterId, Double offset, T value);

    /**
     * 获取服务端的评论内容
     *
     * @param chapterId 章节id
     * @param offset    位置
     * @param value     想法 参考子类
     * @return 服务端评论
     */
    protected abstract ArrayList<ServerIdea> fetchServerIdeas(int chapterId, Double offset, T value);

    /**
     * 获取合并后的评论
     *
     * @param chapterId  章节id
     * @param offset     章节偏于量
     * @param value      评论内容
     * @param serverList 服务器抓取的评论
     * @return list
     */
    protected ArrayList<BaseIdeaBean> getMergedIdeas(int chapterId, Double offset, T value, ArrayList<ServerIdea> serverList) {
        // With the switch off the given server list is dropped and only local ideas are merged.
        return mergeIdeas(getLocalIdeas(chapterId, offset, value), SPHelper.getInstance().isIdeaSwitchOn() ? serverList : null);
    }

    /**
     * 合并本地和服务端评论
     *
     * @param localList
     * @param serverList
     * @return 合并结果，为空时返回 {@code null}
     */

    private ArrayList<BaseIdeaBean> mergeIdeas(ArrayList<LocalIdeaBean> localList, ArrayList<ServerIdea> serverList) {

        // Null is returned only here when both lists are null, or at the end when the merge is
        // empty; the local-only branch below returns a list even when it is empty.
        if (serverList == null && localList == null) {
            return null;
        }

        if (localList != null) {
            for (LocalIdeaBean localIdea : localList) {
                // remarkFormat is filled on every entry of both lists before any entry is dropped
                // or sorted.
                localIdea.remarkFormat = ZyEditorHelper.fromHtml(localIdea.remark);
            }
        }
        if (serverList != null) {
            for (ServerIdea serverIdea : serverList) {
                serverIdea.remarkFormat = ZyEditorHelper.fromHtml(serverIdea.remark);
            }
        }
        ArrayList<BaseIdeaBean> temp = new ArrayList<>();
        if (serverList == null) {
            // With no server list, the local list is sorted in place, newest first, and then
            // copied into the result.
            Collections.sort(localList, ideaTimeComparator);
            temp.addAll(localList);
            return temp;
        }

        String userName = Account.getInstance().getUserName();

        for (int i = 0; i < serverList.size(); i++) {
            BaseIdeaBean serverIdea = serverList.get(i);
            String userName2 = serverIdea.getUserId();
            // Precedence groups this as (user id non-empty and equal to the current user, ignoring
            // case) or (circle id empty); only server entries that pass this test are matched
            // against local ones.
            if (!TextUtils.isEmpty(userName2)
                    && userName2.equalsIgnoreCase(userName) || TextUtils.isEmpty(serverIdea.getCycleId())) {
                // Online mode drops a server entry only when a local entry has the same unique,
                // and copies the topic, circle, like count, author, liked, VIP and level fields
                // onto that local entry. Example: server [A mine with u1, B from another user in a
                // circle] and local [L with u1] give [L carrying A's fields, B].
                if (isOnlineMode) {
                    if (localList != null) {
                        for (int k = 0; k < localList.size(); k++) {
                            if (localList.get(k).getUnique().equalsIgnoreCase(serverIdea.getUnique())) {
                                // Removing at i and stepping i back lets the next server entry,
                                // now at the same index, be checked.
                                serverList.remove(i);
                                i--;
                                localList.get(k).topic_id = serverIdea.topic_id;
                                localList.get(k).circle_id = serverIdea.circle_id;
                                localList.get(k).likeNum = serverIdea.likeNum;
                                localList.get(k).isAuthor = serverIdea.isAuthor;
                                localList.get(k).liked = serverIdea.liked;
                                localList.get(k).is_vip = serverIdea.is_vip;
                                localList.get(k).level = serverIdea.level;
                                break;
                            }
                        }
                    }
                } else {
                    // Offline mode drops every server entry that passed the test, whether or not a
                    // local twin exists, but still copies fields onto a twin when there is one.
                    serverList.remove(i);
                    i--;
                    if (localList == null) {
                        continue;
                    }
                    // The local list is not changed in this loop, so its size can be read once.
                    int localSize = localList.size();
                    for (int j = 0; j < localSize; j++) {
                        if (localList.get(j).getUnique().equalsIgnoreCase(serverIdea.getUnique())) {
                            localList.get(j).topic_id = serverIdea.topic_id;
                            localList.get(j).circle_id = serverIdea.circle_id;
                            localList.get(j).likeNum = serverIdea.likeNum;
                            localList.get(j).isAuthor = serverIdea.isAuthor;
                            localList.get(j).liked = serverIdea.liked;
                            localList.get(j).is_vip = serverIdea.is_vip;
                            localList.get(j).level = serverIdea.level;
                            break;
                        }
                    }
                }
            }
        }

        // Local ideas come first, then the remaining server ideas, each group newest first; both
        // input lists are reordered in place.
        if (localList != null) {
            Collections.sort(localList, ideaTimeComparator);
            temp.addAll(localList);
        }
        Collections.sort(serverList, ideaTimeComparator);
        temp.addAll(serverList);
        if (temp.size() == 0) {
            return null;
        }
        return temp;
    }

    public abstract int getChapterCount(int chapterId, Double offset, T value);

    protected abstract int getLocalIdeaCount(int chapterId, Double offset, T value);

    protected abstract int countChapterIdeas(ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> source, int chapterId, Double offset, T value);

    protected abstract int getServerCount(int chapterId, Double offset, T value);

    protected int getTotalCount(int chapterId, Double offset, T value) {
        // Local and server counts come from the two count maps in ideaCache and are counted by the
        // subclass; a negative sum is clamped to 0.
        int totalCount = countChapterIdeas(ideaCache.getLocalCounts(), chapterId, offset, value)
                + countChapterIdeas(ideaCache.getServerCounts(), chapterId, offset, value);
        totalCount = Math.max(totalCount, 0);
        return totalCount;
    }

    private int getNetworkType() {
        // loadIdeas treats -1 as no network, and buildRequestUrl sets fetchData only for 3.
        return Device.getNetType();
    }

    protected abstract ArrayList<ServerIdea> mergeServerIdeas(int chapterId, Double offset, T value, ArrayList<ServerIdea> serverList);

    public void onDestroy() {
        // Ends any pending list request when the loader is discarded.
        cancelRequest();
    }

}
