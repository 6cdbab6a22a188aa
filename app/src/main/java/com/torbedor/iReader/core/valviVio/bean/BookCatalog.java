package com.torbedor.iReader.core.valviVio.bean;

/**
 * The catalog part of a cloud book's details (JSON "bookCatalog"): its type and resource.
 */
public class BookCatalog {
    public int type;
    public int bookType;
    public int downloadType;
    public CatalogResInfo catalogResInfo;

    public static class CatalogResInfo {
        public int resourceId;
        public String resourceName;
        public int resourceVersion;
    }
}
