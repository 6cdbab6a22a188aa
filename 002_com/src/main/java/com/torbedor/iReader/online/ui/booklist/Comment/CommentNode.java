/*
 * A comment tree node: its own id and text, plus child lists of replies and quoted nodes that both
 * start empty.
 */
package com.torbedor.iReader.online.ui.booklist.Comment;

import java.util.ArrayList;

public class CommentNode extends CommentBase {
	
	public int nodeId;
	public String content;
	public ArrayList<CommentNode> replies = new ArrayList<CommentNode>();
	public ArrayList<CommentNode> quotes = new ArrayList<CommentNode>();
	
}
