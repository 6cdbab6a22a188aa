package com.torbedor.iReader.online.ui.booklist.Comment;

/**
 * The base of a book list's comment (CommentInfo). The built code reads none of its fields: the
 * comment pages that would are in no part.
 */
public class CommentBase {
}
