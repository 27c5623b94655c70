/*
 * Holds the shared download state and does the connection and copy work for DownloadTask. download
 * connects on the caller's thread under lock, asks for the rest of the file through a Range
 * header, and records the total size and input stream in the task. It then starts a thread that
 * runs downloadSync. That thread reads through syncRead and writes under the same lock, and it
 * stops once task.in no longer refers to its stream. The end state is COMPLETE at end of stream
 * and PAUSE otherwise.
 */
package com.baidu.common.util;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class DownloadTaskImpl {
    protected final URL url;
    protected Object lock=new Object();
    protected DownloadTask.State state = DownloadTask.State.WAITING;
    protected File outFile;
    protected InputStream in;
    protected int total;
    protected int current;


    protected DownloadTaskImpl(URL url) {
        this.url = url;
    }

    /**
     * Any exception is ignored, including the NullPointerException from a null entry, so a stream
     * that was never opened may be passed.
     */
    static void doClose(Closeable... cos) {

        for (Closeable c : cos) {
            try {
                c.close();
            } catch (Exception ex) {
            }
        }

    }

    protected void download( URL url,final DownloadTask task,final OutputStream out){
        try{
            HttpURLConnection conn;
            synchronized (lock){
                conn = (HttpURLConnection)url.openConnection();
                conn.setUseCaches(false);
                int start = task.current;
                if(start>0){
                    // Requests from one byte before the resume point.
                    conn.setRequestProperty("RANGE","bytes="+(start-1)+"-");
                }
                System.out.println(conn.getRequestProperties());
                HttpURLConnection.setFollowRedirects(false);

                int length = conn.getContentLength();
                System.out.println("Content-Length:" + length+";Http Code:"+conn.getResponseCode());
                System.out.println(conn.getHeaderFields());
                if(length>0){
                    // With 1000 bytes on disk the request is bytes=999-, and a 1001-byte reply
                    // gives total = 999 + 1001 = 2000.
                    task.total = Math.max(start-1,0)+length;
                }else{
                    task.total = -1;
                }

                String range = conn.getHeaderField("Content-Range");
                System.out.println("range:"+range);
                task.in = conn.getInputStream();

                if(start>0){
                    if(range == null){
                        //容错服务器不支持断点续传：跳过已下载的部分
                        // skip may pass over fewer bytes than asked, so it repeats; where it
                        // passes none, one byte is read instead, and the end of the stream stops it.
                        for (long left = start, n; left > 0; left -= n) {
                            n = task.in.skip(left);
                            if (n <= 0) {
                                n = task.in.read() < 0 ? left : 1;
                            }
                        }
                        System.err.println("Server not support Content-Range:"+start);
                    }else{
                        // 请求从 start-1 开始，跳过多取的一个字节
                        task.in.read();
                    }
                }

                task.onStart();
            }

        }catch(IOException e){
            // pause sets task.in to null, and that stops the copy thread below from starting.
            task.pause();
            task.onError(e);
            System.err.println("建立连接失败");
            e.printStackTrace();
        }

        Thread dt = new Thread(){
            public void run(){
                downloadSync(task,out);
            }
        };
        if(task.in!=null){
            dt.start();
        }
    }

    private void downloadSync(DownloadTask task,OutputStream out){
        // download passes the task itself, so this field is the task's own state.
        state = DownloadTask.State.RUNING;
        InputStream in = task.in;
        boolean complete = true;
        try {
            byte[] buf = new byte[1024];
            if(in !=null){
               for(int c ; (c= syncRead(in,buf,in,task)) >=0;){
                    synchronized(lock){
                        if(in == task.in){
                            // A mismatch means pause or close has replaced task.in, so the chunk
                            // is dropped and the final state becomes PAUSE.
                            if(c>0){
                                out.write(buf,0,c);
                                out.flush();
                                // current counts the bytes now in the file, so a later start
                                // resumes from here.
                                task.current +=c;
                            }

                        }else{
                            // 输入流已被暂停或关闭
                            complete= false;
                            break;
                        }
                    }
                }
            }else{
                complete= false;
            }
        }catch(IOException e){
            complete= false;
            task.pause();
            task.onError(e);
        }finally{
            doClose(in,out);
            if(complete){
                task.state= DownloadTask.State.COMPLETE;
                task.onComplete();
                task.outFile=null;
            }else{
                task.state = DownloadTask.State.PAUSE;
            }
            System.out.println("downloadSync:"+task.current+"/"+task.total);
        }

    }

    private int syncRead(InputStream in, byte[] buf,InputStream in2,DownloadTask task) throws IOException {
        synchronized (lock) {
            int count=0;
            try {
                // Returns 0 without touching a stream that is no longer task.in, and the caller's
                // identity check then ends the loop. An IllegalStateException from read is logged
                // and counted as 0 bytes.
                count = in == task.in ?  in.read(buf) : 0;
            } catch (IllegalStateException e) {
                LogUtil.e(e.getMessage());
            }
            return count;
        }
    }
}
