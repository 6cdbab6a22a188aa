package com.torbedor.iReader.ui.fragment.base;

/** Keeps a fragment that a page hosts itself (a book store channel), to reuse or release it. */
public class FragmentClient {

    private final BaseFragment mHost;

    public FragmentClient(BaseFragment host) {
        mHost = host;
    }

    public BaseFragment getHost() {
        return mHost;
    }
}
