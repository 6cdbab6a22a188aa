/*
 * A single query reporting whether a connection is gone; HttpRequest implements it.
 */
package com.torbedor.iReader.wifi.liteserver;

public interface ConnectionStatus {
	
	boolean isDisconnected();
	
}
