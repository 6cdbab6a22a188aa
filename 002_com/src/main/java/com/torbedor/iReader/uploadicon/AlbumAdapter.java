/*
 * Shows one grid cell per album, each with its cover image loaded asynchronously. A cell's view
 * and ViewHolder are created once and then reused. Each bind attaches the Album to the container
 * for the click listener and starts a cover request. The request first tags the ImageView with the
 * cover URL it now expects. Because of that tag, a response arriving after the cell has been
 * reused for another album is ignored.
 */
package com.torbedor.iReader.uploadicon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.tools.BM;

import java.util.ArrayList;

public class AlbumAdapter extends BaseAdapter {
    private Context                      context;
    private ArrayList<Album>             albums;
    private LayoutInflater               inflater;
    private Bitmap                       defaultBitmap;
    private GridView                     gridView;
    
    public AlbumAdapter(Context context, ArrayList<Album> albums, GridView view) {
        this.context = context;
        // The caller's list is kept directly, so getCount, getItem and getView always read its
        // current contents.
        this.albums = albums;
        this.gridView = view;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // listType is static, so this value applies to every AlbumClickListener, including ones
        // made by other adapters. Creating any adapter that sets a different value changes it for
        // all of them.
        AlbumClickListener.listType = 1;
        defaultBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.upload_icon_default);
    }
    
    private void bindViewHolder(final ViewHolder holder, Album item) {
        // The Album is stored on the container so that AlbumClickListener can read it back from
        // the clicked view. A fresh listener is attached on every bind.
        holder.container.setTag(item);
        holder.container.setOnClickListener(new AlbumClickListener());
        bindCover(holder, item);
    }

    private void bindCover(final ViewHolder holder, Album item) {
        final String tempCoverte = item.mCoverUrl;
        // Records which URL this ImageView is now waiting for. onResponse compares against it
        // before drawing.
        holder.cover.setTag(R.id.bitmap_str_key, tempCoverte);
        // Clears the bitmap left from the row's previous album, so a reused cell shows nothing
        // until its own cover arrives.
        holder.cover.setImageBitmap(null);
        // The last two arguments ask the loader for a 160 by 120 image. Errors are ignored, so a
        // failed cover stays blank.
        VolleyLoader.getInstance().get(item.mCoverUrl, null, new ImageListener() {
            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                if (response != null && holder != null && holder.cover != null) {
                    // Bitmaps that BM reports as recycled are never drawn.
                    if (!BM.isRecycle(response.mBitmap)) {
                        // only show the image if the view still belongs to this url
                        if(response.getRequestUrl() != null && response.getRequestUrl().equals(holder.cover.getTag(R.id.bitmap_str_key))) {
                            holder.cover.setImageBitmap(response.mBitmap);
                        }
                    }
                }
            }

            @Override
            public void onErrorResponse(ErrorVolley error) {
            }
        }, 160, 120);
    }

    @Override
    public int getCount() {
        // A null list counts as zero cells.
        return albums != null ? albums.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflation and view lookups happen only for a new cell. Reused cells take their holder
        // from the view's tag.
        if (convertView == null) {
            ViewHolder holder = new ViewHolder();
            
            convertView = inflater.inflate(R.layout.upload_icon_item2, parent, false);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.upload_icon_item_rl);
            holder.cover = (ImageView) convertView.findViewById(R.id.upload_icon_item_image);
            // Every cell's size comes from UploadIconLayout, and crops are taken from the image
            // centre.
            holder.cover.setLayoutParams(UploadIconLayout.getItemLayoutParams());
            holder.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            convertView.setTag(holder);
        }
       
        ViewHolder holder = (ViewHolder) convertView.getTag();
        Album item = albums.get(position);
        bindViewHolder(holder, item);
        return convertView;
    }
    
    /**
     * Caches the looked-up child views so that rebinding a reused cell needs no findViewById.
     */
    static class ViewHolder {
        RelativeLayout                   container;
        ImageView                        cover;
        TextView                         countView;
        TextView                         titleView;
    }
}
