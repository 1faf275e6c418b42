/*
 * Working replacement for xUtils 2's HttpUtils (com.lidroid.xutils), written for this project.
 * Requests run with java.net.HttpURLConnection on a background thread; onStart, onLoading,
 * onSuccess and onFailure are delivered on the main looper. onFailure comes on an IO error or an
 * HTTP status of 400 and above.
 *
 * When the system property luckdraw.server holds a base URL (e.g. http://127.0.0.1:8080), the
 * scheme://host[:port] of every request URL is replaced by it (path and query are kept), so the
 * fixed hosts in the app reach the local server replacement. Unset, URLs go out as written.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {

	private static final String SERVER_PROPERTY = "luckdraw.server";

	private static final int TIMEOUT = 15 * 1000;
	/** Least time between two onLoading calls, as xUtils' default rate. */
	private static final long LOADING_RATE = 1000;

	private static final Executor EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "HttpUtils");
			thread.setDaemon(true);
			return thread;
		}
	});

	public HttpUtils() {
	}

	/**
	 * Returns nothing and takes only String callbacks, where xUtils' send is generic and returns
	 * an HttpHandler that can cancel the request.
	 */
	public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
		send(method, url, null, callBack);
	}

	public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				postStart(handler, callBack);
				try {
					HttpURLConnection conn = open(method, url, params);
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					copy(conn, out, 0, handler, callBack);
					postSuccess(handler, callBack, out.toString("UTF-8"));
				} catch (HttpException e) {
					postFailure(handler, callBack, e);
				} catch (IOException e) {
					postFailure(handler, callBack, new HttpException(e));
				}
			}
		});
	}

	/**
	 * GETs url into the file target. autoResume continues a partly downloaded file; autoRename
	 * renames the file to the name the reply's Content-Disposition gives, in the same folder.
	 */
	public void download(final String url, final String target, final boolean autoResume,
			final boolean autoRename, final RequestCallBack<File> callBack) {
		// download also returns no handler, so a started download cannot be cancelled.
		final Handler handler = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				postStart(handler, callBack);
				try {
					File file = new File(target);
					File dir = file.getParentFile();
					if (dir != null) {
						dir.mkdirs();
					}
					long offset = autoResume && file.exists() ? file.length() : 0;
					RequestParams params = new RequestParams();
					if (offset > 0) {
						params.addHeader("Range", "bytes=" + offset + "-");
					}
					HttpURLConnection conn = open(HttpRequest.HttpMethod.GET, url, params);
					boolean append = offset > 0 && conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
					OutputStream out = new FileOutputStream(file, append);
					try {
						copy(conn, out, append ? offset : 0, handler, callBack);
					} finally {
						out.close();
					}
					if (autoRename) {
						String name = fileName(conn.getHeaderField("Content-Disposition"));
						if (name != null) {
							File renamed = new File(file.getParentFile(), name);
							if (file.renameTo(renamed)) {
								file = renamed;
							}
						}
					}
					postSuccess(handler, callBack, file);
				} catch (HttpException e) {
					postFailure(handler, callBack, e);
				} catch (IOException e) {
					postFailure(handler, callBack, new HttpException(e));
				}
			}
		});
	}

	/**
	 * The URL with its scheme://host[:port] replaced by the luckdraw.server property, when set.
	 */
	private static String serverUrl(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		int start = url.indexOf("://");
		if (server == null || server.length() == 0 || start < 0) {
			return url;
		}
		int end = start + 3;
		while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
			end++;
		}
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		return server + url.substring(end);
	}

	private static HttpURLConnection open(HttpRequest.HttpMethod method, String url, RequestParams params)
			throws IOException, HttpException {
		HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestMethod(method.name());
		if (params != null) {
			for (Header header : params.getHeaders()) {
				conn.addRequestProperty(header.getName(), header.getValue());
			}
			HttpEntity entity = params.getEntity();
			if (entity != null) {
				if (conn.getRequestProperty("Content-Type") == null && entity.getContentType() != null) {
					conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
				}
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				try {
					entity.writeTo(out);
				} finally {
					out.close();
				}
			}
		}
		int status = conn.getResponseCode();
		if (status >= 400) {
			String message = conn.getResponseMessage();
			conn.disconnect();
			throw new HttpException(message != null ? message : String.valueOf(status));
		}
		return conn;
	}

	/**
	 * Copies the reply body to out, reporting onLoading at the start, at most once a LOADING_RATE
	 * in between, and at the end.
	 */
	private static void copy(HttpURLConnection conn, OutputStream out, long offset, Handler handler,
			RequestCallBack<?> callBack) throws IOException {
		long length = conn.getContentLengthLong();
		long total = length < 0 ? -1 : length + offset;
		long current = offset;
		postLoading(handler, callBack, total, current);
		long last = System.currentTimeMillis();
		InputStream in = conn.getInputStream();
		try {
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
				current += read;
				long now = System.currentTimeMillis();
				if (now - last >= LOADING_RATE) {
					last = now;
					postLoading(handler, callBack, total, current);
				}
			}
		} finally {
			in.close();
			conn.disconnect();
		}
		postLoading(handler, callBack, total, current);
	}

	/**
	 * The file name of a Content-Disposition header (its last path segment), or null.
	 */
	private static String fileName(String disposition) {
		if (disposition == null) {
			return null;
		}
		int index = disposition.indexOf("filename=");
		if (index < 0) {
			return null;
		}
		String name = disposition.substring(index + "filename=".length());
		int end = name.indexOf(';');
		if (end >= 0) {
			name = name.substring(0, end);
		}
		name = new File(name.trim().replace("\"", "")).getName();
		return name.length() == 0 ? null : name;
	}

	private static void postStart(Handler handler, final RequestCallBack<?> callBack) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
	}

	private static void postLoading(Handler handler, final RequestCallBack<?> callBack, final long total,
			final long current) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// isUploading is always false and the request body reports no progress, where
				// xUtils reports upload progress with true.
				callBack.onLoading(total, current, false);
			}
		});
	}

	private static <T> void postSuccess(Handler handler, final RequestCallBack<T> callBack, final T result) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(new ResponseInfo<T>(result));
			}
		});
	}

	private static void postFailure(Handler handler, final RequestCallBack<?> callBack, final HttpException error) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, error.getMessage());
			}
		});
	}
}
