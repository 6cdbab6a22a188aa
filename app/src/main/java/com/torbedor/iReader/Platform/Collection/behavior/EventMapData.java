package com.torbedor.iReader.Platform.Collection.behavior;

import androidx.collection.SimpleArrayMap;

import java.util.List;

/**
 * One page click or show event of the behaviour log: the page it happened on, the resource
 * clicked or shown, the exposed blocks and extra values.
 */
public class EventMapData {
    public String page_type;
    public String page_name;
    public String page_key;
    public String cli_res_type;
    public String cli_res_id;
    public String cli_res_name;
    public String block_type;
    public String block_name;
    public String block_id;
    public String block_pos;
    public String station_uid;
    public List<ExposeBlock> blocks;
    public SimpleArrayMap<String, ?> ext;
}
