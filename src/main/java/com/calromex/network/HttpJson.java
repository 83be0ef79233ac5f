/*
 * Issues a GET against the configured server base and turns the JSON body into the requested type.
 * fetch reads the whole body as UTF-8 and fails on any status other than 200. get parses that body
 * with Gson using one fixed date format, and wraps parse errors in IOException so callers need to
 * catch only one exception type. Each call opens and closes its own connection, and no state is
 * shared between calls.
 */
package com.calromex.network;

import com.calromex.AppConstants;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * GET of one of the server's JSON answers and its parsing, shared by the network threads.
 */
final class HttpJson {

	/** Date format of every time in the server's answers. */
	static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Timeouts in milliseconds: 5 s to connect and 10 s for each read.
	 */
	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 10000;

	private HttpJson() {}

	/**
	 * Fetches SERVER_URL_BASEPATH() + path and parses the answer as the given type.
	 * @param path 相对于服务器根地址的路径(含参数)
	 * @param type 结果类型
	 * @return the parsed answer, null when the body is empty
	 * @throws IOException on a network error or an answer other than 200
	 */
	static <T> T get(String path, Type type) throws IOException {
		String json = fetch(AppConstants.SERVER_URL_BASEPATH() + path);
		// Setting the date format lets Date fields in the models parse from the server's date
		// strings; a new Gson is built on every call.
		Gson gson = new GsonBuilder().setDateFormat(DATE_FORMAT).create();
		try {
			return gson.fromJson(json, type);
		} catch (RuntimeException e) {
			throw new IOException("Bad JSON from " + path, e);
		}
	}

	/** URL-encodes a query parameter as UTF-8. */
	static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String fetch(String address) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestProperty("Accept", "application/json");
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " from " + address);
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				// The bytes are collected first and decoded once, so a multi-byte UTF-8 character
				// split across two 4096-byte reads still decodes correctly.
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
