/*
 * Plain holder for one highlight: paragraph id, start and end offsets, type and a selected flag.
 */
package com.torbedor.iReader.idea.bean;

public class HighLightPosition {

    public double paragraphId;// # 段落id
    public int    startOffset;// # 标注起始位置
    public int    endOffset;// # 标注结束位置
    public int    highLightType;// # 标注类型

    public boolean selected;

}
