/*
 * Shows the other login ways as a horizontal RecyclerView. The constructor wires the layout
 * manager, decoration and adapter, and forwards the adapter's taps to a listener that can be set
 * later. setCurrentLoginType refreshes the adapter's list for a new current type.
 */
package com.torbedor.iReader.account.Login.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.account.LoginType;

/**
 * The row of the other ways of login (LoginPlatformRecyclerViewAdapter); a tap reports its type.
 */
public class MultiPlatformLogin extends RecyclerView {
    private final LoginPlatformRecyclerViewAdapter adapter;
    private OnLoginTypeClickListener listener;

    public MultiPlatformLogin(Context context) {
        this(context, null);
    }

    public MultiPlatformLogin(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        addItemDecoration(new LoginPlatformRecyclerViewDecoration(1));
        // The adapter is built with Phone as its starting current type, which stays in place until
        // setCurrentLoginType is called.
        adapter = new LoginPlatformRecyclerViewAdapter(context, LoginType.Phone);
        adapter.setOnPlatformClickListener(new LoginPlatformRecyclerViewAdapter.OnPlatformClickListener() {
            @Override
            public void onPlatformClick(LoginType loginType) {
                // The listener is read when the tap happens, so it may be set after construction.
                // With no listener set, taps are dropped.
                if (listener != null) {
                    listener.onLoginTypeClick(loginType);
                }
            }
        });
        setAdapter(adapter);
    }

    /** Shows the ways of login other than the current one. */
    public void setCurrentLoginType(LoginType loginType) {
        adapter.updatePlatforms(loginType);
    }

    public void setOnLoginTypeClickListener(OnLoginTypeClickListener listener) {
        this.listener = listener;
    }
}
