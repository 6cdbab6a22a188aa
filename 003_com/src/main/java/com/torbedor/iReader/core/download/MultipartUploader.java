/*
 * Sends a file as a multipart/form-data body over an HttpChannel. initUpload records the file,
 * target and form field, reads the file size and installs the channel's event listener. upload
 * then builds the body in memory and sends it. Every channel event is passed on to the
 * UploadListener, after deleting the file on a finish event when deleteAfterUpload is set.
 */
package com.torbedor.iReader.core.download;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.UnsupportedEncodingException;

public class MultipartUploader {

	private final static String BOUNDARY = "---------------------------7dc3342271896";
	/**
	 * CRLF, two dashes, the 40-character BOUNDARY, two dashes and CRLF, 48 bytes in all, which is
	 * the size buildChunk reserves.
	 */
	private static final String BOUNDARY_END = "\r\n-----------------------------7dc3342271896--\r\n";
	private final static int CHUNK_SIZE = 1024;

	private HttpChannel channel;
	private String filePath;
	private String url;
	private String fieldName;
	private boolean deleteAfterUpload;
	private UploadListener listener;
	private int totalSize;
	/**
	 * With 0 the whole file is sent in one part; otherwise parts are CHUNK_SIZE bytes, and the
	 * part whose 1-based number equals resumeChunk takes lastChunkSize.
	 */
	private int resumeChunk;
	private int chunkIndex;
	private int lastChunkSize;
	private byte[] buffer;

	private String getUploadFileName() {
		String filename = FILE.getName(filePath);
		// Example: a file named "backup" with no extension is sent as "backup.jpg".
		if(STR.isEmptyNull(FILE.getExt(filePath))) filename+=".jpg";
		return filename;
	}

	private void buildChunk() {
		buffer = null;
		StringBuilder head = new StringBuilder();
		head.append("--").append(BOUNDARY).append("\r\n");
		head.append("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + getUploadFileName() + "\"\r\n");
		head.append("Content-Type: application/octet-stream\r\n");
		head.append("\r\n");
		byte[] headBytes;
		try {
			headBytes = head.toString().getBytes("UTF-8");
		} catch (Exception e) {
			LOG.E("Upload", "Encoding error 1");
			return;
		}
		int readSize;
		if (resumeChunk == 0) readSize = totalSize;
		else if (resumeChunk == chunkIndex + 1) readSize = lastChunkSize;
		else readSize = CHUNK_SIZE;

		// 48 bytes are reserved for the closing boundary
		buffer = new byte[(headBytes.length + readSize + 48)];
		System.arraycopy(headBytes, 0, buffer, 0, headBytes.length);
		int destPos = 0 + headBytes.length;
		// Reads from offset chunkIndex * CHUNK_SIZE, which is 0 on the first call; a 5000-byte
		// file with a 150-byte header fills a 5198-byte buffer. A failed read leaves buffer null.
		if (!FILE.readData(filePath, chunkIndex * CHUNK_SIZE, readSize, buffer, destPos)) {
			buffer = null;
			return;
		}
		destPos += readSize;
		chunkIndex++;

		byte[] endBytes;
		try {
			endBytes = BOUNDARY_END.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			buffer = null;
			LOG.E("Upload", "Encoding error 2");
			return;
		}
		System.arraycopy(endBytes, 0, buffer, destPos, endBytes.length);
	}

	/**
	 * initUpload must run first, since it creates the channel.
	 */
	public void cancel() {
		channel.cancel();
	}

	public void setListener(UploadListener listener) {
		this.listener = listener;
	}

	public void initUpload(String filePath, String url, String fieldName, boolean deleteAfterUpload) {
		this.url = url;
		this.filePath = filePath;
		this.fieldName = fieldName;
		this.deleteAfterUpload = deleteAfterUpload;
		this.totalSize = (int) FILE.getSize(filePath);

		channel = new HttpChannel();
		channel.setOnHttpEventListener(new OnHttpEventListener() {
			@Override
			public void onHttpEvent(AbsHttpChannel channel, int msgType, Object resume) {
				// 5: upload finished
				if (msgType == 5 && (resumeChunk == 0 || resumeChunk == chunkIndex)) {
					// With resumeChunk 0, any finish event qualifies; otherwise the file is
					// deleted only after the last part.
					if (MultipartUploader.this.deleteAfterUpload)
						FILE.delete(MultipartUploader.this.filePath);
				}
				if (MultipartUploader.this.listener != null) 
					MultipartUploader.this.listener.onEvent(msgType, resume);
			}
		});
	}

	public void upload() {
		String url = "";
		url += URL.appendURLParam(this.url);

		buildChunk();
		// If building the body failed, no request is sent and no event reaches the listener.
		if (buffer == null) {
			return;
		}
		channel.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
		channel.getUrlString(url, buffer);
	}
}
