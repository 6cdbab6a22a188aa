/*
 * Handles the reply to the cloud book detail request sent by CloudBookHelper.openCloudBook and
 * turns it into book updates and BookOpenCallback calls. A message of type 5 is parsed with
 * CloudBookHelper.parseBookInfo. Serial books get their shared CloudBook rewritten and a
 * PackFeeRunnable posted. Other books are either opened from disk or handed to the ebk3 component
 * by file path. Every callback is posted through the Handler, so it runs on that Handler's thread
 * while the book is changed in place beforehand.
 */
package com.dj.muxiang.cloudbook;

import android.os.Handler;

import com.dj.muxiang.R;
import com.dj.muxiang.db.CloudBookDb;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.core.valviVio.bean.BookCatalog;
import com.torbedor.iReader.core.valviVio.bean.ChapPackFeeInfo;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.ui.view.MultiShapeView;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 云书籍详情请求的回调
 */

class BookDetailListener implements OnHttpEventListener {

    /**
     * The CloudBook given to openCloudBook. Its ID, file path and shelf flag are rewritten here,
     * and the posted runnables read them later, including PackFeeRunnable through this listener.
     */
    final CloudBook book;
    final Handler handler;
    final CloudBookHelper.BookOpenCallback callback;
    final MultiShapeView view;

    BookDetailListener(CloudBook book, Handler handler, CloudBookHelper.BookOpenCallback callback, MultiShapeView view) {
        this.book = book;
        this.handler = handler;
        this.callback = callback;
        this.view = view;
    }

