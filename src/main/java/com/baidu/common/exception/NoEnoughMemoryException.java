/*
 * Exception type that a caller can throw and catch when there is not enough memory; its
 * constructors pass an optional message and cause straight to Throwable.
 */
package com.baidu.common.exception;

public class NoEnoughMemoryException extends Throwable{
    public NoEnoughMemoryException(){
        super();
    }

    public NoEnoughMemoryException(String detailMessage, Throwable throwable){
        super(detailMessage,throwable);
    }
    public NoEnoughMemoryException(String detailMessage){
        super(detailMessage);
    }
    public NoEnoughMemoryException(Throwable throwable){
        super(throwable);
    }

}
