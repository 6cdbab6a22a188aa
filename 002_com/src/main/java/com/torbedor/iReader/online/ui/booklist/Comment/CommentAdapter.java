/*
 * Binds book-list comments to list rows and handles each row's like, reply and delete actions.
 * getView reuses row views through a ViewHolder kept in the view's tag. It fills the text fields,
 * resets the avatar to a default and loads the user's picture asynchronously, then rebinds the
 * click listeners for that row's CommentInfo. Taps on the header or the reply count open the reply
 * screen, and a tap on the like count sends a like request and raises the shown count on success.
 * A long press on the header offers deletion only to the comment's own author. A successful delete
 * removes the entry, refreshes the list and tells the activity to update its comment count.
 */
package com.torbedor.iReader.online.ui.booklist.Comment;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.dj.qinxian.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Entrance.ReplyLauncher;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.online.ui.booklist.detail.BaseCommentAdapter;
import com.torbedor.iReader.online.ui.booklist.detail.CommentHelper;
import com.torbedor.iReader.online.ui.booklist.detail.CommentRequest;
import com.torbedor.iReader.tools.BM;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;
import com.torbedor.iReader.uploadicon.AvatartFrameView;
import com.torbedor.net.OnHttpsEventListener;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentAdapter extends BaseCommentAdapter {
    private int framePadding = Util.dipToPixel2(APP.getAppContext(), 17);
    /**
     * Set once in the constructor and, with ownerName, passed to every reply launch.
     */
    private String ownerId;
    private String ownerName;
    /**
     * The hosting screen, kept so a successful delete can refresh its comment count and so the
     * delete dialog has an activity to build on.
     */
    private ActivityComment activity;

    public CommentAdapter(ActivityComment context, ArrayList comments, String id, String ownerId, String ownerName) {
        super(context, comments, id);
        this.ownerId = ownerId;
        this.ownerName = ownerName;
        activity = context;
    }

    /**
     * Sends a like for the comment. On an OK reply, the count is raised by one inside a post to
     * the count view, so the field and the label change together. Example: likeCount 7 becomes 8
     * and the label then reads 8.
     */
    private void likeComment(final ViewHolder holder, final CommentInfo info) {
        CommentRequest request = new CommentRequest();
        request.like(bookListId, info.commentId, new OnHttpsEventListener() {
            @Override
            public void onHttpEvent(int eventId, Object msg) {
                // 5: response received
                if (eventId == 5) {
                    // A null body ends the callback with no toast at all.
                    if (msg == null) {
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject((String) msg);
                        // When msg is not OK, only code 31201 shows the already-liked toast and
                        // any other code shows nothing. A body missing the msg or code key makes
                        // getString throw, and the catch shows the failure toast.
                        if ("OK".equalsIgnoreCase(json.getString("msg"))) {
                            APP.showToast(APP.getString(R.string.booklist_detail_do_like_sucess));
                            holder.likeCountView.post(new Runnable() {
                                @SuppressLint("SetTextI18n")
                                @Override
                                public void run() {
                                    info.likeCount++;
                                    holder.likeCountView.setText("" + info.likeCount);
                                }
                            });
                        } else if (json.getString("code").equalsIgnoreCase("31201")) {
                            APP.showToast(APP.getString(R.string.booklist_detail_has_do_like));
                        }
                    } catch (Exception e) {
                        APP.showToast(APP.getString(R.string.booklist_detail_do_like_fail));
                    }
                }
            }
        });

    }

    /**
     * Opens the reply screen from the current activity with this comment's id and the list owner's
     * id and name.
     */
    private void replyComment(CommentInfo info){
      ReplyLauncher.launchReply(APP.getCurrActivity(),bookListId,info.commentId,ownerId,ownerName,4356  );
    }

    @Override
    public int getCount() {
        return super.getCount();
    }


    @Override
    public Object getItem(int i) {
        return super.getItem(i);
    }

    @Override
    public long getItemId(int i) {
        return super.getItemId(i);
    }

    /**
     * Rows are inflated once and then reused, and the holder stored in the view's tag spares the
     * findViewById lookups on every rebind.
     */
    @Override
    @SuppressLint({"InflateParams", "SetTextI18n"})
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.booklist_comment_item, null);

            holder.avatarView = (AvatartFrameView) convertView.findViewById(R.id.comment_avatar_iv);
            holder.nameView = (TextView) convertView.findViewById(R.id.comment_name_tv);
            holder.timeView = (TextView) convertView.findViewById(R.id.comment_time_tv);
            holder.contentView = (TextView) convertView.findViewById(R.id.comment_content_tv);
            holder.replyCountView = (TextView) convertView.findViewById(R.id.comment_num_tv);
            holder.likeCountView = (TextView) convertView.findViewById(R.id.comment_like_num_tv);
           holder.headLayout= (LinearLayout) convertView.findViewById(R.id.comment_detail_head_ll);
            holder.headTopLayout= (LinearLayout) convertView.findViewById(R.id.comment_detail_head_top_ll);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final CommentInfo info = comments.get(position);
        // A null entry skips all binding and returns the row unchanged.
        if (info == null) {
            return convertView;
        }

        holder.nameView.setText(info.displayName);
        holder.timeView.setText(CommentHelper.formatTime(info.time));
        holder.contentView.setText(info.getContent());
        holder.replyCountView.setText(info.replyCount + "");
        holder.likeCountView.setText(info.likeCount + "");

        // The row is reset to the default picture before the async load, so a reused row does not
        // keep the previous user's avatar while the new one loads. The tag holds the path that the
        // callback compares against.
        holder.avatarView.setImageResource(R.drawable.profile_default_avatar);
        String icon = PATH.getUsrHeadPicPath(info.userId);
        holder.avatarView.setTag(R.id.bitmap_str_key, icon);
        final ViewHolder imageHolder = holder;
        VolleyLoader.getInstance().get(info.userId, icon, new ImageListener() {
            @Override
            public void onResponse(ImageContainer response, boolean immediate) {
                if (BM.isRecycle(response.mBitmap)) return;
                Object tag = imageHolder.avatarView.getTag(R.id.bitmap_str_key);
                // only apply the bitmap if the view was not recycled for another item
                if (response.mCacheKey.equals(tag))
                    imageHolder.avatarView.setImageBitmap(response.mBitmap);
            }

            // Load errors are ignored, which leaves the default avatar in place.
            @Override
            public void onErrorResponse(ErrorVolley error) {
            }
        });
        holder.avatarView.setFrame(info.avatarFrame);

        // Listeners are set on every bind because the same row views get reused for other
        // positions and must act on this row's info.
        bindItemListeners(holder, info, position);
        return convertView;
    }

    private void bindItemListeners(final ViewHolder holder, final CommentInfo info, final int position) {
        holder.headTopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                replyComment(info);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        holder.replyCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                replyComment(info);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });


        holder.likeCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                likeComment(holder, info);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Returning true consumes the long press in every case, even when no dialog opens, so no
        // click follows it.
        holder.headTopLayout.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Deletion is offered only when CommentHelper.isSameUser matches the comment's
                // user name against the signed-in account's name.
                if(CommentHelper.isSameUser(info.userName, Account.getInstance().getUserName())){
                    showDeleteDialog(info, position);

                }
                return true;
            }

        });

    }

    /**
     * Asks the server to delete the comment and reports the outcome by toast.
     */
    protected void deleteComment(final CommentInfo info, final int position) {
        CommentRequest request = new CommentRequest();
        request.delete(bookListId, info.commentId, new OnHttpsEventListener() {

            @Override
            public void onHttpEvent(int eventId, Object msg) {
                // 0: request failed, 5: response received
                switch (eventId) {
                    case 0:
                        APP.showToast(APP.getString(R.string.booklist_detail_delete_fail));
                        break;
                    case 5:
                        if (msg != null) {
                            try {
                                JSONObject json = new JSONObject((String) msg);
                                int code = json.getInt("code");
                                // Code 0 means success; any other code shows the server's own msg
                                // text.
                                if (code == 0) {
                                    APP.showToast(APP.getString(R.string.booklist_detail_delete_sucess));
                                    // The count update, the removal and the refresh run as one
                                    // task posted to the app's current handler rather than inside
                                    // the callback.
                                    APP.getCurrHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            activity.updateCommentCount();
                                            // The item is removed by looking it up, not by the
                                            // position captured when the row was bound.
                                            comments.remove(info);
                                            notifyDataSetChanged();
                                        }
                                    });
                                } else {
                                    String errMsg = json.getString("msg");
                                    APP.showToast(errMsg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                APP.showToast(APP.getString(R.string.booklist_detail_delete_fail));
                            }
                        } else {
                            APP.showToast(APP.getString(R.string.booklist_detail_delete_fail));
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void appendComments(ArrayList comments) {
        if (comments != null && !comments.isEmpty()) {
            if (this.comments == null) {
                this.comments = new ArrayList<CommentInfo>();
            }
            for (int i = 0; i < comments.size(); i++) {
                CommentInfo info = (CommentInfo) comments.get(i);
                if (info != null && !this.comments.contains(info)) {
                    this.comments.add(info);
                }
            }
        }
    }

    /**
     * Builds a one-option dialog whose only key, 1, maps to the delete label, and choosing that
     * option runs deleteComment. The helper is kept in the dialogHelper field, which the click
     * listener uses to update the dialog's view.
     */
    protected void showDeleteDialog(final CommentInfo info, final int position) {
        Map<Integer, String> map = new ArrayMap<>();
        map.put(1, APP.getString(R.string.local_item_delete));
        dialogHelper = new ListDialogHelper(context, map);
        OnZYItemClickListener clickListener = new OnZYItemClickListener() {
            @Override
            public void onItemClick(final ZYDialog dialog, final AdapterView<?> parent, final View view, final int which, final long id) {
                dialogHelper.updateView(which);
                int clickId = (int) id;
                switch (clickId) {
                    case 1:
                        deleteComment(info, position);
                        break;
                }
            }
        };
        dialogHelper.buildDialogSys(activity, clickListener).show();
    }

    /**
     * Returns the adapter's own list rather than a copy, so changes made through it appear after
     * the next refresh.
     */
    public ArrayList<CommentInfo> getComments() {
        return comments;
    }


    /**
     * Holds the cached child views of one row; each holder is created once per inflated row and
     * reused on every rebind.
     */
    static class ViewHolder {

        private AvatartFrameView avatarView;
        private TextView nameView;
        private TextView timeView;
        private TextView contentView;
        TextView likeCountView;
        private TextView replyCountView;
        private LinearLayout headTopLayout;
        private LinearLayout headLayout;

    }


}
