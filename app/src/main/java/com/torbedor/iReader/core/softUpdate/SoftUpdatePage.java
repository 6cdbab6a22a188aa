package com.torbedor.iReader.core.softUpdate;

/** A screen that may show the update popup by itself; it says whether only forced updates may. */
public interface SoftUpdatePage {
    boolean showUpdateOnlyForce();
}
