/*
 * Collects the endpoint addresses the app calls. Most are built by appending a path to SERVER.
 * Every operand is a constant literal, so each result is a compile-time constant that is inlined
 * into the classes using it, and changing a value means recompiling those classes. The picture
 * source, socket server and flower endpoints are full literals and do not follow SERVER.
 * URL_PICTURE_PAGE ends with a slash, so an image key is appended directly.
 */
package com.baidu.blabla.base.network;

/**
 * url的的网址
 */
public class ServerUrlConstant {


	/**
	 * Ends with a slash, so every path appended below starts without one.
	 */
	public static final String SERVER = "http://baike.baidu.com/";

	/**
	 * 图片基本地址
	 */
	public static final String URL_PICTURE_SRC = "http://imgsrc.baidu.com/baike/pic/item/";

	/**
	 * 图片页面地址
	 */
	public static final String URL_PICTURE_PAGE = SERVER + "client/image/";

	/**
	 * 获取百度百科词条
	 */
	public static final String URL_LEMMA_INFO = SERVER + "client/info";
	
	/**
	 * 收藏列表
	 */
	public static final String URL_FAVOR = SERVER+"blabla/user/lemmalist";
	
	/**
	 * 删除收藏
	 */
	public static final String URL_DEL_FAVOR = SERVER+"blabla/user/deletelemma";

	/**
	 * 添加收藏
	 */
	public static final String URL_ADD_FAVOR = SERVER+"blabla/user/addlemmafavo";
	
	/**
	 * 用户中心
	 */
	public static final String URL_USERCENTER = SERVER+"blabla/user/lemmalist";
	
	/**
	 * 搜索词条
	 */	
	public static final String URL_SEARCH = SERVER+"blabla/home/search";
	
	/**
	 * 用户未读消息
	 */
	public static final String URL_NEW_MESSAGE = SERVER+"blabla/user/newmessage";
	
	/**
	 * Category detail path under SERVER. URL_FAVOR and URL_USERCENTER above resolve to the same
	 * lemmalist path, so changing one does not change the other.
	 */
	public static final String URL_CATEGORY = SERVER+"blabla/home/categorydetail";

	/**
	 * 首页
	 */
	public static final String URL_HOME = SERVER + "blabla/home/rec";

	/*
	 * 获取评论话题列表
	 */
	public static final String URL_LEMMA_TOPIC_LIST = SERVER + "blabla/comment/lemmatopiclist";
	/*
	 * 词条详情
	 */
	public static final String URL_LEMMA_DETAIL = SERVER + "blabla/home/lemmadetail";
	/**
	 * 评论详情
	 */
	public static final String URL_COMMENT_DETAIL = SERVER + "blabla/comment/commentdetail";
	/**
	 * 评论列表
	 */
	public static final String URL_COMMENT_LIST = SERVER + "blabla/comment/commentlist";
	/**
	 * 提交（发布）评论
	 */
	public static final String URL_SUBMIT_COMMENT = SERVER + "blabla/comment/sendcomment";
	
	/**
	 * 评论赞
	 */
	public static final String URL_COMMENT_PRAISE = SERVER + "blabla/comment/praisecomment";	
	
	/**
	 * 评论分享
	 */
	public static final String URL_COMMENT_SHARE = SERVER + "blabla/comment/sharecomment";	
	
	/**
	 * 评论举报
	 */
	public static final String URL_REPORT_COMMENT = SERVER + "blabla/comment/reportcomment";
	
	/**
	 * 删除评论
	 */
	public static final String URL_DELETE_COMMENT = SERVER + "blabla/comment/deletecomment";

	/**
	 * 评论图片上传
	 */
	public static final String URL_COMMENT_IMAGE_UPLOAD = SERVER + "blabla/api/uploadimage";
	
	/**
	 * 某人赞过的评论
	 */
	public static final String URL_USER_PRAISE = SERVER + "blabla/comment/praiselist";
	
	/**
	 * 某人发表的评论
	 */
	public static final String URL_USER_COMMENT = SERVER + "blabla/comment/mycomment";
	
	/**
	 * 获取IM tips
	 */
	public static final String URL_IM_TIPS = SERVER+"blabla/mis/gettips";

	/**
	 * 用户行为
	 */
	public static final String URL_IM_USERACTION = SERVER + "blabla/im/useraction";
	
	/**
	 * 发送消息
	 */
	public static final String URL_IM_SEND_MESSAGE = SERVER + "blabla/im/sendmessage";
	
	/**
	 * 获取历史消息
	 */
	public static final String URL_IM_GET_MESSAGE = SERVER + "blabla/im/getmessage";

    /**
     * socket server
     */
    public static final String SOCKET_SERVER = "ws://newlcs.zhidao.baidu.com:80";
    /**
     * socket protocol分隔符
     */
    public static final String SEPARATOR = "&";

    /**
     * 明星花数据
     */
    public static final String URL_STAR_FLOWER_RANK = "http://baike.baidu.com/operation/api/blablastarflowerrank";

    /**
     * 明星花投票
     */
    public static final String URL_VOTE_FLOWER = "http://baike.baidu.com/operation/api/blablastarflowervote";
}
