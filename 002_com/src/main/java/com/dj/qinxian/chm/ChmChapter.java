/*
 * Chapter item that carries a local path, a tree level, a directory flag and a visibility flag;
 * the shared PARENT_CHAPTER, whose path is "..", is the one entry isParent reports as true.
 */
package com.dj.qinxian.chm;

import com.torbedor.iReader.JNI.parser.ChapterItem;

public final class ChmChapter extends ChapterItem {

    String path;
    int level;
    boolean directory;
    boolean visible;

    public static final ChmChapter PARENT_CHAPTER = new ChmChapter("..", "..", false);

    public ChmChapter() {
        super("");
    }

    /**
     * The name is also stored in the inherited mName, which getChapterName and toString return;
     * directory stays false with this constructor.
     */
    public ChmChapter(String name, String localPath, int level) {
        super(name);
        mName = name;
        path = localPath;
        this.level = level;
    }

    /**
     * Level stays 0 with this constructor.
     */
    public ChmChapter(String name, String path, boolean directory) {
        super(name);
        mName = name;
        this.path = path;
        this.directory = directory;
    }

    public final boolean isParent() {
        return null != path && path.equals("..");
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public final boolean isDirectory() {
        return directory;
    }

    public final String getPath() {
        return path;
    }

    public final String getChapterName(String path) {
        return mName;
    }

    public final int getLevel() {
        return level;
    }

    @Override
    public final String toString() {
        return mName;
    }

    public long getOffset() {
        return 0;
    }

    /**
     * Offset and length are fixed at 0 and -1 for every chapter.
     */
    public long getLength() {
        return -1;
    }
}
