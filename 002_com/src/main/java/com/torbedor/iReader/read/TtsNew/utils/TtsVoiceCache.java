/*
 * Persists, for each book, the list of TTS voices returned for scheme C, using PluginRely string
 * preferences as storage. An index under CACHE_KEY holds entries of the form bookId#voice1#voice2
 * joined by commas, and each voice's JSON is stored under its voice name plus SUFFIX_KEY. save
 * validates the response, rewrites the book's index entry, writes every voice bean and then trims
 * the index to MAX_COUNT books; load reads the entry back and rebuilds a ResponseBean. Both catch
 * any exception and log it only in debuggable builds, so on failure load returns null and save
 * does nothing.
 */
package com.torbedor.iReader.read.TtsNew.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.bean.ResponseBean;
import com.torbedor.iReader.read.TtsNew.bean.ResponseVoiceBean;
import com.torbedor.iReader.tools.LOG;

import java.util.ArrayList;

public class TtsVoiceCache {
    public static String KEY_SEPARATOR = "#";//书籍ID与baseVoiceName的连接符
    public static String SUFFIX_KEY = "tts_suffix";//key后缀 用以避免key冲突
    public static String CACHE_KEY = "tts_voice_and_book_cache_key";
    public static String SEPARATOR = ",";//缓存的分隔符,
    public static int MAX_COUNT = 20;//缓存的最大book数量
    private static String SCHEME = "C";//只缓存音色方案为C的音色信息

    /**
     * 从本地缓存中获取书籍对应的音色信息
     */
    public static ResponseBean load(String bookId) {
        ResponseBean responseBean = null;
        try {
            String string = PluginRely.getSPString(CACHE_KEY, "");
            if (TextUtils.isEmpty(string)) {
                return null;
            }
            ArrayList<ResponseVoiceBean> voices = new ArrayList<>();
            //找出所有的这个书籍的baseName
            String[] splits = string.split(SEPARATOR);
            String split = null;
            for (String s : splits) {
                // Matching on bookId plus '#' keeps book 12 from matching an entry for book 123.
                if (s.startsWith(bookId + KEY_SEPARATOR)) {
                    split = s;
                    break;
                }
            }
            if (TextUtils.isEmpty(split)) {
                return null;
            }
            // Everything after the book prefix is the '#'-joined voice list: for index 42#a#b,7#c
            // and bookId 7 this gives c, and that voice's JSON is then read from key ctts_suffix.
            String values = split.split(bookId + KEY_SEPARATOR)[1];
            String[] names = values.split(KEY_SEPARATOR);//取出所有key
            for (String name : names) {
                //根据key再去存储SP中找对应的bean
                String voiceName = PluginRely.getSPString(name + SUFFIX_KEY, "");
                // A missing voice entry stops the loop, but the voices already read are kept, so a
                // partial list can still be returned.
                if (TextUtils.isEmpty(voiceName)) {
                    //进入这里代表出现异常 可能原因为数据未缓存.同时也代表了当前缓存的一致性出现问题
                    //此处一缓存出错直接不再处理
                    break;
                }
                ResponseVoiceBean voiceBean = JSON.parseObject(voiceName, ResponseVoiceBean.class);
                voices.add(voiceBean);
            }
            if (voices.size() > 0) {
                responseBean = new ResponseBean();
                // Only scheme C responses are ever saved, so the rebuilt bean is marked as
                // supported with that scheme.
                responseBean.setScheme("C");
                responseBean.setSupport(true);
                responseBean.setVoices(voices);
            }
        } catch (Exception e) {
            if (PluginRely.isDebuggable()) {
                LOG.E("TTSVoiceCacheUtils", "取缓存出错：" + e.getMessage());
            }
        }
        return responseBean;
    }

    /**
     * 保存 bookID和baseName之间的关系
     * 保存 baseName和bean的关系
     * 1.查询是否有对应book的数据
     * 2.如果有,将其插入key的拼接中
     * 3.如果没有,将其添加至拼接key末尾
     * 4.保存每个baseName的bean
     * 5.插入key时产看是否溢出,溢出时去除第一个数据 为了简单起见,直接使用分割去比较ID
     * 6.持久化key 以及 每个key所对应的bean数据
     */
    public static void save(String bookId, ResponseBean data) {
        try {
            if (data == null) {
                if (PluginRely.isDebuggable()) {
                    LOG.E("TTSVoiceCacheUtils", "缓存传入数据为空");
                }
                return;
            }
            // A response that is unsupported, of another scheme, or without voices removes the
            // book from the index instead of being cached, so a later load for that book returns
            // null.
            if (!data.isSupport() || !data.getScheme().equals(SCHEME) || data.getVoices() == null || data.getVoices().size() <= 0) {
                LOG.E("TTSVoiceCacheUtils", "需要对应书籍信息清除：" + bookId);
                removeBook(bookId);
                return;
            }
            //构建ID与baseName的映射
            //2.插入key
            updateIndex(bookId, data.getVoices());
            //3.保存每个baseName的bean
            saveVoices(data.getVoices());
            //4.清理超标数据
            evictOldest();


        } catch (Exception e) {
            if (PluginRely.isDebuggable()) {
                LOG.E("TTSVoiceCacheUtils", "缓存出错：" + e.getMessage());
            }
        }
    }

