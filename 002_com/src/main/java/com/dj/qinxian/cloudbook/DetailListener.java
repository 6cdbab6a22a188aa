/*
 * Handles the cloud book detail response requested by CloudBookHelper.fetchBookDetail and decides
 * how the book is opened. A serial result may move the CloudBook to a new id and .zyepub path and
 * re-key it on the bookshelf, then posts a PackDownloadTask. A non-serial result may switch a
 * .zyepub path back to .epub, then either opens the existing file or hands on or starts a
 * download. The shared CloudBook is changed before each callback is posted, so callbacks see the
 * updated id and path, and both parse failures and request errors end in the same network error
 * toast.
 */
package com.dj.qinxian.cloudbook;

import android.os.Handler;

import com.dj.qinxian.R;
import com.dj.qinxian.bookshelf.BookShelfManager;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.cloud3.vo.CloudBookInfo;
import com.torbedor.iReader.core.ebk3.BookDownloadManager;
import com.torbedor.iReader.core.valviVio.bean.ChapPackFeeInfo;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.ui.view.MultiShapeView;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.HashMap;

import org.json.JSONObject;

class DetailListener implements OnHttpEventListener {
    /**
     * The CloudBook instance the caller passed in; this class and PackDownloadTask change its id,
     * type, path and shelf flag in place.
     */
    final CloudBook book;
    final Handler handler;
    final CloudBookHelper.BookOpenCallback callback;
    final MultiShapeView view;

    DetailListener(CloudBook book, Handler handler, CloudBookHelper.BookOpenCallback callback, MultiShapeView view) {
        this.book = book;
        this.handler = handler;
        this.callback = callback;
        this.view = view;
    }

    @Override
    public void onHttpEvent(AbsHttpChannel channel, int what, Object arg) {
        // 5: response received, 0: request failed
        switch (what) {
            case AbsHttpChannel.EVENT_ON_FINISH_STRING:
                APP.hideProgressDialog();
                // A finished event without a body leaves the dialog hidden and does nothing else.
                if (arg == null) break;
                try {
                    String result = (String) arg;
                    JSONObject json = new JSONObject(result);
                    // A missing res makes res null, so the next call throws and lands in the
                    // catch, which shows the error toast.
                    JSONObject res = json.optJSONObject("res");
                    String bookInfo = res.getString("bookInfo");
                    CloudBookInfo bookInfo2 = CloudBookHelper.parseCloudBookInfo(new JSONObject(bookInfo));
                    // parseCloudBookInfo has already printed its error, so a null result ends
                    // silently without a toast.
                    if (bookInfo2 == null) break;
                    if (bookInfo2.isSerial) {
                        // The server's string id must be numeric; a parseInt failure falls through
                        // to the catch.
                        final int bookId = Integer.parseInt(bookInfo2.bookId);

                        // Rewrites the book when the server id differs or the local file is a
                        // plain .epub. For example, book 100 stored as X.epub, with server id 100,
                        // is still moved to the serial directory under the returned name plus
                        // .zyepub.
                        if (bookId != book.mBookId || book.getFilePath().endsWith(".epub")) {
                            // Saved before the overwrite so that both the shelf update and the
                            // callback refer to the previous id.
                            final int oldBookId = book.mBookId;

                            book.mBookId = bookId;
                            book.mEpubSerial = 1;
                            book.mResType = 1;
                            book.setFilePath(PATH.getValviVioBookDir(book.mBookId) + bookInfo2.name
                                    + ".zyepub");
                            BookShelfManager.getInstance().updateBookId(oldBookId, book);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onBookIdChanged(oldBookId, book);
                                }
                            });
                        }

                        // The pack download starts at the sid chapter, which defaults to 1 when
                        // the server omits it.
                        ChapPackFeeInfo packFeeInfo = new ChapPackFeeInfo();
                        packFeeInfo.bookName = bookInfo2.name + ".zyepub";
                        packFeeInfo.bookId = bookId;
                        packFeeInfo.startIndex = bookInfo2.sid;
                        packFeeInfo.downloadURL = bookInfo2.downloadUrl;

                        // Posted after the id-change Runnable on the same handler, so the pack
                        // download and onBookFileReady follow onBookIdChanged.
                        handler.post(new PackDownloadTask(this, bookInfo2, packFeeInfo));
                    } else {
                        // A book still flagged epub-serial with a .zyepub path is pointed at an
                        // .epub of the same base name in the book directory; for example,
                        // .../X.zyepub becomes getBookDir() + "X.epub".
                        if (book.isEpubSerial() && book.getFilePath().endsWith(".zyepub")) {
                            final String epubPath = PATH.getBookDir() + FILE.getNameNoPostfix(book.getFilePath()) + ".epub";
                            book.setFilePath(epubPath);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onBookPathReady(book.mBookId, epubPath);
                                }
                            });
                        }

                        // Existence is checked on the path as it stands after any rewrite above.
                        if (FILE.isExist(book.getFilePath())) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onBookReadyToOpen(book, view);
                                }
                            });
                        } else {
                            // An existing download for this path is handed on instead of starting
                            // a second one.
                            if (BookDownloadManager.getInstance().hasTask(book.getFilePath())) {
                                BookDownloadManager.getInstance().handleTask(book.getFilePath());
                            } else {
                                // Extra download parameters; the resource entries are added only
                                // when both the catalog and its resource info are present.
                                HashMap<String, Object> extraMap = new HashMap<String, Object>();
                                extraMap.put("getDRMAuth", bookInfo2.getDrmAuth);
                                extraMap.put("bookVersion", bookInfo2.version);
                                if (bookInfo2.bookCatalog != null && bookInfo2.bookCatalog.catalogResInfo != null) {
                                    extraMap.put("resourceName", bookInfo2.bookCatalog.catalogResInfo.resourceName);
                                    extraMap.put("resourceId", bookInfo2.bookCatalog.catalogResInfo.resourceId);
                                    extraMap.put("resourceType", bookInfo2.bookCatalog.type);
                                    extraMap.put("resourceVersion", bookInfo2.bookCatalog.catalogResInfo.resourceVersion);
                                }
                                BookDownloadManager.getInstance().startDownload(book.mBookId, book.getFilePath(), 0,
                                        URL.appendURLParam(bookInfo2.downloadUrl), true, extraMap);
                            }
                            // Set before the callback is posted, whether the download was handed
                            // on or newly started.
                            book.mIsInBookShelf = true;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onBookFileReady(book.getFilePath(), false);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    // Any parse or format failure reuses the network error toast; the dialog was
                    // already hidden at the top of the case.
                    APP.showToast(R.string.download_net_error_tips);
                    e.printStackTrace();
                }
                break;
            case AbsHttpChannel.EVENT_ON_ERROR:
                // A failed request also hides the dialog, so neither event leaves the progress
                // dialog up.
                APP.hideProgressDialog();
                APP.showToast(R.string.download_net_error_tips);
                break;
            default:
                break;
        }
    }
}
