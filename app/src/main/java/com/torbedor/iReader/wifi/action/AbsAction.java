package com.torbedor.iReader.wifi.action;

import com.torbedor.iReader.wifi.liteserver.HttpRequest;

/**
 * An action of the Wi-Fi transfer page (?doAction=Name runs the class of that name in this
 * package); its result goes back as JSON.
 */
public abstract class AbsAction {
    public abstract Object execute(String url, HttpRequest request) throws Exception;
}
