/*
 * Holds one magazine entry; getMaxVersion reads only its version string.
 */
package com.torbedor.iReader.read.chap;

public class MagazineUpdateInfo {
    public boolean enabled;
    public String version;
    public String url;
    public String coverUrl;
    public String date;
    public String size;
    public String title;
}
