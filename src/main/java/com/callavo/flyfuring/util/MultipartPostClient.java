package com.callavo.flyfuring.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * A multipart/form-data POST (pictures with their text fields): fields and files are written as
 * they are added, getResponseText sends it and reads the answer.
 */
public class MultipartPostClient {
	private static final String CRLF = "\r\n";
	private final String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
	private final HttpURLConnection conn;
	private final DataOutputStream out;

	public MultipartPostClient(String url) throws IOException {
		conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		out = new DataOutputStream(conn.getOutputStream());
	}

	public void addString(String name, String value) throws IOException {
		out.write(("--" + boundary + CRLF + "Content-Disposition: form-data; name=\"" + name + "\"" + CRLF + CRLF
				+ (value == null ? "" : value) + CRLF).getBytes("UTF-8"));
	}

	public void addFile(String name, String fileName, String type, byte[] data) throws IOException {
		out.write(("--" + boundary + CRLF + "Content-Disposition: form-data; name=\"" + name + "\"; filename=\""
				+ fileName + "\"" + CRLF + "Content-Type: " + type + CRLF + CRLF).getBytes("UTF-8"));
		out.write(data);
		out.write(CRLF.getBytes("UTF-8"));
	}

	/** Ends the form, sends it and returns the answer's body; null when the server refuses it. */
	public String getResponseText() throws IOException {
		out.write(("--" + boundary + "--" + CRLF).getBytes("UTF-8"));
		out.flush();
		if (conn.getResponseCode() >= 400) {
			return null;
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1; ) {
			body.write(buf, 0, n);
		}
		in.close();
		return body.toString("UTF-8");
	}

	public void close() {
		try {
			out.close();
		} catch (IOException e) {
			// the connection goes with it
		}
		conn.disconnect();
	}
}
