/*
 * Downloads an image URL into a cache file under the configured picture directory and returns a
 * message that ends with the file's path. The file is named after the URL's last path segment. The
 * download is skipped when a non-empty file is already there; otherwise the stream from
 * getAsStream, opened through doRequest, is copied into the file.
 */
package com.baidu.common.util;

import android.util.Log;

import com.baidu.blabla.base.Config;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class ImageDownLoader {
	    private static ImageDownLoader instance=new ImageDownLoader();
	    
	    private ImageDownLoader(){}
	    
	    public static ImageDownLoader getInstance(){
	    	return instance;
	    }
	    /**
	     * 通过图片的地址生成一个图片的缓存文件
	     * @param imageUri
	     * @param path
	     */
	    private static File getCacheFile(String imageUri,String path) {
	    	String fileName = getFileName(imageUri);
	        File dir = new File(path);
	        if (!dir.exists()) {
	            dir.mkdirs();
	        }
	        return new File(dir,fileName);
	    }

	    /**
	     * 通过图片的虚拟链接地址获取文件名称
	     */
    private static String getFileName(String path) {
        int index = path.lastIndexOf("/");
        return path.substring(index + 1);
    }
	 /**
	     * 获取远端资源的输入流，失败时返回null
	     *
	     * @param imageUrl
	     */
	    public  InputStream getAsStream(String imageUrl) {
	    	InputStream inputStream=null;
	        try {
	            // Any IOException gives null, including a malformed URL and the exception
	            // getInputStream throws for an HTTP error status.
	            inputStream = doRequest(imageUrl).getInputStream();
	        } catch (IOException e) {
	            Log.e("http", e.getMessage(), e);
	        }

	        return inputStream;
	    }
	    public URLConnection doRequest(String path)
	            throws IOException
	    {
	    	URL url = new URL(path);
	        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	        conn.setDoInput(true);
	        conn.connect();
	        
	        return conn;

	    }
	    /**
	     * 通过图片的url下载图片并写到sd 卡上，返回提示信息
	     * @param imageUri
	     */
	    public  String getbitmapAndwriteToSD(String imageUri) {
	    	String bitmapPath="";
	    	String msg;
	    	File cacheFile = getCacheFile(imageUri,Config.SAVE_PIC_DIR);
	    	try
	    	{
			    // An empty file counts as missing, so a file left empty by an earlier failure is
			    // downloaded again.
			    if(!cacheFile.exists() || cacheFile.length()==0){
			    	InputStream is = getAsStream(imageUri);
			    	if(is == null){
			    		return "保存图片失败！";
			    	}
			    	BufferedOutputStream bos = new BufferedOutputStream(
			    			new FileOutputStream(cacheFile));
			    	int len;
			    	byte[] buf = new byte[1024];
			    	while((len = is.read(buf)) > 0){
			    		bos.write(buf,0, len);
			    	}
			    	is.close();
			    	bos.close();
			    	msg="图片已下载，位置在：";
			    }
			    else{		    	
				    msg="图片已存在，位置在：";
					}
			    bitmapPath= cacheFile.getCanonicalPath();
			  		    }catch(Exception e){
			  		    	e.printStackTrace();
			  		    	msg="SD卡存储空间不足！";
			  		    	// On failure the partial file is deleted and bitmapPath stays empty,
			  		    	// so the message carries no path.
			  		    	cacheFile.delete();
			  		    }  			    
			    msg=msg+bitmapPath;
			    return msg;
	}
}
