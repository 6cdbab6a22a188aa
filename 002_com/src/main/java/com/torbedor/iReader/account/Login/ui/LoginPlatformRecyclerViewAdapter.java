/*
 * Shows one icon per login platform in a RecyclerView, taking the list from LoginPlatformProvider
 * for a given login type. Each holder keeps the platform it last bound, so a tap reports that
 * platform's login type to the listener set with setOnPlatformClickListener.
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

import com.dj.qinxian.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.account.Login.model.LoginPlatform;
import com.torbedor.iReader.account.Login.model.LoginPlatformProvider;
import com.torbedor.iReader.account.LoginType;

import java.util.ArrayList;

public class LoginPlatformRecyclerViewAdapter extends RecyclerView.Adapter<LoginPlatformRecyclerViewAdapter.PlatformViewHolder> {
    private Context context;
    private OnPlatformClickListener platformListener;
    private ArrayList<LoginPlatform> platforms;

    public LoginPlatformRecyclerViewAdapter(Context context, LoginType loginType) {
        this.context = context;
        // The list is replaced as a whole by updatePlatforms, never edited in place.
        this.platforms = LoginPlatformProvider.getPlatforms(loginType);
    }

    @Override
    public int getItemCount() {
        return platforms.size();
    }

    @Override
    public void onBindViewHolder(@NonNull PlatformViewHolder holder, int position) {
        holder.bindPlatform(platforms.get(position));
    }

    public void setOnPlatformClickListener(OnPlatformClickListener listener) {
        platformListener = listener;
    }

    public void updatePlatforms(LoginType loginType) {
        this.platforms = LoginPlatformProvider.getPlatforms(loginType);
        // A full refresh rebinds every holder, so the last-used markers and icons follow the new
        // list.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public PlatformViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.platform_item, parent, false);
        return new PlatformViewHolder(view);
    }

    public interface OnPlatformClickListener {
        void onPlatformClick(LoginType loginType);
    }

    class PlatformViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public FrameLayout lastUseView;
        public ImageView platformImage;
        private LoginPlatform platform;

        public PlatformViewHolder(@NonNull View itemView) {
            super(itemView);
            lastUseView = itemView.findViewById(R.id.platform_last_use);
            platformImage = itemView.findViewById(R.id.platform_image);
            // The whole item is clickable, not just the icon.
            itemView.setOnClickListener(this);
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // The listener is used without a null check, so it must be set before the list can be
            // tapped.
            platformListener.onPlatformClick(platform.getLoginType());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        public void bindPlatform(LoginPlatform platform) {
            this.platform = platform;
            // INVISIBLE rather than GONE keeps the marker's space, so items are the same size
            // whether or not they were last used.
            lastUseView.setVisibility(platform.isLastUsed() ? View.VISIBLE : View.INVISIBLE);
            platformImage.setImageResource(platform.getIconRes());
        }
    }
}
