package com.torbedor.iReader.core.ebk3;

/** The chapters of an EBK3 zip (comic) book: Ebk3Controller under the name the fee manager uses for them. */
public class Ebk3ZipController {
    private static final Ebk3ZipController INSTANCE = new Ebk3ZipController();

    public static Ebk3ZipController getInstance() {
        return INSTANCE;
    }

    public void deleteBook(String key) {
        Ebk3Controller.getInstance().deleteBook(key);
    }
}
