/*
 * Serves one HTTP request either from a stored cache body or from the network, choosing its
 * behaviour from a Type state. An instance built with a non-null body never opens the network and
 * answers headers, request properties and response code from stored maps. An instance built
 * without a body starts as a direct network connection and has the stored request headers passed
 * to it. The owner then either calls setCacheBody, which keeps the network headers but drops the
 * connection in favour of the cached body, or calls setCacheBodyEditor before getInputStream,
 * which makes the returned stream copy every byte read into a disk-cache editor. That stream
 * commits the entry and runs the callback when the body is read to its end, and aborts it on skip
 * or close before then.
 */
package com.baidu.common.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 带磁盘缓存的连接：可直接返回缓存内容，或在读取网络数据的同时写入缓存。
 */
public final class HttpCacheConnection extends HttpURLConnectionProxy {
    /**
     * UNCHECK_CACHED is built from a stored body and uses no network at all; CHECKED_CACHED has
     * had its network headers checked and serves the cached body; CACHING copies the network body
     * into the cache; DIRECT is a plain network pass-through.
     */
    private enum Type {
        UNCHECK_CACHED,CHECKED_CACHED,CACHING,DIRECT
    }

    private DiskLruCache.Editor editor;
    private InputStream writeBody;
    private Callback<HttpCacheConnection> callback;
    private InputStream body;
    private Map<String, List<String>> responseHeaders;
    private Map<String, List<String>> requestHeaders;
    /**
     * Makes complete() run at most once, so a close that follows the end-of-stream commit does not
     * abort the committed entry.
     */
    private boolean done = false;
    protected Type type;

    public HttpURLConnection base(){
        // Every inherited delegating method calls base(), so in this state any one not overridden
        // below, such as getContentLength or getURL, throws instead of opening a connection.
        if(type==Type.UNCHECK_CACHED){
            throw new UnsupportedOperationException();
        }else{
            return super.base();
        }
    }


    public HttpCacheConnection(URL url, Proxy proxy,
            Map<String, List<String>> requestHeaders,
            Map<String, List<String>> responseHeaders,
            InputStream body) {
        super(url, proxy);
        this.requestHeaders = requestHeaders;
        this.responseHeaders = responseHeaders;
        // Type must be set before base() runs, because base() checks it; the stored request
        // headers are then passed to HttpUtil.writeHeaders with the new base connection.
        if (body == null) {
            this.type = Type.DIRECT;
            HttpUtil.writeHeaders(this.base(), requestHeaders);
        } else {
            this.body = body;
            this.type = Type.UNCHECK_CACHED;
        }
    }

