/*
 * Entry holding a name and a path, plus either a flags value or a directory flag depending on the
 * constructor; the shared PARENT_ENTRY, with path "..", is what isParent recognises.
 */
package com.dj.qinxian.chm;

public final class ChmEntryBase {

    protected String name;
    protected String path;
    protected boolean directory;
    protected int flags;

    public static final ChmEntryBase PARENT_ENTRY = new ChmEntryBase("..", "..", false);

    public ChmEntryBase() {
    }

    /**
     * Directory stays false with this constructor, while the other constructor leaves flags at 0.
     */
    public ChmEntryBase(String name, String path, int flags) {

        this.name = name;
        this.path = path;
        this.flags = flags;
    }

    public ChmEntryBase(String name, String path, boolean directory) {

        this.name = name;
        this.path = path;
        this.directory = directory;
    }

    public final String getName() {

        return name;
    }

    public final boolean isDirectory() {

        return directory;
    }

    public final boolean isParent() {
        return null != path && path.equals("..");
    }

    public final String getPath() {
        return path;
    }

    public final int getFlags() {
        return flags;
    }

    @Override
    public final String toString() {
        return name;
    }
}
