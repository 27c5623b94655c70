/*
 * Wraps a real HttpURLConnection and forwards nearly every call to it, so subclasses can present
 * cached or substituted data through the standard connection API. The real connection is opened
 * lazily by base(), from the inherited url field and the optional Proxy, the first time any
 * delegating method runs; constructing the wrapper does no I/O. Because the delegating methods
 * call this.base() rather than the field, a subclass that overrides base() controls all of them at
 * once, for example by refusing to open a connection. The wrapper's own inherited URLConnection
 * state keeps its defaults, while timeouts, headers, flags and streams all live on the base
 * connection.
 */
package com.baidu.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.security.Permission;
import java.util.List;
import java.util.Map;

public class HttpURLConnectionProxy extends HttpURLConnection {
    /**
     * Null until the first base() call; after that, every method reuses the same opened
     * connection. Subclasses reading the field directly bypass the lazy opening.
     */
    protected HttpURLConnection base;
    /**
     * Null means openConnection() without a proxy; otherwise openConnection(proxy) is used. Only
     * base() and usingProxy read it.
     */
    private Proxy proxy;
    public HttpURLConnection base() {
        if (this.base == null) {
            try {
                // openConnection only prepares a connection object and does not contact the
                // server. An IOException is rethrown unchecked so that getters with no throws
                // clause, such as getContentLength, can call base().
                this.base = (HttpURLConnection) (this.proxy == null?this.url.openConnection():this.url.openConnection(proxy));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return this.base;
    }
    /**
     * super(url) stores the url field that base() opens later.
     */
    public HttpURLConnectionProxy(URL url,Proxy proxy) {
    	super(url);
    	this.proxy = proxy;
    }
    @Override
    public void connect() throws IOException {
        // The wrapper's own inherited connected flag is never set, so connection state is known
        // only through base().
        this.base().connect();
    }
    /* (non-Javadoc)
     * @see java.net.HttpURLConnection#getAllowUserInteraction()
     */
    public boolean getAllowUserInteraction() {
        return this.base().getAllowUserInteraction();
    }
    /* (non-Javadoc)
     * @see java.net.HttpURLConnection#getContent()
     */
    public Object getContent() throws IOException {
        return this.base().getContent();
    }
    /* (non-Javadoc)
     * @see java.net.HttpURLConnection#equals(java.lang.Object)
     */
    public boolean equals(Object o) {
        // equals compares the base connection with o, and hashCode also uses the base, so both
        // create the base connection on first use.
        return this.base().equals(o);
    }
    /* (non-Javadoc)
     * @see java.net.HttpURLConnection#getContent(java.lang.Class<?>[])
     */
    public Object getContent(@SuppressWarnings("rawtypes") Class[] types)
            throws IOException {
        return this.base().getContent(types);
    }
    /* (non-Javadoc)
     * @see java.net.HttpURLConnection#hashCode()
     */
    public int hashCode() {
        return this.base().hashCode();
    }
    /* (non-Javadoc)
     * @see java.net.HttpURLConnection#getContentLength()
     */
    public int getContentLength() {
        // Returns -1 when the length is unknown, as URLConnection does; HttpCacheImpl compares
        // this value with a stored length.
        return this.base().getContentLength();
    }
    /* (non-Javadoc)
     * @see java.net.HttpURLConnection#getContentType()
     */
    public String getContentType() {
    	String type = null;
        // Unlike the other getters, failures here are swallowed: the exception is printed with the
        // URL and null is returned, so HttpCacheImpl's useResponseCache sees a missing content
        // type rather than an exception.
        try {
			type = this.base().getContentType();
		} catch (Exception e) {
			System.out.println("server 端拒绝链接："+this.getURL());
		}
        return type;
    }
    /* (non-Javadoc)
     * @see java.net.HttpURLConnection#getDate()
     */
    public long getDate() {
        return this.base().getDate();
    }
    /* (non-Javadoc)
     * @see java.net.HttpURLConnection#getDefaultUseCaches()
     */
    public boolean getDefaultUseCaches() {
        return this.base().getDefaultUseCaches();
    }
    /* (non-Javadoc)
     * @see java.net.HttpURLConnection#getDoInput()
     */
    public boolean getDoInput() {
        return this.base().getDoInput();
    }
    /* (non-Javadoc)
     * @see java.net.HttpURLConnection#getDoOutput()
     */
    public boolean getDoOutput() {
        return this.base().getDoOutput();
    }
    /* (non-Javadoc)
     * @see java.net.HttpURLConnection#getExpiration()
     */
    public long getExpiration() {
        return this.base().getExpiration();
    }
    /* (non-Javadoc)
     * @see java.net.HttpURLConnection#getHeaderField(int)
     */
    public String getHeaderField(int pos) {
        return this.base().getHeaderField(pos);
    }
    /* (non-Javadoc)
     * @see java.net.HttpURLConnection#getHeaderField(java.lang.String)
     */
    public String getHeaderField(String name) {
    	// Goes through this.getHeaderFields(), which subclasses override, so the lookup follows
    	// their header source. It returns the first value, whereas lastHeader returns the last:
    	// with {X=[a, b]} this gives a and lastHeader gives b.
    	List<String> list = this.getHeaderFields().get(name);
    	return list == null?null:list.get(0);
    }
    /* (non-Javadoc)
     * @see java.net.HttpURLConnection#getHeaderFields()
     */
    public Map<String, List<String>> getHeaderFields() {
        // Reading response headers makes the base connection connect and send its request if it
        // has not yet done so.
        return this.base().getHeaderFields();
    }
    /* (non-Javadoc)
     * @see java.net.URLConnection#getRequestProperties()
     */
    public Map<String, List<String>> getRequestProperties() {
        // Per URLConnection rules, request properties cannot be read once the base connection has
        // connected; it throws IllegalStateException then.
        return this.base().getRequestProperties();
    }
    /* (non-Javadoc)
     * @see java.net.URLConnection#addRequestProperty(java.lang.String, java.lang.String)
     */
    public void addRequestProperty(String field, String newValue) {
        this.base().addRequestProperty(field, newValue);
    }
    /* (non-Javadoc)
     * @see java.net.HttpURLConnection#getHeaderFieldInt(java.lang.String, int)
     */
    public int getHeaderFieldInt(String field, int defaultValue) {
        return this.base().getHeaderFieldInt(field, defaultValue);
    }
    /* (non-Javadoc)
     * @see java.net.HttpURLConnection#disconnect()
     */
    public void disconnect() {
        // If none exists yet, base() first creates a base connection object, which is then
        // disconnected.
        this.base().disconnect();
    }
    /* (non-Javadoc)
     * @see java.net.HttpURLConnection#getHeaderFieldKey(int)
     */
    public String getHeaderFieldKey(int posn) {
        return this.base().getHeaderFieldKey(posn);
    }
    /* (non-Javadoc)
     * @see java.net.HttpURLConnection#getErrorStream()
     */
    public InputStream getErrorStream() {
        return this.base().getErrorStream();
    }
    /* (non-Javadoc)
     * @see java.net.HttpURLConnection#getIfModifiedSince()
     */
    public long getIfModifiedSince() {
        return this.base().getIfModifiedSince();
    }
    /* (non-Javadoc)
     * @see java.net.HttpURLConnection#getPermission()
     */
    public Permission getPermission() throws IOException {
        return this.base().getPermission();
    }
    /* (non-Javadoc)
     * @see java.net.HttpURLConnection#getInputStream()
     */
    public InputStream getInputStream() throws IOException {
        // Reading the body connects the base connection if needed; HttpCacheConnection overrides
        // this to hand out cached or copying streams.
        return this.base().getInputStream();
    }
    /* (non-Javadoc)
     * @see java.net.HttpURLConnection#getLastModified()
     */
    public long getLastModified() {
        return this.base().getLastModified();
    }
    /* (non-Javadoc)
     * @see java.net.HttpURLConnection#getRequestMethod()
     */
    public String getRequestMethod() {
        return this.base().getRequestMethod();
    }
    /* (non-Javadoc)
     * @see java.net.HttpURLConnection#getOutputStream()
     */
    public OutputStream getOutputStream() throws IOException {
        // Per URLConnection rules, setDoOutput(true) must have been called on the base connection
        // first, or this throws.
        return this.base().getOutputStream();
    }
    /* (non-Javadoc)
     * @see java.net.HttpURLConnection#getResponseCode()
     */
    public int getResponseCode() throws IOException {
        return this.base().getResponseCode();
    }
    /* (non-Javadoc)
     * @see java.net.HttpURLConnection#getResponseMessage()
     */
    public String getResponseMessage() throws IOException {
        return this.base().getResponseMessage();
    }
    /* (non-Javadoc)
     * @see java.net.URLConnection#getRequestProperty(java.lang.String)
     */
    public String getRequestProperty(String field) {
        return this.base().getRequestProperty(field);
    }
    /* (non-Javadoc)
     * @see java.net.HttpURLConnection#getURL()
     */
    public URL getURL() {
        // The URL comes from the base connection, not the inherited url field, so this also
        // triggers base().
        return this.base().getURL();
    }
    /* (non-Javadoc)
     * @see java.net.HttpURLConnection#getUseCaches()
     */
    public boolean getUseCaches() {
        return this.base().getUseCaches();
    }
    /* (non-Javadoc)
     * @see java.net.HttpURLConnection#setRequestMethod(java.lang.String)
     */
    public void setRequestMethod(String method) throws ProtocolException {
        // Must be called before the base connection connects; the connection rejects a method
        // change afterwards.
        this.base().setRequestMethod(method);
    }
    /* (non-Javadoc)
     * @see java.net.HttpURLConnection#usingProxy()
     */
    public boolean usingProxy() {
        // Answers from the proxy field alone, without opening the base connection; any non-null
        // Proxy, including Proxy.NO_PROXY, reports true.
        return this.proxy!=null;
    }
    /* (non-Javadoc)
     * @see java.net.URLConnection#getContentEncoding()
     */
    public String getContentEncoding() {
        return this.base().getContentEncoding();   
    }
    /* (non-Javadoc)
     * @see java.net.HttpURLConnection#getInstanceFollowRedirects()
     */
    public boolean getInstanceFollowRedirects() {
        return this.base().getInstanceFollowRedirects(); 
    }

    /* (non-Javadoc)
     * @see java.net.HttpURLConnection#setInstanceFollowRedirects(boolean)
     */
    public void setInstanceFollowRedirects(boolean followRedirects) {
        this.base().setInstanceFollowRedirects(followRedirects);
    }
    /* (non-Javadoc)
     * @see java.net.HttpURLConnection#getHeaderFieldDate(java.lang.String, long)
     */
    public long getHeaderFieldDate(String field, long defaultValue){
        return this.base().getHeaderFieldDate(field,defaultValue);
    }
    /* (non-Javadoc)
     * @see java.net.HttpURLConnection#setFixedLengthStreamingMode(int contentLength)
     */
    public void setFixedLengthStreamingMode(int contentLength) {
        // Streaming modes apply to the request body and, like the other setters here, must be set
        // before the base connection connects.
        this.base().setFixedLengthStreamingMode(contentLength);
    }
    /* (non-Javadoc)
     * @see java.net.HttpURLConnection#setChunkedStreamingMode(int chunkLength)
     */
    public void setChunkedStreamingMode(int chunkLength) {
        this.base().setChunkedStreamingMode(chunkLength);
    }
    /* (non-Javadoc)
     * @see java.net.HttpURLConnection#setAllowUserInteraction(boolean)
     */
    public void setAllowUserInteraction(boolean newValue) {
        this.base().setAllowUserInteraction(newValue);
    }
    /* (non-Javadoc)
     * @see java.net.HttpURLConnection#setDefaultUseCaches(boolean)
     */
    public void setDefaultUseCaches(boolean newValue) {
        this.base().setDefaultUseCaches(newValue);        
    }
    /* (non-Javadoc)
     * @see java.net.HttpURLConnection#setDoInput(boolean)
     */
    public void setDoInput(boolean newValue) {
        this.base().setDoInput(newValue);
        
    }
    /* (non-Javadoc)
     * @see java.net.HttpURLConnection#setDoOutput(boolean)
     */
    public void setDoOutput(boolean newValue) {
        this.base().setDoOutput(newValue);        
    }
    /* (non-Javadoc)
     * @see java.net.HttpURLConnection#setIfModifiedSince(long)
     */
    public void setIfModifiedSince(long newValue) {
        this.base().setIfModifiedSince(newValue);        
    }
    /* (non-Javadoc)
     * @see java.net.HttpURLConnection#setRequestProperty(java.lang.String, java.lang.String)
     */
    public void setRequestProperty(String field, String newValue) {
        // Replaces any existing values for field on the base connection, whereas
        // addRequestProperty appends; throws IllegalStateException once the base has connected.
        this.base().setRequestProperty(field, newValue);
    }
    /* (non-Javadoc)
     * @see java.net.HttpURLConnection#setUseCaches(boolean)
     */
    public void setUseCaches(boolean newValue) {
        this.base().setUseCaches(newValue);
    }
    /* (non-Javadoc)
     * @see java.net.HttpURLConnection#setConnectTimeout(int)
     */
    public void setConnectTimeout(int timeoutMillis) {
        // Timeouts are held only by the base connection, so setting one creates the base object
        // but sends nothing over the network.
        this.base().setConnectTimeout(timeoutMillis);
    }
    /* (non-Javadoc)
     * @see java.net.HttpURLConnection#getConnectTimeout()
     */
    public int getConnectTimeout() {
        return this.base().getConnectTimeout();
    }
    /* (non-Javadoc)
     * @see java.net.HttpURLConnection#setReadTimeout(int)
     */
    public void setReadTimeout(int timeoutMillis) {
        this.base().setReadTimeout(timeoutMillis);
    }
    /* (non-Javadoc)
     * @see java.net.HttpURLConnection#getReadTimeout()
     */
    public int getReadTimeout() {
        return this.base().getReadTimeout();
    }
    public String toString() {
        // toString also forces base(), so even logging a wrapper creates the base connection.
        return this.base().toString();
    }
    /**
     * Returns the last value listed for name, or null when the name is absent; headers must not be
     * null. Subclasses use it to answer from stored header maps: {Accept=[a, b]} gives b.
     */
    static String lastHeader(Map<String, List<String>> headers,String name) {
        List<String> list =  headers.get(name);
        return list==null?null:list.get(list.size()-1);
    }
}
