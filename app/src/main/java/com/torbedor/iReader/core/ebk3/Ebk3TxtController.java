package com.torbedor.iReader.core.ebk3;

/** The chapters of an EBK3 text book: Ebk3Controller under the name the fee manager uses for them. */
public class Ebk3TxtController {
    private static final Ebk3TxtController INSTANCE = new Ebk3TxtController();

    public static Ebk3TxtController getInstance() {
        return INSTANCE;
    }

    public void deleteBook(String key) {
        Ebk3Controller.getInstance().deleteBook(key);
    }
}
