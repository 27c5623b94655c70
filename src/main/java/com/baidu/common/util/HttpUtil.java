/*
 * A single shared helper that builds URL query strings, opens local-file or HTTP connections, and
 * reads responses as streams, text, JSON-decoded objects or bitmaps. The getAs methods go through
 * loadText or getAsStream into doRequest. doRequest sends absolute paths and file URLs to a file
 * connection. It hands GETs to the static responseCache once initCache has run, and otherwise
 * opens a direct or proxied connection carrying defaultRequestHeaders. The static initializer sets
 * process-wide connection properties before the instance is created.
 */
package com.baidu.common.util;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.xidea.el.json.JSONDecoder;

public class HttpUtil {
	private static HttpUtil instance;
	/**
	 * Items compare by regex source, so adding a pattern whose source is already present keeps the
	 * earlier item and its strategy.
	 */
	private LinkedHashSet<CacheStrategyItem> strategies = new LinkedHashSet<CacheStrategyItem>(
			10, 0.75f);
	/**
	 * Shared by every caller; stays null until initCache runs, and while null GET requests go
	 * straight to the network.
	 */
	static HttpCacheImpl responseCache;
	private static Charset DEFAULT_CHARSET;
	static {
		// Turns off keep-alive for the whole process on Android 2.1 and earlier.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) {
			System.setProperty("http.keepAlive", "false");
		}
		// This setting is static, so it applies to every HttpURLConnection in the process, not
		// just those opened here.
		HttpURLConnection.setFollowRedirects(true);
		System.out.println(HttpURLConnection.getFollowRedirects());
		DEFAULT_CHARSET = Charset.forName("UTF-8");
		instance = new HttpUtil();
	}
	/**
	 * Sent with each network request and also handed to the cache for GETs; it starts with one
	 * User-Agent value.
	 */
	private Map<String, List<String>> defaultRequestHeaders = new HashMap<String, List<String>>();

	private HttpUtil() {
		defaultRequestHeaders.put("User-Agent",
				Arrays.asList(new String[] { "Baike" }));
	}

	public static HttpUtil getInstance() {
		return instance;
	}

	public void addCachePattern(Pattern pattern, Boolean strategy) {
		strategies.add(new CacheStrategyItem(pattern, strategy));
	}

	/**
	 * If the cache constructor throws, the assignment never happens and any earlier cache stays in
	 * use.
	 */
	public void initCache(Application context, File dir, int cacheSize)
			throws IOException {
		responseCache = new HttpCacheImpl(context, dir, cacheSize);
	}

	public String buildURL(String base, String... params) {
		return buildURL(base, DEFAULT_CHARSET, params);
	}

	public String buildQuery(String... params) {
		return buildQuery(DEFAULT_CHARSET, params);
	}

	public String buildURL(String base, Charset charset, String... params) {
		if (base == null) {
			return buildQuery(charset, params);
		} else {
			StringBuilder buf = new StringBuilder(base);
			char index = '?';
			if (base.lastIndexOf('?') != -1) {
				index = '&';
			}
			for (String param : params) {
				buf.append(index);
				index = '&';
				appendParam(buf, charset, param);
			}
			return buf.toString();
		}
	}

	/**
	 * With no params this returns an empty string; params are joined by '&' with no leading
	 * separator.
	 */
	public String buildQuery(Charset charset, String... params) {
		StringBuilder buf = new StringBuilder();
		boolean join = false;
		for (String param : params) {
			if (join) {
				buf.append('&');
			} else {
				join = true;
			}
			appendParam(buf, charset, param);
		}
		return buf.toString();
	}

	/**
	 * Logs and returns null on IOException; a returned stream is the caller's to close.
	 */
	public InputStream getAsStream(String url) {
		InputStream stream = null;
		try {
			stream = doRequest(url, "GET", null).getInputStream();
		} catch (IOException e) {
			Log.e("http", e.getMessage(), e);
		}
		return stream;
	}

	/**
	 * Paths starting with "/" are treated as absolute local file paths. For GET, the query moves
	 * into the URL and is cleared so no body is sent.
	 */
	public URLConnection doRequest(String path, String method, String query)
			throws IOException {
		URLConnection conn;
		if (path.startsWith("file://")) {
			URL url = new URL(path);
			conn = url.openConnection();
		} else if (path.startsWith("/")) {
			URL url = new URL("file://" + path);
			conn = url.openConnection();
		} else {
			boolean isGet = "GET".equalsIgnoreCase(method);
			if (isGet) {
				path = joinQuery(path, query);
				query = null;
			}
			URI uri = URI.create(path);
			if (isGet && responseCache != null) {
				// With a cache in place, GET connections come from the cache together with the
				// default headers, and the proxy lookup below is skipped.
				conn = responseCache.require(uri, defaultRequestHeaders, null);
			} else {
				Proxy proxy = ApplicationStateManager.getInstance().getProxy();
				URL url = uri.toURL();
				if (proxy == null) {
					conn = url.openConnection();
				} else {
					conn = url.openConnection(proxy);
				}
				if (query != null) {
					// getBytes uses the platform default charset, and Content-Length is the byte
					// count rather than the character count.
					byte[] data = query.getBytes();
					HttpURLConnection hconn = (HttpURLConnection) conn;
					hconn.setRequestMethod(method);
					hconn.setDoOutput(true);
					conn.setRequestProperty("Content-Length",
							String.valueOf(data.length));
					// Headers must be set before getOutputStream, because request properties
					// cannot change once the connection is open.
					writeHeaders(conn, defaultRequestHeaders);
					conn.getOutputStream().write(data);
				} else {
					((HttpURLConnection) conn).setRequestMethod(method);
					writeHeaders(conn, defaultRequestHeaders);
				}
			}
		}
		return conn;
	}

	/**
	 * setRequestProperty replaces any earlier value, so only the last value in each list takes
	 * effect.
	 */
	static void writeHeaders(URLConnection conn, Map<String, List<String>> headers) {
		for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
			String field = entry.getKey();
			List<String> values = entry.getValue();
			for (String value : values) {
				conn.setRequestProperty(field, value);
			}
		}
	}

	static String joinQuery(String path, String query) {
		if (query != null) {
			return path + (path.indexOf('?') >= 0 ? '&' : '?') + query;
		}
		return path;
	}

	public String getAsString(String url) {
		return loadText(url, null);
	}

	public <T> T getAsObject(String url, Class<T> type) {
		return new JSONDecoder(false).decode(getAsString(url), type);
	}

	public <T> List<T> getAsList(String url, Class<T> type) {
		return new JSONDecoder(false).decodeList(getAsString(url), type);
	}
	
	/**
	 * If the request failed, the stream passed to createBitmap is null.
	 */
	public Bitmap getAsBitmap(String url){
		return ImageUtil.getInstance().createBitmap(url,getAsStream(url));
	}

	/**
	 * A null post means GET; otherwise a POST with post as the body. A null url or an IOException
	 * yields null.
	 */
	String loadText(String url, String post) {
		if (url == null) {
			return null;
		}
		try {
			final URLConnection conn = doRequest(url, post == null ? "GET"
					: "POST", post);
			InputStream in = conn.getInputStream();
			return loadTextAndClose(in, conn);
		} catch (IOException e) {
			Log.e("http", e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Reads the whole stream as text, wraps read or close failures in RuntimeException, and closes
	 * the stream in every case. A null stream gives null.
	 */
	static String loadTextAndClose(InputStream in, URLConnection conn) {
		if (in != null) {
			try {
				// The charset comes from the Content-Type header, e.g. "text/html; charset=GBK".
				String type = conn.getHeaderField("Content-Type");
				int at = type == null ? -1 : type.toLowerCase(Locale.US).indexOf("charset=");
				// Example: a Content-Type of text/html; charset="gbk"; x=y gives "gbk", after
				// splitting at ';', removing quotes and trimming.
				String encoding = at < 0 ? null : type.substring(at + 8).split(";")[0]
						.replace("\"", "").trim();
				// Falls back to UTF-8 when the content type names no charset.
				if (encoding == null) {
					encoding = DEFAULT_CHARSET.name();
				}
				Reader r = new InputStreamReader(in, encoding);
				StringBuilder out = new StringBuilder();
				char[] buf = new char[1024];
				int c;
				// read returns -1 at end of stream, which ends the loop.
				while ((c = r.read(buf)) >= 0) {
					out.append(buf, 0, c);
				}
				return out.toString();
			} catch (IOException e) {
				throw new RuntimeException(e);
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		}
		return null;
	}

	/**
	 * A single scan records the first '=' and the first and last characters outside the unreserved
	 * set. The name part is encoded only if an unsafe character comes before the '='. The value
	 * part is encoded only if one comes after it. Example: "q=a b" has equal=1 and start=end=3, so
	 * it becomes "q=a+b". Later '=' characters are not counted as unsafe, so "a=b=c" passes
	 * through unchanged.
	 */
	private void appendParam(StringBuilder buf, Charset charset, String arg) {
		final int len = arg.length();
		int equal = -1, start = -1, end = -1;
		for (int i = 0; i < len; i++) {
			final char c = arg.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9') || c == '-' || c == '_'
					|| c == '.' || c == '*') {
				// safe character, never needs encoding
			} else if (c == '=') {
				if (equal == -1) {
					equal = i;
				}
			} else {
				if (start == -1)
					start = i;
				end = i;
			}
		}
		try {
			if (start >= 0) {
				String cs = charset.name();
				if (equal >= 0) {
					if (start < equal) {
						buf.append(URLEncoder.encode(arg.substring(0, equal),
								cs));
						buf.append('=');
					} else {
						buf.append(arg.substring(0, equal + 1));
					}
					String value = arg.substring(equal + 1);
					if (end > equal) {
						value = URLEncoder.encode(value, cs);
					}
					buf.append(value);
				} else {
					buf.append(URLEncoder.encode(arg, cs));
				}
			} else {
				buf.append(arg);
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Pairs a URL pattern with a cache strategy; identity comes from the regex source, not the
	 * Pattern object.
	 */
	static class CacheStrategyItem {
		private Pattern pattern;
		private String source;
		private Boolean strategy;

		public CacheStrategyItem(Pattern pattern, Boolean strategy) {
			super();
			this.pattern = pattern;
			this.source = pattern.pattern();
			this.strategy = strategy;
		}

		@Override
		public int hashCode() {
			return source.hashCode();
		}

		@Override
		public boolean equals(Object other) {
			return (other instanceof CacheStrategyItem)
					&& source.equals(((CacheStrategyItem) other).source);
		}

		/**
		 * Uses find, so the pattern may match anywhere in the URL. It returns null rather than a
		 * strategy when there is no match.
		 */
		public Boolean getStrategy(URL url) {
			String key = url.toString();
			return pattern.matcher(key).find() ? strategy : null;
		}

	}

	/**
	 * Does nothing when initCache has not been called.
	 */
	public void removeCache(String key) {
		if(responseCache!=null){
			responseCache.removeCache(key);
		}
	}

}
