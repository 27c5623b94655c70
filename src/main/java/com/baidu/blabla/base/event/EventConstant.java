package com.baidu.blabla.base.event;

/**
 * 事件定义类，指定事件类型
 */
public class EventConstant {
    //删除未读留言
    public static final int EVENT_DELETE_COMMENT = 1;
}
