package com.torbedor.iReader.Plug.Service;

/** The document-feature sampling of a local text book: the first 200 characters of a chapter. */
public class DocFeature implements IPlugDFService {
    @Override
    public int getDocStrLen() {
        return 200;
    }

    @Override
    public boolean getDocDirction() {
        return false;
    }
}
