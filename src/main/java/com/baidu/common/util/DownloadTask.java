/*
 * Public handle for a resumable HTTP download into a local file, whose state and progress fields
 * live in DownloadTaskImpl. The constructor counts the existing file length as bytes already done.
 * start opens the file for appending and passes the connection work to download. pause and close
 * drop the input stream, and this makes the copy thread stop.
 */
package com.baidu.common.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

public class DownloadTask  extends DownloadTaskImpl{
     public enum State {
        WAITING, RUNING, PAUSE, COMPLETE
    }
    public DownloadTask(String url,String out) throws IOException {
        super(new URL(url));
        this.outFile = new File(out);
        this.current = (int) outFile.length();
    }

    public void onStart(){
        return;
    }
    public int getTotal(){
        return total;
    }
    public int getCurrent(){
        return current;
    }
    public void onError(IOException e){
        return;
    }
    /**
     * The output file stream is not closed here; once the copy thread sees task.in change, it
     * closes both streams in its finally block.
     */
    public void pause(){
        Closeable is = this.in;
        this.in = null;
        doClose(is);
    }

    public void close(){
        Closeable is = this.in;
        this.in = null;
        this.outFile = null;
        doClose(is);
    }

    public void start(){
            FileOutputStream out;
            synchronized (lock) {
                // total is -1 when the server gave no length, so such a task is never treated as
                // already finished.
                if (current == total && total>0)
                    return;
                try {
                    out = new FileOutputStream(outFile, true);
                } catch (FileNotFoundException e) {
                    throw new RuntimeException(e);
                }
            }

            download(url,this,out);
    }
    public void resume(){
        start();
    }
    public void onComplete(){
        return;
    }

    public State getState(){
        return state;
    }

}
