package com.torbedor.iReader.ui.view.widget.editor.bean;

/**
 * One emoji of the editor's emoji packs, a row of the zyeditoremot table (EmotDao): its pack, name,
 * place in the pack, sticker and whether it is still valid (1) or withdrawn (0).
 */
public class EmotInfo {
    public int id;
    public int pack_id;
    public String name;
    public int order;
    public String sticker_url;
    public int style;
    public int row;
    public String sticker_str;
    public long updated_time;
    public int valid;
}
