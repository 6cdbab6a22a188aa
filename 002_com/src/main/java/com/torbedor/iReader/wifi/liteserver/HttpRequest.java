/*
 * Holds one connection's state: its streams, socket, character session reader, parsed and raw
 * headers, and params, all assigned through setters. Handlers read headers from it, read the body
 * through the session or input stream, and write their response to output. close releases input,
 * output and socket.
 */
package com.torbedor.iReader.wifi.liteserver;

import com.dj.qinxian.server.StreamCharReader;
import com.torbedor.iReader.wifi.http.RequestParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class HttpRequest implements ConnectionStatus {
	private RequestParams params;

	private Headers headers;

	private InputStream input;

	private OutputStream output;

	/**
	 * Field initializers run before the constructor body, so every request gets its own parser
	 * bound to itself.
	 */
	private RequestParser parser = new RequestParser(this);

	private StreamCharReader session;

	private Headers rawHeaders;
	private Socket socket;

	public HttpRequest() {
	}

	public Headers getHeaders() {
		return headers;
	}

	/**
	 * Returns 0 when the header is missing or not an integer, or when headers is null. The lookup
	 * is case-sensitive on "Content-Length".
	 */
	public int getContentLength() {
		try {
			return Integer.parseInt(getHeaders().getHeader("Content-Length"));
		} catch (Exception e) {

		}
		return 0;
	}

	public InputStream getInput() {
		return input;
	}

	/**
	 * Returns the Accept-Encoding header.
	 */
	public String getAcceptEncoding() {
		return getHeaders().getHeader("Accept-Encoding");
	}

	public OutputStream getOutput() {
		return output;
	}

	protected void setParams(RequestParams params) {
		this.params = params;
	}

	public StreamCharReader getSession() {
		return session;
	}

	public void setSession(StreamCharReader session) {
		this.session = session;
	}

	protected RequestParams getParams() {
		return params;
	}

	protected void setRawHeaders(Headers wantsToBeParsed) {
		this.rawHeaders = wantsToBeParsed;
	}

	protected Headers getRawHeaders() {
		return rawHeaders;
	}

	protected void setHeaders(Headers headers) {
		this.headers = headers;
	}

	public void setInput(InputStream input) {
		this.input = input;
	}

	public void setOutput(OutputStream output) {
		this.output = output;
	}

	/**
	 * Closes input, then output, then socket. The first IOException stops the remaining closes.
	 */
	public void close() {
		try {
			if (input != null) {
				input.close();
			}
			if (output != null) {
				output.close();
			}
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setSocket(Socket socket) {
		this.socket = socket;
	}

	public Socket getSocket() {
		return socket;
	}

	public boolean isClosed() {
		// A null socket counts as closed, as does a socket that is unconnected, closed, or shut
		// down in either direction.
		return socket == null || !socket.isConnected() || socket.isClosed() || socket.isInputShutdown()
				|| socket.isOutputShutdown();
	}

	@Override
	public boolean isDisconnected() {
		return isClosed();

	}

	public RequestParser getParser() {
		return parser;
	}

	public String getContentType() {
		// Exact-case lookup, so it returns null unless the header was stored as "Content-Type".
		return getHeaders().getHeader("Content-Type");
	}

}
