package com.torbedor.iReader.message.holder;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.message.data.BaseHolderBean;
import com.torbedor.iReader.ui.presenter.BasePresenter;

import java.util.List;

/**
 * A row of the message centre's lists, bound to its item and position; its taps go to the list's
 * presenter.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    protected final Context context;
    protected final BasePresenter presenter;

    public BaseViewHolder(View itemView, Context context, BasePresenter presenter) {
        super(itemView);
        this.context = context;
        this.presenter = presenter;
    }

    public abstract void bind(BaseHolderBean data, int position);

    /** A partial update of a bound row: here the row is bound again. */
    public void bind(BaseHolderBean data, int position, List<Object> payloads) {
        bind(data, position);
    }
}
