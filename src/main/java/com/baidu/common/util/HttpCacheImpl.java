/*
 * Decides for each request URI whether to answer from a disk-cache body or from the network.
 * Per-URI metadata is kept in SQLite through SQLiteMapper, and bodies are kept in a DiskLruCache
 * keyed by CacheEntry.key(). require() finds or inserts the entry row under a lock. It returns an
 * HttpCacheConnection over the stored body when the row has response headers, the device is
 * offline and the disk cache still holds the body; otherwise it opens a network connection. That
 * connection is switched to the cached body when useResponseCache accepts its headers. Otherwise,
 * when online, it is given a cache editor whose callback writes the new length, headers and
 * no-cache flag back to the row once the body has been read fully.
 */
package com.baidu.common.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URI;
import java.util.List;
import java.util.Map;

import org.xidea.el.json.JSONEncoder;

public class HttpCacheImpl  {
    private static final int VERSION = 2012_03_16;
    /**
     * Guards the find-or-insert of entry rows, so two callers in this process do not both insert
     * the same uri.
     */
    private Object lock = new Object();
    private SQLiteMapper<CacheEntry> mapper;
    /**
     * Only an exact Cache-Control value of no-cache counts, in any letter case; a value such as
     * no-cache, no-store does not match.
     */
    private static  boolean isNocache(HttpURLConnection conn) {
        return "no-cache".equalsIgnoreCase( conn.getHeaderField("Cache-Control"));
    }
    public HttpCacheImpl(Context context,File dir, int maxSize) throws IOException {
        super();
        this.cache = DiskLruCache.open(dir, VERSION,MAX_COUNT, maxSize);
        mapper = new SQLiteMapper<CacheEntry>(context,CacheEntry.class);
    }

    /**
     * For URIs with one fixed image-host prefix, drops the di parameter and, only when that
     * changed something, the first sec parameter, so requests differing only there share a row and
     * cache key. For example, prefix + di=ab12&sec=99&w=3 becomes prefix + w=3; values containing
     * characters outside \w are left in place.
     */
    private URI toIdentity(URI uri){
        String str = uri.toString();
        if(str.startsWith("http://timg01.baidu-3img.cn/timg?wapbaike&")){
            String newStr = str.replaceAll("&di=\\w+&", "&");
            if(!newStr.equals(str)){
                newStr = newStr.replaceFirst("&sec=\\w+&", "&");
            }
            if(!str.equals(newStr)){
                uri = URI.create(newStr);
            }
        }
        return uri;
    }

    /**
     * 按缓存记录返回缓存连接，或返回一边读取一边写入缓存的网络连接。
     */
    public HttpURLConnection require(URI uri,Map<String, List<String>> requestHeaders,Boolean cacheSwitch) throws IOException {
    	// The identity URI is used only for the database row; the network request below still uses
    	// uri.
    	URI identityURL = toIdentity(uri);
        boolean networkAvaliale = ApplicationStateManager.getInstance().isInternetConnected();
        CacheEntry entry = null;
        CacheEntry origEntry = null;
        synchronized (lock) {
            entry = mapper.getByKey("uri",identityURL);
            if(entry == null){
                entry = new CacheEntry();
                entry.uri = identityURL;
                entry.requestHeaders = requestHeaders;
                origEntry = entry;
                try {
                    mapper.save(entry);
                } catch (SQLiteConstraintException e) {
                    entry = mapper.getByKey("uri",identityURL);
                }
            }
        }
        // responseHeaders is set only by the editor callback after a complete read, so its
        // presence marks a stored body. isCacheValid returns only false or null, never TRUE, so
        // this branch serves from cache only while offline.
        if(entry != null && entry.isCacheComplete(requestHeaders)){
            Boolean cacheValid = entry.isCacheValid(requestHeaders);
            if(networkAvaliale == false || Boolean.TRUE.equals(cacheValid)){
                InputStream body = this.cache.get(entry.key());
                if(body != null){
                    return new HttpCacheConnection(uri.toURL(), null,entry.requestHeaders, entry.responseHeaders,
                            body);
                }
            }
        }
        // Reached only when the re-read after a constraint failure found nothing; the unsaved new
        // entry is used instead.
        if(entry==null){
            entry = origEntry;
        }
        Proxy proxy = ApplicationStateManager.getInstance().getProxy();
        // A null body makes this a DIRECT connection, with the stored request headers written onto
        // it.
        HttpCacheConnection conn = new HttpCacheConnection(uri.toURL(), proxy,
                entry.requestHeaders,
                entry.responseHeaders,null);
        
        String key = entry.key();
        // useResponseCache reads Content-Type and Content-Length, which sends the network request;
        // a match swaps in the cached body.
        if(entry.useResponseCache(conn)){
        	InputStream body = this.cache.get(entry.key());
	        if(body != null){
        		conn.setCacheBody(body);
	            return conn;
	        } 
        }
        // Offline with no usable cache, the plain DIRECT connection is returned.
        if (networkAvaliale) {
	        DiskLruCache.Editor editor = cache.edit(key);
	        // A null editor leaves the connection DIRECT, so this response is not cached.
	        if(editor != null){
	            final long id = entry.id;
	            conn.setCacheBodyEditor(editor, new Callback<HttpCacheConnection>(){
	                @Override
	                public void call(HttpCacheConnection t) {
	                    ContentValues contents = new ContentValues();
	                    contents.put("id", id);
	                    contents.put("contentLength", t.getContentLength());
	                    // Live headers are stored as JSON; from then on isCacheComplete is true
	                    // for the row.
	                    contents.put("responseHeaders", JSONEncoder.encode(t.getHeaderFields()));
	                    contents.put("nocache", isNocache(t));
	                    mapper.update(contents);
	                }});
	        } 
        }
        return conn;
    }
    
    
    private DiskLruCache cache;
    private static final int MAX_COUNT= 2048;
    
