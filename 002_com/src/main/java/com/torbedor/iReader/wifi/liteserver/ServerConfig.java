package com.torbedor.iReader.wifi.liteserver;

public class ServerConfig {
	private int port;
	private int backlog;
	private int threadCount;
	
	/**
	 * 15s
	 */
	private int timeout = 15 * 1000;

	/**
	 * @return the threadCount
	 */
	public int getThreadCount() {
		return threadCount;
	}

	/**
	 * @param backlog
	 *            the backlog to set
	 */
	public void setBacklog(int backlog) {
		this.backlog = backlog;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * @return the backlog
	 */
	public int getBacklog() {
		return backlog;
	}

	/**
	 * @param threadCount
	 *            the threadCount to set
	 */
	public void setThreadCount(int threadCount) {
		this.threadCount = threadCount;
	}

	public void setPort(int port) {
		this.port = port;
	}
	
	

	public int getTimeout() {
		return timeout;
	}

	public int getPort() {
		return port;
	}
	
}
