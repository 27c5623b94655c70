/*
 * Exception type that a caller can throw and catch when the SD card is not mounted; its
 * constructors pass an optional message and cause straight to Throwable.
 */
package com.baidu.common.exception;

public class SDCardNotMountedException  extends Throwable{
    public SDCardNotMountedException(){
        super();
    }

    public SDCardNotMountedException(String detailMessage, Throwable throwable){
        super(detailMessage,throwable);
    }
    public SDCardNotMountedException(String detailMessage){
        super(detailMessage);
    }
    public SDCardNotMountedException(Throwable throwable){
        super(throwable);
    }
}
