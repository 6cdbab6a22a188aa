package com.torbedor.iReader.ui.view.widget.editor.bean;

/**
 * One emoji pack of the editor, a row of the zyeditorpack table (EmotPackDao): its name, where it
 * may be used, its sizes and grid, its place in the list, its icon and texts, price and whether
 * the user owns it.
 */
public class EmotPackInfo {
    public int id;
    public String name;
    public String support_entrace;
    public int type;
    public String pack_url;
    public int show_width;
    public int show_height;
    public int edit_width;
    public int edit_height;
    public int row;
    public int col;
    public int order;
    public String icon;
    public String desc1;
    public String desc2;
    public String base_price;
    public String amount;
    public int is_free;
    public int own;
    public long updated_time;
}
