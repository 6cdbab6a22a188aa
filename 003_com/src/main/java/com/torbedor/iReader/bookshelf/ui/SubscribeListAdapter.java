/*
 * Shows the subscribed-book list. The adapter hands each row a SubscribeBookItem from the
 * SubscribeBookList given to setData. Each Holder turns a row tap into a book-detail launch, and
 * turns the row's switch into subscribe or unsubscribe calls on the shared presenter. Request
 * callbacks check that the holder still shows the same book before changing item.status or
 * resetting the switch, since a recycled holder may have been rebound in the meantime.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dj.guaman.model.SubscribeModel;
import com.dj.guaman.presenter.SubscribeListPresenter;
import com.torbedor.iReader.bookshelf.bookChapUpdate.BookChapUpdateManager;
import com.torbedor.iReader.bookshelf.item.SubscribeBookItem;
import com.torbedor.iReader.bookshelf.item.SubscribeBookList;
import com.torbedor.iReader.bookshelf.ui.view.SubscribeItemView;
import com.torbedor.iReader.plugin.PluginRely;

public class SubscribeListAdapter extends RecyclerView.Adapter<SubscribeListAdapter.Holder> {

    /**
     * Holds the item currently bound to this row. The listeners are attached once in the
     * constructor and read the item field when the event fires, so they act on the latest bound
     * item.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        private SubscribeItemView view;
        private SubscribeListPresenter presenter;
        private SubscribeBookItem item;

        public Holder(SubscribeListPresenter presenter, @NonNull SubscribeItemView view) {
            super(view);
            this.presenter = presenter;
            this.view = view;

            view.setOnItemClickListener(new SubscribeItemView.OnItemClickListener() {
                @Override
                public void onItemClick() {
                    // Taps before the first bind are ignored, because no item has been set yet.
                    if (item == null) {
                        return;
                    }
                    PluginRely.openBookDetail(String.valueOf(item.getBookId()));
                }
            });

            view.setOnSubscribeChangeListener(new SubscribeItemView.OnSubscribeChangeListener() {
                @Override
                public void onSubscribeChange(boolean checked) {
                    if (checked) {
                        // On success the item's status is set to 1 only if the returned id still
                        // matches the bound item. On failure the view is reset from the unchanged
                        // item.status, which undoes the switch the user flipped.
                        presenter.subscribe(item, new SubscribeModel.RequestCallback<Integer>() {
                            @Override
                            public void onSuccess(Integer bookId) {
                                if (bookId == item.getBookId()) {
                                    // 已经订阅，更改状态
                                    item.status = 1;
                                }
                            }

                            @Override
                            public void onFail(Integer integer, int code, String msg) {
                                if (integer == item.getBookId()) {
                                    // 订阅失败，恢复原状
                                    view.setSubscribeStatus(item.status);
                                }
                            }
                        });
                    } else {
                        // 取消订阅
                        presenter.unsubscribe(item, new SubscribeModel.RequestCallback<Integer>() {
                            @Override
                            public void onSuccess(Integer bookId) {
                                if (bookId == item.getBookId()) {
                                    // 已取消订阅，更改状态
                                    item.status = 2;
                                }

                                // Runs after every successful unsubscribe, even when the holder
                                // now shows a different book, because it uses the id from the
                                // callback rather than the bound item.
                                BookChapUpdateManager.getInstance().removeBookById(String.valueOf(bookId));
                            }

                            @Override
                            public void onFail(Integer integer, int code, String msg) {
                                if (integer == item.getBookId()) {
                                    // 取消订阅失败，恢复原状
                                    view.setSubscribeStatus(item.status);
                                }
                            }
                        });
                    }
                }
            });
        }

        public void bind(SubscribeBookItem item) {
            this.item = item;
            view.bindData(item);
        }
    }

    private SubscribeListPresenter presenter;
    private SubscribeBookList data;

    public SubscribeListAdapter(SubscribeListPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Only stores the reference. Nothing here notifies the RecyclerView, so the caller must
     * trigger a redraw.
     */
    public void setData(SubscribeBookList data) {
        this.data = data;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same view type, and onCreateViewHolder ignores viewType.
        return 22;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(presenter, new SubscribeItemView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // data is non-null whenever this runs, because getItemCount returns 0 while data is null.
        // Each element is cast to SubscribeBookItem.
        holder.bind((SubscribeBookItem) data.getBooks().get(position));
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.getSize();
    }
}
