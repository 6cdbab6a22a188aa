/*
 * Reads and appends the line-per-record JSON reading log at ReadStatConstants.statFilePath, so
 * that path must be set, as ExperienceLogPaths.updatePaths does, before use. appendReadLog writes
 * one book with one read action per line. readLogsAsJson merges lines by book name into one upload
 * object with orderId, userName and uploadItems. orderId comes from preferences at construction
 * and is refreshed on each read.
 */
package com.torbedor.iReader.account;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 体验书阅读日志文件读写。
 *
 * <p>日志文件格式：每行一条 JSON，{@link ReadStatConstants#statFilePath}。</p>
 */
public final class ExperienceLogStore {

    /**
     * Loaded from the Exp_Syn_Date_OrderId preference; empty when that preference is unset.
     */
    public String orderId;
    public String userName;

    public ExperienceLogStore(String userName) {
        this.userName = userName;
        this.orderId = SPHelperTemp.getInstance().getString("Exp_Syn_Date_OrderId", "");
    }

    /**
     * 从日志文件读取并构建上传 JSON 字符串。
     *
     * @return JSON 字符串，无数据或任何异常时返回空字符串。
     */
    public String readLogsAsJson() {
        String uploadJson = "";
        try {
            File statFile = new File(ReadStatConstants.statFilePath);
            if (!statFile.exists())
                return uploadJson;
            BufferedReader br = new BufferedReader(new FileReader(statFile));
            Map<String, ExperienceReqReadBook> map = new LinkedHashMap<>();
            String line;
            try {
            // Reading stops at end of file or at the first empty line. Lines rejected by json2Obj
            // are skipped, but a line that is not JSON throws, which ends the read and returns an
            // empty string.
            while (!TextUtils.isEmpty(line = br.readLine())) {
                ExperienceReqReadBook obj = new ExperienceReqReadBook();
                if (!obj.json2Obj(new JSONObject(line))) {
                    continue;
                }
                // Actions from later lines join the first entry for the same book, and its end
                // flag becomes "1" once any line has "1". LinkedHashMap keeps the order of each
                // book's first line. Example: lines A(0), B(0), A(1) give A with both actions and
                // flag 1, then B.
                if (map.containsKey(obj.mBookName)) {
                    ExperienceReqReadBook existsObj = map.get(obj.mBookName);
                    if (obj.mEndFlag.equals("1"))
                        existsObj.mEndFlag = obj.mEndFlag;
                    existsObj.addReadActions(obj.mActions);
                } else {
                    map.put(obj.mBookName, obj);
                }
            }
            } finally {
                br.close();
            }
            // 重新读取最新 orderId
            orderId = SPHelperTemp.getInstance().getString("Exp_Syn_Date_OrderId", "");
            // An empty merge result or an empty user name yields an empty string.
            if (map.size() == 0 || TextUtils.isEmpty(userName))
                return uploadJson;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("orderId", orderId);
            jsonObject.put("userName", userName);
            JSONArray jsonArray = new JSONArray();
            for (Map.Entry<String, ExperienceReqReadBook> entry : map.entrySet()) {
                JSONObject obj = entry.getValue().obj2Json();
                jsonArray.put(obj);
            }
            jsonObject.put("uploadItems", jsonArray);
            uploadJson = jsonObject.toString();
        } catch (Throwable ignored) {
        }
        return uploadJson;
    }

    /**
     * 将一段阅读事件作为一行 JSON 追加到本地日志文件。
     */
    public void appendReadLog(String bookId, String bookName, String authorName, String orgPath, long beginTime, long endTime) {
        // The record holds a single action from beginTime to endTime.
        ExperienceReqReadBook obj = new ExperienceReqReadBook(bookName, bookId, authorName, orgPath);
        obj.addReadAction(beginTime, endTime);
        JSONObject json = obj.obj2Json();
        if (json != null) {
            String str = json.toString();
            if (TextUtils.isEmpty(str))
                return;
            try {
                // CRLF ends the record, so readLine later returns it as its own line.
                str += "\r\n";
                File statFile = new File(ReadStatConstants.statFilePath);
                if (!statFile.exists())
                    statFile.createNewFile();
                // Seeking to the current length makes the write an append; the text is written as
                // UTF-8, and any I/O failure drops the record without notice.
                RandomAccessFile file = new RandomAccessFile(ReadStatConstants.statFilePath, "rw");
                long fileSize = statFile.length();
                file.seek(fileSize);
                file.write(str.getBytes("UTF-8"));
                file.close();
            } catch (Exception e) {
            }
        }
    }

}
