/*
 * Sends each request on a new background thread to the server address from FrameConstant and hands
 * the outcome to a TaskHandler as a message. doGet puts the encoded parameters in the query
 * string, and doPost writes them as a url-encoded form body, or as multipart when any value is a
 * File. Both end in deliver, which sends code 0 with the body on HTTP 200 and the status code
 * otherwise. An IOException on the way is sent as code -1 with the exception's text. encode and
 * writeMultipart walk the parameter map in insertion order.
 */
package com.welderen.frame.https;

import com.welderen.frame.constant.FrameConstant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络请求，在子线程中访问服务器，结果交给TaskHandler在主线程处理
 */
public class NetWork {

	private static final String CHARSET = "UTF-8";
	/**
	 * Fixed once when the class loads, so every multipart body in the process uses the same
	 * marker, and it must match the one named in the Content-Type header.
	 */
	private static final String BOUNDARY = "----ycm" + System.currentTimeMillis();

	/** GET请求，参数放在地址中 */
	public static void doGet(final Parameter param, final TaskHandler handler) {
		new Thread() {
			@Override
			public void run() {
				try {
					String url = FrameConstant.SERVER_URL + "?" + encode(param);
					HttpURLConnection conn = (HttpURLConnection) new URL(url)
							.openConnection();
					deliver(conn, handler);
				} catch (IOException e) {
					// Failures to connect or read reach TaskHandler.result as code -1, with the
					// exception's toString as the text.
					handler.obtainMessage(-1, e.toString()).sendToTarget();
				}
			}
		}.start();
	}

	/** POST请求，有文件时用multipart上传 */
	public static void doPost(final Parameter param, final TaskHandler handler) {
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(
							FrameConstant.SERVER_URL).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					// Only a File value switches to multipart; string values alone are sent as a
					// form body.
					if (param.hasFile()) {
						conn.setRequestProperty("Content-Type",
								"multipart/form-data; boundary=" + BOUNDARY);
						writeMultipart(param, conn.getOutputStream());
					} else {
						conn.setRequestProperty("Content-Type",
								"application/x-www-form-urlencoded; charset=" + CHARSET);
						OutputStream out = conn.getOutputStream();
						out.write(encode(param).getBytes(CHARSET));
						out.close();
					}
					deliver(conn, handler);
				} catch (IOException e) {
					handler.obtainMessage(-1, e.toString()).sendToTarget();
				}
			}
		}.start();
	}

	/**
	 * Joins key=value pairs with &, each side URL-encoded as UTF-8, and turns non-string values
	 * into text with String.valueOf, so a File becomes its path; for example {t=Login, account=a
	 * b} gives t=Login&account=a+b.
	 */
	private static String encode(Parameter param) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> e : param.params.entrySet()) {
			if (sb.length() > 0)
				sb.append('&');
			sb.append(URLEncoder.encode(e.getKey(), CHARSET)).append('=')
					.append(URLEncoder.encode(String.valueOf(e.getValue()), CHARSET));
		}
		return sb.toString();
	}

	private static void writeMultipart(Parameter param, OutputStream out)
			throws IOException {
		// Each part opens with --boundary and ends with CRLF; the marker written after the loop
		// adds the closing --.
		for (Map.Entry<String, Object> e : param.params.entrySet()) {
			out.write(("--" + BOUNDARY + "\r\n").getBytes(CHARSET));
			// A file part carries its file name and the octet-stream type, followed by the raw
			// bytes of the file.
			if (e.getValue() instanceof File) {
				File file = (File) e.getValue();
				out.write(("Content-Disposition: form-data; name=\"" + e.getKey()
						+ "\"; filename=\"" + file.getName() + "\"\r\n"
						+ "Content-Type: application/octet-stream\r\n\r\n")
						.getBytes(CHARSET));
				InputStream in = new FileInputStream(file);
				copy(in, out);
				in.close();
			} else {
				out.write(("Content-Disposition: form-data; name=\"" + e.getKey()
						+ "\"\r\n\r\n" + e.getValue()).getBytes(CHARSET));
			}
			out.write("\r\n".getBytes(CHARSET));
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes(CHARSET));
		out.close();
	}

	/** 读取返回内容：200时code为0，其它为状态码 */
	private static void deliver(HttpURLConnection conn, TaskHandler handler)
			throws IOException {
		// getResponseCode waits for the reply status and sends the request first if it has not
		// gone yet.
		int status = conn.getResponseCode();
		if (status == HttpURLConnection.HTTP_OK) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			copy(in, body);
			in.close();
			// The whole body is held in memory and decoded as UTF-8 before the message goes to the
			// main thread.
			handler.obtainMessage(0, body.toString(CHARSET)).sendToTarget();
		} else {
			handler.obtainMessage(status, "HTTP " + status + " "
					+ conn.getResponseMessage()).sendToTarget();
		}
		conn.disconnect();
	}

	/**
	 * Copies in 4096-byte chunks until read returns -1; neither stream is closed here, so callers
	 * close them.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1)
			out.write(buf, 0, n);
	}
}
