package com.torbedor.iReader.wifi.liteserver;

public interface RequestHandler {

	/**
	 * Returns true if this handler has proper logic to handle the input url
	 */
	boolean matches(String url);

	/**
	 * Handles the given request.
	 */
	void handle(String url, HttpRequest request) throws Exception;
}
