/*
 * Holds the string ids of statistics events and pages as constants, grouped by screen or feature
 * under the headings. Each value is its field name with the first letter lowercased, e.g. TabHome
 * is "tabHome" and NewHomePageLoadMore is "newHomePageLoadMore". Changing a value changes the id
 * itself, while renaming a field does not. Since each is a static final String set from a literal,
 * Java inlines it into calling classes, which must be recompiled to see a new value.
 */
package com.baidu.common.statics;

/**
 * 统计页面模块的id
 */
public class BaikeStatics {

    // Tab模块
    public static final String TabHome = "tabHome";
    /**
     * The tab ids name the three main tabs, one id per tab.
     */
    public static final String TabMyBaike = "tabMyBaike";
    public static final String TabMore = "tabMore";

    // 首页模块
    public static final String IndexPv = "indexPv"; // 首页的pv
    public static final String IndexToDetail = "indexToDetail"; // 首页点击词条
    public static final String ContentsJump = "contentsJump"; // 目录点击
    public static final String IndexToOutlink = "indexToOutlink";
    public static final String IndexBack = "indexBack";
    public static final String IndexBackQuit = "indexBackQuit";
    public static final String OfflineUpdate = "offlineUpdate"; // 离线包更新

    // 搜索模块
    public static final String SearchResult = "searchResult";
    public static final String SearchResultMore = "searchResultMore";
    public static final String SearchResultGoBaidu = "searchResultGoBaidu";
    public static final String SearchFromServer = "searchFromServer";
    public static final String SearchButton = "searchButton";
    public static final String SearchClear = "searchClear";

    // pv
    public static final String DetailSearchKey = "detailSearchKey";
    /**
     * Grouped under the page-view heading with DetailSearchKey, though the Detail* ids of the
     * detail section below share the same prefix.
     */
    public static final String DetailBack = "detailBack";

    // 历史
    public static final String History = "history";
    public static final String HistoryPv = "historyPv";
    public static final String HistoryClear = "historyClear";
    public static final String HistorySwichDate = "historySwichDate";
    public static final String HistoryToDetail = "historyToDetail";

    // 书签
    public static final String Bookmark = "bookmark";
    public static final String BookMarkClear = "bookMarkClear";
    public static final String BookMarkBack = "bookMarkBack";

    // 图片相册
    public static final String Album = "album";
    public static final String AlbumPv = "albumPv";
    public static final String AlbumSlideUp = "albumSlideUp";
    public static final String AlbumSlideDown = "albumSlideDown";

    /**
     * The single-picture ids follow the album ids under the album heading, told apart only by the
     * "pic" prefix.
     */
    public static final String PicPv = "picPv";
    public static final String PicSlideLeft = "picSlideLeft";
    public static final String PicSlideRight = "picSlideRight";
    public static final String ExpandPicOperate = "expandPicOperate";

    // 引用来源
    public static final String RefHistoryToLemma = "refHistoryToLemma";
    public static final String RefLemmaToSearch = "refLemmaToSearch";
    public static final String RefLemmaToAlbum = "refLemmaToAlbum";
    public static final String RefLemmaToPic = "refLemmaToPic";
    public static final String RefAlbumToPic = "refAlbumToPic";
    public static final String RefPicToAlbum = "refPicToAlbum";
    /**
     * Each Ref id reads as "from" then "to" between two screens, e.g. RefAlbumToPic is from album
     * to picture.
     */
    public static final String RefMybaikeToLemma = "refMybaikeToLemma";

    // 工具条
    public static final String ToolAddBookMark = "toolAddBookMark";
    public static final String ToolOptions = "toolOptions";
    public static final String ToolViewOnlineVersion = "toolViewOnlineVersion";
    public static final String ToolShare = "toolShare";
    public static final String GoHome = "goHome";
    public static final String LemmaContents = "lemmaContents";

    // 详情模块
    public static final String Detail = "detail"; // 进入正文页面
    public static final String DetailLinkClick = "detailLinkClick"; // 正文链接点击
    public static final String DetailMenu = "detailMenu"; // 菜单
    public static final String DetailDiffrent = "detailDiffrent"; // 离线差异化
    public static final String DetailOffline = "detailOffline"; // 离线包

    // 设置模块
    public static final String Setting = "setting";
    public static final String SetAutoDownMyBaike = "setAutoDownMyBaike";
    public static final String SetOfflineFirst = "setOfflineFirst";

    // 离线下载模块
    public static final String DownloadPackage = "downloadPackage";
    /**
     * Read with DownloadPackage just above, which is spelled "download" rather than "down".
     */
    public static final String DownPackageOk = "downPackageOk";

    // 新首页
    public static final String NewHomePagePv = "newHomePagePv";
    public static final String TodayList = "todayList";
    /**
     * The last group covers the new home page: its page view, the day's list and loading more
     * items.
     */
    public static final String NewHomePageLoadMore = "newHomePageLoadMore";
}