    /**
     * Only message types 0 and 5 are acted on. Any other type leaves the progress dialog from
     * openCloudBook on screen.
     */
    @Override
    public void onHttpEvent(AbsHttpChannel channel, int msgType, Object resultObj) {
        switch (msgType) {
            case 0:
                APP.hideProgressDialog();
                APP.showToast(R.string.download_net_error_tips);
                break;
            case 5:
                APP.hideProgressDialog();
                // A null result only hides the dialog. Otherwise the result is cast to String, so
                // a non-String result ends in the catch below.
                if (resultObj != null) {
                    try {
                        JSONObject dataJson = new JSONObject((String) resultObj);
                        // If "res" is absent, optJSONObject returns null and the next line throws,
                        // which the catch turns into the error toast.
                        JSONObject resJson = dataJson.optJSONObject(CloudBookHelper.resKey);
                        String bookInfoJsonStr = resJson.getString("bookInfo");
                        JSONObject bookInfoJson = new JSONObject(bookInfoJsonStr);
                        com.torbedor.iReader.cloud3.vo.mXmmNmX45 bookInfo = CloudBookHelper.parseBookInfo(bookInfoJson);
                        // parseBookInfo returns null on a missing required key or a bad update
                        // time. No callback then runs, and the dialog is already hidden.
                        if (bookInfo != null) {
                            //连载电子书
                            if (bookInfo.mXmmNmNNX) {
                                //bookId发生变化或本地为epub时更新书籍信息
                                int bookId = Integer.parseInt(bookInfo.mXmmN33);
                                // A non-numeric bookid throws here and ends in the catch. The book
                                // is rewritten when the server ID differs or the local file is
                                // still .epub; for example, local ID 100 with server ID 200 takes
                                // this branch.
                                if (bookId != book.mBookId || book.getFilePath().endsWith(".epub")) {
                                    // Keeps the ID from before the change, since the database
                                    // update and onSerialBookReady both need it after mBookId is
                                    // overwritten.
                                    int realBookId = book.mBookId;

                                    book.mBookId = bookId;
                                    book.mEpubSerial = 1;
                                    book.mResType = CloudBookHelper.constantOne;
                                    // The server's book name plus ".zyepub" is the same name used
                                    // for the fee info below.
                                    book.setFilePath(PATH.getValviVioBookDir(book.mBookId) + bookInfo.mXmmNmX45 + ".zyepub");

                                    CloudBookDb.getInstance().updateBook(realBookId, book);

                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onSerialBookReady(realBookId, book);
                                        }
                                    });
                                }
                                // Built and posted for every serial book, whether or not the
                                // record was rewritten above. startIndex comes from sid (1 when
                                // absent) and downloadURL from downloadUrl.
                                final ChapPackFeeInfo chapPackFeeInfo = new ChapPackFeeInfo();
                                chapPackFeeInfo.bookName = bookInfo.mXmmNmX45 + ".zyepub";
                                chapPackFeeInfo.bookId = bookId;
                                chapPackFeeInfo.startIndex = bookInfo.mXmmNmNN;
                                chapPackFeeInfo.downloadURL = bookInfo.mmXmmNmNmXNN456;

                                //触发打包计费
                                handler.post(new PackFeeRunnable(this, bookInfo, chapPackFeeInfo));
                            } else {
                                // A book stored as a serial .zyepub that the server now reports as
                                // non-serial is renamed to .epub in the book directory; for
                                // example, ".../name.zyepub" becomes getBookDir() + "name.epub".
                                if (book.isEpubSerial() && book.getFilePath().endsWith(".zyepub")) {
                                    final String path = PATH.getBookDir() + FILE.getNameNoPostfix(book.getFilePath()) + ".epub";
                                    book.setFilePath(path);

                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onBookDownloaded(book.mBookId, path);
                                        }
                                    });
                                }
                                // Uses the path possibly changed just above. If the file exists,
                                // onBookOpened is posted and the method returns, skipping the ebk3
                                // call and onBookReady.
                                if (FILE.isExist(book.getFilePath())) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onBookOpened(book, view);
                                        }
                                    });
                                    return;
                                }
                                // When mXmmNmNN reports true for the path, only mmXmmNXmX is
                                // called. Otherwise mXmmNXXXm gets the ID, the path, the
                                // downloadUrl passed through URL.appendURLParam, and the map
                                // below.
                                if (com.torbedor.iReader.core.ebk3.mXmmNmNmN.mXmmNXXmm().mXmmNmNN(book.getFilePath())) {
                                    com.torbedor.iReader.core.ebk3.mXmmNmNmN.mXmmNXXmm().mmXmmNXmX(book.getFilePath());
                                } else {
                                    // getDRMAuth is true and bookVersion is 0 when the server
                                    // omits them. The resource entries are added only when the
                                    // catalog and its catalogResInfo both exist.
                                    HashMap<String, Object> resultMap = new HashMap<String, Object>();
                                    resultMap.put("getDRMAuth", bookInfo.mXmmNmNXN);
                                    resultMap.put("bookVersion", bookInfo.mXmmNmNXX); //版本号
                                    BookCatalog cg = bookInfo.mmmXmmNmNNN;
                                    if (cg != null && cg.catalogResInfo != null) {
                                        resultMap.put("resourceName", cg.catalogResInfo.resourceName);
                                        resultMap.put("resourceId", bookInfo.mmmXmmNmNNN.catalogResInfo.resourceId);
                                        resultMap.put("resourceType", bookInfo.mmmXmmNmNNN.type);
                                        resultMap.put("resourceVersion", bookInfo.mmmXmmNmNNN.catalogResInfo.resourceVersion);
                                    }
                                    com.torbedor.iReader.core.ebk3.mXmmNmNmN.mXmmNXXmm().mXmmNXXXm(book.mBookId, book.getFilePath(), 0, URL.appendURLParam(bookInfo.mmXmmNmNmXNN456), true, resultMap);
                                }
                                CloudBook book1 = book;
                                book1.mIsInBookShelf = true;
                                // Reached after either ebk3 branch, with the path in effect after
                                // any rename above.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Posted right after the download is started, not after it
                                        // finishes. isValviVio is always false here.
                                        callback.onBookReady(book.getFilePath(), false);
                                    }
                                });

                            }
                        }
                    } catch (Exception e) {
                        APP.showToast(R.string.download_net_error_tips);
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }
}
