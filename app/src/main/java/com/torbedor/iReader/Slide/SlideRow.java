package com.torbedor.iReader.Slide;

/**
 * One row of the side menu; SlideRowGroup holds a group's rows.
 */
public class SlideRow {
}
