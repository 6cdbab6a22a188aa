package com.torbedor.iReader.Plug.Service;

/** How much text a document-feature service samples from each chapter, and from which end. */
public interface IPlugDFService {
    /** Characters taken from a chapter. */
    int getDocStrLen();

    /** True to take them from the chapter's end, false from its start. */
    boolean getDocDirction();
}
