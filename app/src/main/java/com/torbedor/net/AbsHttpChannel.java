package com.torbedor.net;

import com.torbedor.iReader.app.IreaderApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ByteString;
import okio.Okio;

/**
 * One HTTP request at a time: GET or POST, the reply as a string, bytes or a file (resumable).
 * Requests run on the network's thread pool and report to the listener on that thread;
 * getUrlStringSync runs and reports on the calling thread. After cancel() the listener hears
 * nothing more, except EVENT_ON_CANCEL for a file transfer.
 */
public abstract class AbsHttpChannel {
    public static final int EVENT_ON_ERROR = 0;
    /** File transfers: the body starts, with a {@link DATA_ON_RECV}. */
    public static final int EVENT_ON_RECV_START = 4;
    public static final int EVENT_ON_FINISH_STRING = 5;
    public static final int EVENT_ON_FINISH_BYTES = 6;
    /** File transfers: the file is complete; the object is its path. */
    public static final int EVENT_ON_FINISH_FILE = 7;
    /** File transfers: stopped by cancel(). */
    public static final int EVENT_ON_CANCEL = 8;
    /** File transfers: more bytes written; the object is the count written by this transfer. */
    public static final int EVENT_ON_RECV_DATA = 9;
    /** File transfers: a reply's headers, lower-case names in a HashMap, redirects included. */
    public static final int EVENT_ON_HEADERS = 10;

    /**
     * How a string request uses the stored replies. Any mode but NET_ONLY stores each good reply
     * and hands back the stored one when the network fails.
     */
    public enum CacheMode {
        NET_ONLY;

        public int getRequstType() {
            return ordinal();
        }
    }

    private static final String TAG = "HttpChannel";
    private static final int MAX_REDIRECTS = 10;
    private static final String FORM = "application/x-www-form-urlencoded";

    protected static final INetWork DEFAULT_NET_WORK = new INetWork() {
        private final OkHttpClient client = new OkHttpClient.Builder()
                .followRedirects(false).followSslRedirects(false).build();

        @Override
        public OkHttpClient getClient() {
            return client;
        }
    };

    private final INetWork mNetWork;
    private final Map<String, String> mProperties = new LinkedHashMap<>();
    private OnHttpEventListener mListener;
    private OnHttpCacheAvailableListener mCacheListener;
    private boolean mGZip;
    private int mBaseRangeStart = -1;
    private int mBaseRangeEnd;
    private volatile String mFilePath;
    private volatile Call mCall;
    private volatile boolean mCanceled;
    private volatile boolean mLocationStatus;
    private volatile int mContentLength = -1;

    protected AbsHttpChannel(INetWork netWork) {
        mNetWork = netWork;
    }

    protected abstract ILog getLogHandler();

    protected abstract INetWork getNetWorkHandler();

    public void setOnHttpEventListener(OnHttpEventListener listener) {
        mListener = listener;
    }

    public void setOnHttpCacheAvailableListener(OnHttpCacheAvailableListener listener) {
        mCacheListener = listener;
    }

    public void setRequestProperty(String key, String value) {
        mProperties.put(key, value);
    }

    /**
     * Asks the server for a gzip body and unpacks it.
     */
    public void enableGZip() {
        mGZip = true;
    }

    /**
     * The remote bytes the file of getUrlFileContinue holds from its start: the transfer asks for
     * start + the file's length up to end (0: to the end). A Range property set by the caller wins.
     */
    public void setFileContinueBaseRange(int start, int end) {
        mBaseRangeStart = start;
        mBaseRangeEnd = end;
    }

    public void getUrlString(String url) {
        start(new Task(url, null, null, Task.STRING));
    }

    public void getUrlString(String url, byte[] data) {
        start(new Task(url, data, null, Task.STRING));
    }

    public void getUrlString(String url, Map<String, String> params) {
        start(new Task(url, encodeForm(params), FORM, Task.STRING));
    }

    /**
     * @param cacheMode a {@link CacheMode} ordinal
     * @param tryCount  attempts before the request counts as failed
     */
    public void getUrlString(String url, int cacheMode, int tryCount) {
        Task task = new Task(url, null, null, Task.STRING);
        task.cached = cacheMode != CacheMode.NET_ONLY.ordinal();
        task.tryCount = tryCount;
        start(task);
    }

    public void getUrlStringSync(String url, byte[] data) {
        mCanceled = false;
        run(new Task(url, data, null, Task.STRING));
    }

    public void getUrlByteArray(String url) {
        start(new Task(url, null, null, Task.BYTES));
    }

    public void getUrlByteArray(String url, byte[] data) {
        start(new Task(url, data, null, Task.BYTES));
    }