    public DiskLruCache getCache() {
        return cache;
    }
    /**
     * Only the disk body is removed; the row keeps its headers, so require finds no body and falls
     * back to the network. An IOException is ignored.
     */
    public void removeCache(String uri){
        CacheEntry entry = mapper.getByKey("uri", toIdentity(URI.create(uri)));
        if(this.cache != null && entry != null){
            try {
                this.cache.remove(entry.key());
            } catch (IOException e) {
            }
        }
    }
    public static class CacheEntry {
    	@Annotation.SQLiteProperty("PRIMARY KEY AUTOINCREMENT")
    	long id;
        @Annotation.SQLiteProperty("UNIQUE NOT NULL")
        URI uri;
        @Annotation.SQLiteProperty
        boolean nocache;
        @Annotation.SQLiteProperty
        Long lastModified;
        @Annotation.SQLiteProperty
        Integer contentLength;
        @Annotation.SQLiteProperty
        Map<String, List<String>> responseHeaders;
        @Annotation.SQLiteProperty
        Map<String, List<String>> requestHeaders;
        public boolean isCacheComplete(Map<String, List<String>> requestHeaders) {
            // The requestHeaders argument is ignored.
            return this.responseHeaders!=null;
        }
        /**
         * Returns false for no-cache rows, and null, meaning unknown, for all others.
         */
        public Boolean isCacheValid(Map<String, List<String>> requestHeaders){
            if(this.nocache){
                return false;
            }
            return null;
        }
        public boolean useResponseCache(HttpURLConnection conn){
            if(isNocache(conn)){
                return false;
            }
            String type = conn.getContentType();
            if(type==null || type.indexOf("image/")<0){
                //如果不是图片，不择抄
                return false;
            }
            // A GIF reporting exactly 52 bytes is never taken from cache.
            if(type.equals("image/gif") && conn.getContentLength()==52){
            	return false;
            }
            // With no recorded length yet, the response length is still read, but the cache is not
            // used.
            if(this.contentLength == null){
            	// 没有记录长度时不使用缓存（仍会读取响应长度）
            	conn.getContentLength();
            	return false;
            }
            int length = conn.getContentLength();
            // A stored length of 1024 with a Content-Length of 1024 reuses the cached body; a
            // Content-Length of 1000 does not, and the caller downloads and caches it again.
            return this.contentLength == length;
        }
        public String key() {
            // The key joins id, URI hash and last path segment: id 7 with path /a/b.jpg gives
            // 7_<hash>_b.jpg, and a path ending in / leaves the last part empty.
            String path =this.uri.getPath();
            return this.id+"_"+this.uri.hashCode()+"_"+ path.substring(path.lastIndexOf('/')+1);
        }
    }
}