    /**
     * 1.查询是否有对应book的数据
     * 2.如果有,将其插入key的拼接中
     * 3.如果没有,将其添加至拼接key末尾
     */
    private static void updateIndex(String bookId, ArrayList<ResponseVoiceBean> voices) {
        String value = PluginRely.getSPString(CACHE_KEY, "");
        //bookId#baseVoice#baseVoice2,bookId2#baseVoice3#baseVoice4
        String newKey = bookId + KEY_SEPARATOR + joinVoiceNames(voices);
        if (TextUtils.isEmpty(value)) {
            PluginRely.setSPString(CACHE_KEY, newKey);

            if (PluginRely.isDebuggable()) {
                LOG.E("TTSVoiceCacheUtils", "本次缓存后数据为：" + newKey);
            }
        } else {
            boolean exist = false;
            String[] keyArray = value.split(SEPARATOR);
            for (String key : keyArray) {
                if (key.startsWith(bookId + KEY_SEPARATOR)) {
                    // An existing entry is replaced where it stands, so re-saving a book keeps its
                    // place in eviction order; for 1#a,2#b, saving book 2 with voices c and d
                    // gives 1#a,2#c#d.
                    if (!key.equals(newKey)) {
                        value = value.replace(key, newKey);
                    }
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                // A new book goes to the end, so the first entry is always the oldest one
                // inserted.
                value += SEPARATOR + newKey;
            }
            PluginRely.setSPString(CACHE_KEY, value);
            if (PluginRely.isDebuggable()) {
                LOG.E("TTSVoiceCacheUtils", "本次缓存后数据为：" + value);
            }
        }
    }

    /**
     * 删除对应书籍的ID
     */
    private static void removeBook(String bookId) {
        String value = PluginRely.getSPString(CACHE_KEY, "");
        // contains is only a quick pre-check; the exact match below still requires the bookId#
        // prefix.
        if (TextUtils.isEmpty(value) || !value.contains(bookId)) {
            return;
        }
        //找出该bookId value
        int index = -1;
        String[] splits = value.split(SEPARATOR);
        for (int i = 0; i < splits.length; i++) {
            String s = splits[i];
            if (s.startsWith(bookId + KEY_SEPARATOR)) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            // The last entry has no comma after it, so it is removed alone; any other entry is
            // removed together with the comma that follows it, so removing book 1 from 1#a,2#b
            // leaves 2#b.
            if (index == splits.length - 1) {
                value = value.replace(splits[index], "");
            } else {
                value = value.replace(splits[index] + SEPARATOR, "");
            }
        }
        if (PluginRely.isDebuggable()) {
            LOG.E("TTSVoiceCacheUtils", "需要对应书籍信息清除：" + bookId + ";;清除后为：" + value);
        }
        PluginRely.setSPString(CACHE_KEY, value);
    }

    /**
     * 保存数据
     */
    private static void saveVoices(ArrayList<ResponseVoiceBean> voices) {
        for (ResponseVoiceBean voice : voices) {
            PluginRely.setSPString(voice.getVoice() + SUFFIX_KEY, JSON.toJSONString(voice));
        }
    }

    private static void evictOldest() {
        String value = PluginRely.getSPString(CACHE_KEY, "");
        if (TextUtils.isEmpty(value)) {
            return;
        }
        String[] strings = value.split(SEPARATOR);
        // Only one entry is dropped per call, which is enough because each save adds at most one
        // book; with more than MAX_COUNT entries there are at least two, so the first is always
        // followed by a comma.
        if (strings.length > MAX_COUNT) {
            //条目超过 需要清除元素
            value = value.replace(strings[0] + SEPARATOR, "");
            PluginRely.setSPString(CACHE_KEY, value);
            if (PluginRely.isDebuggable()) {
                LOG.E("TTSVoiceCacheUtils", "发生清除后数据为：" + value + "  本次清除数据为：" + strings[0]);
            }
        }
    }

    /**
     * Voice names are joined with '#' and no leading separator, so voices a and b give a#b, which
     * is the form load splits on.
     */
    private static String joinVoiceNames(ArrayList<ResponseVoiceBean> voices) {
        StringBuilder builder = new StringBuilder();
        for (ResponseVoiceBean voice : voices) {
            if (builder.length() > 0) {
                builder.append(KEY_SEPARATOR);
            }
            builder.append(voice.getVoice());
        }
        return builder.toString();
    }
}
