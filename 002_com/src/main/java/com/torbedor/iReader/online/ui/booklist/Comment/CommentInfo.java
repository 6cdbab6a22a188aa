/*
 * Adds author id, avatar frame, and reply and like counts to CommentBase.
 */
package com.torbedor.iReader.online.ui.booklist.Comment;

public class CommentInfo extends CommentBase {
	public String userId;
	public String avatarFrame;
    public int replyCount;
    public int likeCount;

}
