/*
 * Holds the string keys used when recording statistics: the action names sent as the act value of
 * events, the parameter names attached to those events, and the detail-page click and video-play
 * action names. BdStatisticsService sends these values through NLog commands. Its addAct takes one
 * of the action names plus alternating key/value arguments, which may use the parameter names
 * here. The upgrade listener and the session-start command in that service use
 * BD_STATISTICS_ACT_UPGRADE and BD_STATISTICS_PARAM_ENTER_TYPE directly. Changing a string here
 * changes the key or action name that is sent with the event.
 */
package com.baidu.common.statics;

public class BdStatisticsConstants {
    /*** 进入详情页统计码是enter_detail */
    public static final String BD_STATISTICS_ACT_ENTER_DETAIL = "enter_detail";
    /*** 来源于详情tab页面统计码detail_chat_from_detail*/
    public static final String BD_STATISTICS_ACT_CLICK_CHAT_FROM_DETAIL = "detail_chat_from_detail";
    /** 推荐界面点击直播入口 */
    public static final String BD_STATISTICS_ACT_CLICK_LIVE = "click_live";
    /** 推荐界面点击中医入口 */
    public static final String BD_STATISTICS_ACT_CLICK_ZHONGYI = "click_zhongyi";
    /** 推荐界面点击电影入口 */
    public static final String BD_STATISTICS_ACT_CLICK_MOVIE = "click_movie";
    /** 推荐界面点击电视剧入口 */
    public static final String BD_STATISTICS_ACT_CLICK_DRAMA = "click_drama";
    /** 推荐界面点击小说入口 */
    public static final String BD_STATISTICS_ACT_CLICK_NOVEL = "click_novel";
    /** 推荐界面点击漫画入口 */
    public static final String BD_STATISTICS_ACT_CLICK_COMIC = "click_comic";
    /** 推荐界面点击游戏入口 */
    public static final String BD_STATISTICS_ACT_CLICK_GAME = "click_game";
    /** 推荐界面点击明星入口 */
    public static final String BD_STATISTICS_ACT_CLICK_STAR = "click_star";
    /***推送内容点击数，事件*/
    public static final String BD_STATISTICS_ACT_CLICK_PUSH ="click_push";
    /** 提示框周边关闭按钮点击,event */
    public static final String BD_STATISTICS_ACT_CLICK_TIPS_CLOSE = "click_tips_close";
    /** 提示框点击确认按钮点击点击次数,event */
    public static final String BD_STATISTICS_ACT_CLICK_TIPS_CHECK = "click_tips_check";
    /** 提示框查看过程中唤醒次数,view */
    public static final String BD_STATISTICS_ACT_VIEW_TIPS_SHOW = "view_tips_show";
    /** 统计关闭次数 */
    public static final String BD_STATISTICS_ACT_SHUTDOWN = "shutdown";
    /** 统计详情页跳转chat的次数.Home界面进入chat */
    public static final String BD_STATISTICS_ACT_CLICK_CHAT_FROM_HOME = "detail_chat_from_home";
    /** 统计详情页跳转chat的次数.Search界面进入chat */
    public static final String BD_STATISTICS_ACT_CLICK_CHAT_FROM_SEARCH = "detail_chat_from_search";
    /** 统计详情页跳转chat的次数.Favo界面进入chat */
    public static final String BD_STATISTICS_ACT_CLICK_CHAT_FROM_FAVO = "detail_chat_from_favo";
    /** 统计详情页跳转chat的次数.Category界面进入chat */
    public static final String BD_STATISTICS_ACT_CLICK_CHAT_FROM_CATEGORY = "detail_chat_from_category";
    /** 统计详情页跳转chat的次数.Push界面进入chat */
    public static final String BD_STATISTICS_ACT_CLICK_CHAT_FROM_PUSH = "detail_chat_from_push";

    /** 评论入口：详情页*/
    public static final String BD_STATISTICS_ACT_CLICK_DISCUSS_FROM_DETAIL = "discuss_chat_from_detail";
    /** 评论入口：用户中心*/
    public static final String BD_STATISTICS_ACT_CLICK_DISCUSS_FROM_USERCENTER = "discuss_chat_from_usercenter";
    /** 统计进入评论详情申请量 */
    public static final String BD_STATISTICS_ACT_ENTER_COMMENT_DETAIL = "enter_comment_detail";
    /** 升级*/
    public static final String BD_STATISTICS_ACT_UPGRADE = "upgrade";
    /** 统计阅读量 */
    public static final String BD_STATISTICS_ACT_PAGE_READ = "page_read";

    /**
     * Parameter keys, as opposed to the action names above; they go in the key positions of the
     * alternating key/value arguments given to addAct.
     */
    public static final String BD_STATISTICS_PARAM_LEMMA_ID = "lemma_id";
    /**
     * The short key t matches the time field that the service's protocol parameter maps set to t,
     * so both spellings name the same field.
     */
    public static final String BD_STATISTICS_PARAM_TIME = "t";
    /**
     * The session-start command in BdStatisticsService sends this key together with its static
     * enter_type value.
     */
    public static final String BD_STATISTICS_PARAM_ENTER_TYPE = "enter_type";
    /**
     * The service's upgrade listener writes the literal pav with the old version instead of using
     * this constant, so the two values must stay equal.
     */
    public static final String BD_STATISTICS_PARAM_OLD_VER = "pav";
    public static final String BD_STATISTICS_PARAM_COMMENT_ID = "comment_id";
    /*详情页点击系列打点开始*/
	public static final String STATISTICS_DETAIL_CLICK_BACK = "detail_click_back";
	/**
	 * Detail-page click actions share the detail_click_ prefix with the back-button key above;
	 * only the comment send action uses the submit_comment_ prefix.
	 */
	public static final String STATISTICS_DETAIL_CLICK_SHARE = "detail_click_share";
	public static final String STATISTICS_DETAIL_CLICK_COLLECT = "detail_click_collect";
	public static final String STATISTICS_DETAIL_CLICK_TAB_INTRODUCTION = "detail_click_tab_introduction";
	public static final String STATISTICS_DETAIL_CLICK_TAB_COMMENT = "detail_click_tab_comment";
	public static final String STATISTICS_DETAIL_CLICK_CHAT = "detail_click_chat";
	public static final String STATISTICS_DETAIL_CLICK_HOTTEST_COMMENT = "detail_click_hottest_comment";
	public static final String STATISTICS_DETAIL_CLICK_NEWEST_COMMENT= "detail_click_newest_comment";
	public static final String STATISTICS_DETAIL_CLICK_WRITE_COMMENT ="detail_click_write_comment";
	public static final String STATISTICS_SUBMIT_COMMENT_CLICK_SEND ="submit_comment_click_send";
	/*详情页点击系列打点结束*/
	
	/**  视频播放  开始*/
    public static final String STATISTICS_DETAIL_CLICK_PLAY_VIDEO = "click_playvideo";	//点击视频播放次数
	/**  视频播放  结束*/
}
