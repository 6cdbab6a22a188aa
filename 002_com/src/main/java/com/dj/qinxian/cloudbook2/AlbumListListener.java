/*
 * Handles the HTTP result of one album-page request and hands error and finish events to the
 * main-thread handler as small tasks. A success goes to ApplyAlbumsTask, a non-zero code to
 * EmptyResultTask, a thrown parse or cast error to ParseErrorTask, and a network error to
 * NetErrorTask. Other events are ignored. The fields carry the request's context, including
 * whether the page is appended, so those tasks can update the manager and reach the callback.
 */
package com.dj.qinxian.cloudbook2;

import com.torbedor.iReader.cloud3.vo.Album;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.ZYJSON;
import com.torbedor.iReader.ui.presenter.CloudListPresenter;
import com.torbedor.net.AbsHttpChannel;

import java.util.List;

import org.json.JSONObject;

class AlbumListListener implements PluginRely.IPluginHttpListener {

    final CloudBookManager manager;
    final CloudListPresenter presenter;
    final boolean append;
    final CloudBookManager.BooksCallback callback;

    AlbumListListener(CloudBookManager manager, CloudListPresenter presenter, boolean append, CloudBookManager.BooksCallback callback) {
        this.manager = manager;
        this.presenter = presenter;
        this.append = append;
        this.callback = callback;
    }

    @Override
    public <T> void onHttpEvent(int event, Object data, Object... obj) {
        switch (event) {
            case AbsHttpChannel.EVENT_ON_ERROR:
                manager.mainHandler.post(new NetErrorTask(this));
                break;
            case AbsHttpChannel.EVENT_ON_FINISH_STRING:
                try {
                    JSONObject object = new JSONObject((String) data);
                    // optInt yields 0 when the code field is absent, so such a response is treated
                    // as success.
                    int code = object.optInt("code");
                    if (code == 0) {
                        List<Album> parsedData = ZYJSON.parseArray((String) data, Album.class);
                        manager.mainHandler.post(new ApplyAlbumsTask(this, parsedData));
                    } else {
                        manager.mainHandler.post(new EmptyResultTask(this));
                    }
                } catch (Exception ignored) {
                    manager.mainHandler.post(new ParseErrorTask(this));
                }
                break;
            default:
                break;
        }
    }

}