    private void complete(OutputStream out, boolean success) throws IOException {
        if (!done) {
            done = true;
            // Success path: the cache stream is flushed and closed before commit, then the
            // callback runs; any exception there is printed and abort is called.
            if (success) {
                try {
                    out.flush();
                    out.close();
                    editor.commit();
                    callback.call(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    editor.abort();
                }
            } else {
                // Failure path, reached from skip or close: the partly written entry is aborted.
                editor.abort();
                out.close();

            }
        }
    }

    public void setCacheBody(InputStream body) {
        this.body = body;
        this.type = Type.CHECKED_CACHED;
        // The network connection was needed only for its headers; getHeaderFields still asks it
        // and falls back to the stored headers if that now fails.
        this.base().disconnect();
    }

    /**
     * @param editor
     * @param complete 监听完成
     */
    public void setCacheBodyEditor(DiskLruCache.Editor editor,
            Callback<HttpCacheConnection> complete) {
        // Must precede getInputStream, because WriteInputStream asks the editor for its output
        // stream as soon as it is built.
        this.type = Type.CACHING;
        this.editor = editor;
        this.callback = complete;
    }

    public Map<String, List<String>> getHeaderFields() {
        // Any exception from the live connection falls back to the stored headers, which may be
        // null.
        if(type!=Type.UNCHECK_CACHED){
            try {
            	return super.getHeaderFields();
			} catch (Exception e) {
			}
        }
        return responseHeaders;
    }

    @Override
    public String getHeaderField(String name) {
         if(type!=Type.UNCHECK_CACHED){
            try {
            	return super.getHeaderField(name);
			} catch (Exception e) {
			}
        }
        // Stored headers yield the last value, so {Content-Type=[a, b]} gives b, while the live
        // path yields the first.
        return responseHeaders == null ? null : lastHeader(responseHeaders,name);
    }

    public void connect() throws IOException {
        // A stored-body instance has nothing to connect.
        if(type!=Type.UNCHECK_CACHED){
            super.connect();
         }
    }
    public InputStream getInputStream() throws IOException {
        // Both cached states hand back the same body stream on every call.
        if(type == Type.UNCHECK_CACHED || type == Type.CHECKED_CACHED){
            return body;
        }else if(type == Type.CACHING){
            synchronized (this) {
                // Built once under the lock, so concurrent callers share one copying stream; if
                // opening fails with ConnectException, writeBody stays null and a later call tries
                // again.
                if (this.writeBody == null) {
                    try {
                        this.writeBody = new WriteInputStream(super.getInputStream());
                    } catch (ConnectException e) {
                        e.printStackTrace();
                        System.out.println(this.getURL());
                        throw e;
                    }
                }
                return this.writeBody;
            }   
        }else{
            return super.getInputStream();
        }
    }

    @Override
    public String getContentEncoding() {
        return type == Type.UNCHECK_CACHED?this.getHeaderField("Content-Encoding"):super.getContentEncoding();
    }

    public void setRequestProperty(String field, String newValue) {
        if(type == Type.UNCHECK_CACHED){
            // Replaces the stored list with a single value; the stored map must be non-null and
            // accept put here.
            this.requestHeaders.put(field, Arrays.asList(new String[]{newValue}));
        }else{
            super.setRequestProperty(field, newValue);
        }
    }

    public Map<String, List<String>> getRequestProperties() {
        return type == Type.UNCHECK_CACHED?this.requestHeaders:super.getRequestProperties();
    }
    public String getRequestProperty(String field) {
        return type == Type.UNCHECK_CACHED?lastHeader(this.requestHeaders,field):super.getRequestProperty(field);
    }

    public OutputStream getOutputStream() throws IOException {
        if(type == Type.UNCHECK_CACHED){
            throw new UnsupportedOperationException();
        }else{
            return super.getOutputStream();
        }
    }

    @Override
    public int getResponseCode() throws IOException {
        // A stored-body instance reports 304 Not Modified without contacting the server.
        return type == Type.UNCHECK_CACHED?HTTP_NOT_MODIFIED:super.getResponseCode();
    }

    /**
     * Every byte returned to the reader is also written to the editor's stream, and end-of-stream
     * commits the entry.
     */
    class WriteInputStream extends FilterInputStream {
        /**
         * Initialised while the stream is being built, so editor must already be set.
         */
        private OutputStream out  = editor.newOutputStream();
        public WriteInputStream(InputStream in) throws IOException {
            super(in);
        }

        public int read() throws IOException {
            int value = super.read();
            if (value < 0){
                complete(out,true);
            }else{
                out.write(value);
            }
            return value;
        }

        public int read(byte[] buffer, int offset, int count) throws IOException {
            int n = super.read(buffer, offset, count);
            // A count of 0 writes nothing; -1 ends the copy and commits.
            if (n < 0){
                complete(out,true);
            }else{
                out.write(buffer, offset, n);
            }
            return n;
        }

        public long skip(long byteCount) throws IOException {
            // Skipped bytes would be missing from the copy, so skipping aborts the entry before
            // delegating.
            complete(out,false);
            return super.skip(byteCount);
        }

        public void close() throws IOException {
            complete(out,false);
            super.close();
        }

        /**
         * A reset would replay bytes that were already copied and write them twice, so mark and
         * reset are both refused.
         */
        public boolean markSupported() {
            return false;
        }

        public synchronized void reset() throws IOException {
            throw new UnsupportedOperationException();
        }

        public synchronized void mark(int readlimit) {
            throw new UnsupportedOperationException();
        }
    }



}