    /**
     * Downloads url into path, replacing what is there once the whole file came ("<path>.tmp" till then).
     */
    public void getUrlFile(String url, String path) {
        mFilePath = path;
        start(new Task(url, null, null, Task.FILE));
    }

    /**
     * Downloads url into path, resuming after the bytes the file already holds.
     */
    public void getUrlFileContinue(String url, String path) {
        mFilePath = path;
        start(new Task(url, null, null, Task.FILE_CONTINUE));
    }

    public void cancel() {
        mCanceled = true;
        Call call = mCall;
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * Deletes the file the last transfer wrote.
     */
    public void deleteFile() {
        String path = mFilePath;
        if (path != null) {
            new File(path).delete();
        }
    }

    /**
     * True while the latest reply is a redirect.
     */
    public boolean isLocaltionStatus() {
        return mLocationStatus;
    }

    /**
     * The Content-Length of the latest reply, -1 when unknown.
     */
    public int getContentLength() {
        return mContentLength;
    }

    private void start(final Task task) {
        mCanceled = false;
        client().dispatcher().executorService().execute(new Runnable() {
            @Override
            public void run() {
                AbsHttpChannel.this.run(task);
            }
        });
    }

    private OkHttpClient client() {
        INetWork netWork = getNetWorkHandler();
        if (netWork == null) {
            netWork = mNetWork != null ? mNetWork : DEFAULT_NET_WORK;
        }
        return netWork.getClient();
    }

    private void run(Task task) {
        boolean stores = task.type == Task.STRING && (task.cached || mCacheListener != null);
        File store = stores ? storeFile(task.url) : null;
        if (store != null && mCacheListener != null && store.exists()) {
            String stored = readStore(store);
            if (stored != null && !mCacheListener.isCacheAvailable(stored)) {
                store.delete();
            }
        }
        Object result = null;
        String error = null;
        int attempts = Math.max(1, task.tryCount);
        for (int i = 0; i < attempts && !mCanceled; i++) {
            try {
                result = execute(task);
                error = null;
                break;
            } catch (Exception e) {
                error = e.toString();
            }
        }
        if (mCanceled) {
            if (task.type >= Task.FILE) {
                fire(EVENT_ON_CANCEL, null);
            }
            return;
        }
        if (error != null) {
            getLogHandler().E(TAG, task.url + " : " + error);
            String stored = store != null && task.cached ? readStore(store) : null;
            if (stored != null) {
                fire(EVENT_ON_FINISH_STRING, stored);
            } else {
                fire(EVENT_ON_ERROR, error);
            }
            return;
        }
        switch (task.type) {
            case Task.STRING:
                if (store != null) {
                    writeStore(store, (String) result);
                }
                fire(EVENT_ON_FINISH_STRING, result);
                break;
            case Task.BYTES:
                fire(EVENT_ON_FINISH_BYTES, result);
                break;
            default:
                fire(EVENT_ON_FINISH_FILE, result);
                break;
        }
    }

    /**
     * Sends the request, follows redirects, and returns the body as the task's type wants it.
     */
    private Object execute(Task task) throws IOException {
        boolean file = task.type >= Task.FILE;
        boolean append = false;
        Map<String, String> properties = new LinkedHashMap<>(mProperties);
        if (task.type == Task.FILE_CONTINUE && !hasProperty(properties, "Range")) {
            long have = new File(mFilePath).length();
            int base = Math.max(mBaseRangeStart, 0);
            if (have > 0 || base > 0) {
                properties.put("Range", "bytes=" + (base + have) + "-" + (mBaseRangeEnd > 0 ? mBaseRangeEnd : ""));
            }
        }
        if (mGZip) {
            properties.put("Accept-Encoding", "gzip");
        } else if (!hasProperty(properties, "Accept-Encoding")) {
            properties.put("Accept-Encoding", "identity");
        }
        HttpUrl url = HttpUrl.get(task.url);
        for (int hop = 0; ; hop++) {
            Request.Builder builder = new Request.Builder().url(url);
            for (Map.Entry<String, String> e : properties.entrySet()) {
                builder.header(e.getKey(), e.getValue());
            }
            if (task.data != null) {
                String type = properties.get("Content-Type");
                if (type == null) {
                    type = task.contentType != null ? task.contentType : "application/octet-stream";
                }
                builder.post(RequestBody.create(task.data, MediaType.parse(type)));
            }
            Call call = client().newCall(builder.build());
            mCall = call;
            if (mCanceled) {
                call.cancel();
            }
            try (Response response = call.execute()) {
                Date date = response.headers().getDate("Date");
                if (date != null) {
                    HTTP.mRespServerDateLen = date.getTime() - System.currentTimeMillis();
                }
                ResponseBody body = response.body();
                mLocationStatus = response.isRedirect();
                mContentLength = (int) body.contentLength();
                if (file) {
                    HashMap<String, String> headers = new HashMap<>();
                    for (String name : response.headers().names()) {
                        headers.put(name.toLowerCase(Locale.US), response.header(name));
                    }
                    fire(EVENT_ON_HEADERS, headers);
                }
                if (mCanceled) {
                    throw new IOException("Canceled");
                }
                if (mLocationStatus) {
                    HttpUrl next = url.resolve(response.header("Location", ""));
                    if (next == null || hop >= MAX_REDIRECTS) {
                        throw new IOException("bad redirect " + response.code());
                    }
                    url = next;
                    // a 303, or a 301/302 after a POST, is fetched again with GET
                    if (response.code() == 303 || response.code() < 303 && task.data != null) {
                        task = new Task(task, url.toString());
                    }
                    continue;
                }
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                InputStream in = body.byteStream();
                if ("gzip".equalsIgnoreCase(response.header("Content-Encoding"))) {
                    in = new GZIPInputStream(in);
                }
                if (file) {
                    append = task.type == Task.FILE_CONTINUE && response.code() == 206;
                    File target = new File(mFilePath);
                    File dir = target.getParentFile();
                    if (dir != null) {
                        dir.mkdirs();
                    }
                    // a whole download goes to "<path>.tmp" first, so the file is there only once complete
                    File part = task.type == Task.FILE ? new File(mFilePath + ".tmp") : target;
                    try (OutputStream out = new FileOutputStream(part, append)) {
                        fire(EVENT_ON_RECV_START, new DATA_ON_RECV(mContentLength));
                        copy(in, out, true);
                    }
                    if (part != target && !part.renameTo(target)) {
                        throw new IOException("cannot keep " + mFilePath);
                    }
                    return mFilePath;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(in, out, false);
                if (task.type == Task.BYTES) {
                    return out.toByteArray();
                }
                MediaType type = body.contentType();
                Charset charset = type == null ? null : type.charset();
                return out.toString((charset != null ? charset : StandardCharsets.UTF_8).name());
            }
        }
    }

    private void copy(InputStream in, OutputStream out, boolean report) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        int total = 0;
        while ((n = in.read(buffer)) != -1) {
            if (mCanceled) {
                throw new IOException("Canceled");
            }
            out.write(buffer, 0, n);
            total += n;
            if (report) {
                fire(EVENT_ON_RECV_DATA, total);
            }
        }
    }

    private void fire(int event, Object obj) {
        OnHttpEventListener listener = mListener;
        if (listener != null) {
            listener.onHttpEvent(this, event, obj);
        }
    }

    private static boolean hasProperty(Map<String, String> properties, String name) {
        for (String key : properties.keySet()) {
            if (key.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    static byte[] encodeForm(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                String value = e.getValue() == null ? "" : e.getValue();
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Stored replies live in the app's cache dir, one file per URL. The key leaves out what says
     * when and how the request was sent, not what it asks: timestamp, sign and p21 (network type).
     */
    private static File storeFile(String url) {
        IreaderApplication app = IreaderApplication.getInstance();
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        if (app == null || parsed == null) {
            return null;
        }
        String key = parsed.newBuilder().removeAllQueryParameters("timestamp")
                .removeAllQueryParameters("sign").removeAllQueryParameters("p21").build().toString();
        return new File(new File(app.getCacheDir(), "http"), ByteString.encodeUtf8(key).md5().hex());
    }

    private static String readStore(File file) {
        try (BufferedSource in = Okio.buffer(Okio.source(file))) {
            return in.readUtf8();
        } catch (IOException e) {
            return null;
        }
    }

    private static void writeStore(File file, String data) {
        file.getParentFile().mkdirs();
        try (BufferedSink out = Okio.buffer(Okio.sink(file))) {
            out.writeUtf8(data);
        } catch (IOException e) {
            file.delete();
        }
    }

    private static final class Task {
        static final int STRING = 0;
        static final int BYTES = 1;
        static final int FILE = 2;
        static final int FILE_CONTINUE = 3;

        final String url;
        final byte[] data;
        final String contentType;
        final int type;
        boolean cached;
        int tryCount = 1;

        Task(String url, byte[] data, String contentType, int type) {
            this.url = url;
            this.data = data;
            this.contentType = contentType;
            this.type = type;
        }

        /** The same task as a GET of url. */
        Task(Task from, String url) {
            this(url, null, null, from.type);
            cached = from.cached;
            tryCount = from.tryCount;
        }
    }
}
