/*
 * Shows the login platforms as a list of icons, one row per entry from LoginPlatforms.getPlatforms
 * for the last-used login type. Each row is inflated from platform_item. Binding sets the icon and
 * toggles a marker, and a tap on a row passes that entry's LoginType to the
 * OnPlatformClickListener. updatePlatforms rebuilds the whole list for a new last-used type.
 */
package com.torbedor.iReader.account.Login.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dj.muxiang.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.account.Login.model.LoginPlatforms;
import com.torbedor.iReader.account.Login.model.LoginState;
import com.torbedor.iReader.account.LoginType;

import java.util.ArrayList;

/**
 * 负责展示登录的流程中的平台列表
 */
public class LoginPlatformRecyclerViewAdapter extends RecyclerView.Adapter<LoginPlatformRecyclerViewAdapter.PlatformViewHolder> {

    private Context context;
    private OnPlatformClickListener clickListener;
    private ArrayList<LoginState> platforms;

    public LoginPlatformRecyclerViewAdapter(Context context, LoginType lastUseLoginType) {
        this.context = context;
        // The list is built once here, and again only in updatePlatforms.
        platforms = LoginPlatforms.getPlatforms(lastUseLoginType);
    }

    @Override
    public int getItemCount() {
        return platforms.size();
    }

    /**
     * Needs to be set before any row is tapped, because onClick calls the listener without a null
     * check.
     */
    public void setClickListener(OnPlatformClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public PlatformViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.platform_item, parent, false);
        PlatformViewHolder holder = new PlatformViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull PlatformViewHolder holder, int position) {
        holder.bind(platforms.get(position));
    }

    public void updatePlatforms(LoginType lastLoginType) {
        platforms = LoginPlatforms.getPlatforms(lastLoginType);
        // Replaces the entire list, so every visible row is rebound rather than only the rows that
        // changed.
        notifyDataSetChanged();
    }

    class PlatformViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public FrameLayout lastUseView;
        public ImageView iconView;
        private LoginState platform;

        public PlatformViewHolder(@NonNull View itemView) {
            super(itemView);
            lastUseView = itemView.findViewById(R.id.platform_last_use);
            iconView = itemView.findViewById(R.id.platform_image);
            itemView.setOnClickListener(this);
        }

        /**
         * Keeps the entry for onClick. isSuccess decides whether the last-use marker is visible;
         * INVISIBLE keeps its space, so all rows stay the same size. getErrorCode supplies the
         * icon's drawable resource id.
         */
        public void bind(LoginState loginState) {
            platform = loginState;
            lastUseView.setVisibility(loginState.isSuccess() ? View.VISIBLE :View.INVISIBLE);
            iconView.setImageResource(loginState.getErrorCode());
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Sends only the entry's login type; the row view is passed on only to the click
            // tracking call.
            clickListener.onPlatformClick(platform.getLoginType());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

    }

    public interface OnPlatformClickListener {

        void onPlatformClick(LoginType loginType);

    }

}
