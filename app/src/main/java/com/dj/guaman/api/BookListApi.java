package com.dj.guaman.api;

import com.dj.guaman.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

/**
 * Creates book lists on the backend (BookApi's form and reply); the callback hears on the
 * network thread.
 */
public class BookListApi {
    private static final BookListApi INSTANCE = new BookListApi();

    public interface Callback {
        void onCreateSuccess(ValueResult<Integer> result);

        /** code 0 with the network-error text when the backend could not be reached. */
        void onCreateError(int code, String message);
    }

    public static BookListApi getInstance() {
        return INSTANCE;
    }

    /** A list of type (1 from a shelf folder, 2 by name and description) holding bookIds. */
    public void create(int type, String name, String description, String[] bookIds, final Callback callback) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel ch, int event, Object data) {
                if (event == AbsHttpChannel.EVENT_ON_ERROR) {
                    callback.onCreateError(0, APP.getString(R.string.tip_net_error));
                } else if (event == AbsHttpChannel.EVENT_ON_FINISH_STRING) {
                    ValueResult<Integer> result = new BookApi().parseValueResult((String) data);
                    if (result.code == 0 && result.value != null) {
                        callback.onCreateSuccess(result);
                    } else {
                        callback.onCreateError(result.code, result.msg);
                    }
                }
            }
        });
        channel.getUrlString(BookApi.getAddBookListUrl(), BookApi.createBookListParams(type, name, description, bookIds));
    }
}
