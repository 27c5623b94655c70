/*
 * Records usage statistics through the NLog library. getInstance lazily creates one shared
 * instance, and init sets NLog up once with device, channel, version and new-install fields and
 * registers session, report, follow and upgrade listeners. Other calls then forward actions as
 * blabla.send commands. Every public recording method first runs init if the mInited flag is still
 * false; with no context given, init falls back to the application instance. Timed actions are
 * held in a single ProvisionalAct slot: addActEnd stores or merges into it, and addActBegin or an
 * addActEnd with a different context sends it through addAct. Separately, the static path lists
 * keep a breadcrumb trail of JSON objects, which getPath() returns as a JSONArray.
 */
package com.baidu.common.statics;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.baidu.blabla.BlablaApp;
import com.baidu.common.nlog.NLog;
import com.baidu.common.util.AppInfoUtil;
import com.baidu.common.util.DeviceUtil;
import com.baidu.common.util.LogUtil;
import com.baidu.common.util.MarketChannelHelper;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计服务。
 *
 */
public class BdStatisticsService {

    private static final String TAG = "BdStatisticsService";

	/** 统计url前缀 */
    private static final String OPERATE_UPLOAD_URL = "http://stats.example/ctj/app";

    /** 数据打包时间间隔 */
    private static final int BD_STATISTICS_LAUNCH_INTERVAL = 30;

    /** 数据枢纽规则大小 */
    private static final int BD_STATISTICS_SEND_MAX_BYTES = 100;

    /** 数据枢纽线上规则 */
    private static final String OPERATE_RULE_URL = "http://stats.example/rule/app_android.rule";//线上运营规则

    /** 数据枢纽测试规则 */
    private static final String OPERATE_RULE_URL_DEF = "http://stats.example/rule/app_test.rule";


    /** 打点使用的事件:点击*/
    public static final String BD_STATISTICS_EVENT_CLICK = "clk";
    /** 打点使用的事件:view*/
    public static final String BD_STATISTICS_EVENT_VIEW = "view";


    /** 打点参数:网络环境*/
    private static final String BD_STATISTICS_PARAM_BDI_BEAR = "l";
    /** 打点临界状态参数:动作 */
    private static final String BD_STATISTICS_PARAM_ACT = "act";
    /** 打点动作参数:动作名称(对应表字段) */
    public static final String BD_STATISTICS_ACT_NAME = "actname";
    /** 打点动作参数:时长 */
    private static final String BD_STATISTICS_ACT_DURATION = "duration";
    /** 打点参数组1:渠道来源 */
    private static final String BD_STATISTICS_PARAM_FROM = "c";
    /** 打点参数组1:cuid */
    private static final String BD_STATISTICS_PARAM_CUID = "i";
    /** 打点参数组2:分辨率 */
    private static final String BD_STATISTICS_PARAM_DISPLAY = "s";
    /** 打点参数组2:运行商  */
    private static final String BD_STATISTICS_PARAM_OPERATOR = "op";
    /** 打点参数组2:是否新设备 */
    private static final String BD_STATISTICS_PARAM_IS_NEW = "is_new";
    /** 打点参数组2:imei */
    private static final String BD_STATISTICS_PARAM_IMEI = "imei";
    /** 打点参数组2:app版本 */
    private static final String BD_STATISTICS_PARAM_APP_VER = "av";
    /** 打点参数组2:系统版本 */
    private static final String BD_STATISTICS_PARAM_SYS_VER = "sv";
    /** 打点参数组2:内容来源 */
    private static final String BD_STATISTICS_PARAM_FR = "fr";
    /** 打点参数组2:手机型号 */
    private static final String BD_STATISTICS_PARAM_MODEL = "mc";
    /** 打点参数组2:用户id*/
    private static final String BD_STATISTICS_PARAM_UID = "uid";
    /** 打点参数组2:百度id*/
    private static final String BD_STATISTICS_PARAM_PASSPORT_LOGINID = "paid";
    /** 打点参数组3:备注 */
    private static final String BD_STATISTICS_PARAM_MEMO= "memo";
    /** 打点参数组3:业务ID  */
    private static final String BD_STATISTICS_PARAM_BUSINISS_ID = "bid";
    /** 打点参数组5:路径  */
    private static final String BD_STATISTICS_PARAM_PATH = "path";
    /** 打点参数组6:应用ID  */
    private static final String BD_STATISTICS_PARAM_APPID = "aid";
    /** 打点参数组6:产品ID  */
    private static final String BD_STATISTICS_PARAM_PRODUCT_ID = "pid";

    /**
     * 打点参数组2: act_id, 判断是哪条流信息打点 可用
     */
    private static final String BD_STATISTICS_PARAM_ACT_ID = "act_id";

    /**
     * 本次已有的渠道来源
     */
    private static String mFrom;

    /** 内容来源 */
    private static String mFr;

    /** 本次的cuid */
    private static String mCuid;

    /** 用户的imei */
    private static String imei="";

    /** 用于表征是否是新设备 */
    private static Integer is_new_install = 0;

    /** 标识是否已经调用过初始化  */
    private boolean mInited = false;
    /** 由于实现addActBegin\addActEnd，需要一个变量来存储获取ActBegin 和ActEnd*/
    private ProvisionalAct provisionalAct = null;
    /** 应用上下文 */
    private Context applicContext;

    /**进入方式*/
    public static int enter_type = 1;

    /**
     * Breadcrumb trail built by getPath(Object...); each entry is one JSONObject, and adding an
     * object whose first key matches an earlier entry's first name cuts the trail back to that
     * point.
     */
    public static ArrayList<JSONObject> path = new ArrayList<JSONObject>();
    /**
     * After any getPath(Object...) call, this field refers to the same list object as path, not a
     * copy, so the no-argument getPath reads the live trail.
     */
    public static ArrayList<JSONObject> pathEnd = new ArrayList<JSONObject>();

    private static BdStatisticsService mInstance;

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static BdStatisticsService getInstance() {
        if(mInstance == null){
            mInstance = new BdStatisticsService();
        }
        return mInstance;
    }


    /**
     * Runs init on first use and then reports the activity through NLog.follow; the onFollow
     * listener registered in init acts only when the data's method entry is onResume.
     */
    public void onResume(Activity context){
        if (mInited == false) {
            this.init(context);
        }
        NLog.follow(context);
    }

    public void onPause(Activity activity){
        if (mInited == false) {
            this.init(activity);
        }
        NLog.follow(activity);
    }

    /**
     * Ends the NLog session only if init has run. mInited is never reset here, so a later init
     * call still returns at once.
     */
    public void onExit(){
        if (mInited == true) {
            NLog.exit();
        }
    }

    /**
     * 初始化参数以及各项开关
     * @param context
     */
    public void init(Context context){
        // The flag is set before any work is done, so a second call returns immediately even if
        // this call throws partway through.
        if (mInited == true) {
            return;
        }
        mInited = true;
        // addAct, addActBegin and addActEnd pass null here, so the application singleton serves as
        // the context.
        if (context == null) {
            context = BlablaApp.instance();
        }
        applicContext = context.getApplicationContext();
        imei= DeviceUtil.getIMEI(context);
        final int width = DeviceUtil.getScreenWidthPx();
        final int height = DeviceUtil.getScreenHeightPx();
        String app_version = AppInfoUtil.getVersionName(context);
        MarketChannelHelper helper = MarketChannelHelper.getInstance();
        ArrayList<String> arr = new ArrayList<String>();
        arr.add("bd");
        arr.add(String.valueOf(width));
        arr.add(String.valueOf(height));
        String dev_model = Build.MODEL;
        if (!TextUtils.isEmpty(dev_model)) {
            dev_model = dev_model.replace(" ", "");
            dev_model = dev_model.replace("&", "");
            arr.add(dev_model);
        }
        if (!TextUtils.isEmpty(app_version)) {
            arr.add(app_version);
        }
        String sys_version = Build.VERSION.RELEASE;
        if (!TextUtils.isEmpty(sys_version)) {
            arr.add(sys_version);
        }
        mFr = "android";
        mFrom = helper.getChannelID();
        // A null CUID becomes the empty string, so the comparison and the file write below never
        // receive null.
        mCuid = DeviceUtil.getCUID(context);
        if (mCuid == null) {
            mCuid = "";
        }

        // New-install detection: the file holds the CUID seen by the last init, and a differing
        // current CUID reports is_new as 1 and rewrites the file. Example: the file is created
        // empty on first run and the CUID is abc, so the result is 1 and abc is written; the next
        // launch reads abc and gives 0. An empty CUID matches the empty new file and gives 0.
        File is_newer = new File(context.getFilesDir(), "is_newer.txt");
        String cmp_cuid = "";
        try {
            if(!is_newer.exists()) {
                is_newer.createNewFile();
            }
            FileInputStream in = new FileInputStream(is_newer);
            int length = in.available();
            byte [] buff = new byte[length];
            in.read(buff);
            in.close();
            cmp_cuid = new String(buff);
        } catch (FileNotFoundException e1) {
            LogUtil.e(TAG, e1.getMessage(), e1);
        } catch (IOException e2) {
            LogUtil.e(TAG, e2.getMessage(), e2);
        }
        if(!is_newer.exists() || !cmp_cuid.equals(mCuid)) {
            FileWriter out;
            try {
                out = new FileWriter(is_newer);
                out.write(mCuid);
                out.flush();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            is_new_install = 1;
        } else {
            is_new_install = 0;
        }
        /**
         * 屏幕参数
         */
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // The whole block is skipped when NLog already reports its init as completed, so the
        // listeners and start commands below are registered at most once through this path.
        if (NLog.getInitCompleted() == false) {
            String app_version_name = AppInfoUtil.getVersionName(applicContext);
            // Arguments alternate between name and value. Automatic sending is off, and the
            // session timeout and send cap come from the two constants above; NLog decides their
            // units.
            NLog.init(context,
                "autoSend=", false,
                "ruleUrl=", OPERATE_RULE_URL.replace("#{applicationVersion}", app_version_name),
                "ruleExpires=", 5,                   //规则时效
                "sessionTimeout=", BD_STATISTICS_LAUNCH_INTERVAL,        //时长
                "sendMaxLength=", BD_STATISTICS_SEND_MAX_BYTES,            //条目
                "onCreateSession=", new NLog.EventListener() {
                    @Override
                    public void onHandler(Map<String, Object> data) {
                        // Each new session is recorded as an appview event with act set to start.
                        NLog.cmd("blabla.send", "appview", "act", "start");
                    }
                },
                "onDestroySession=", new NLog.EventListener() {
                    @Override
                    public void onHandler(Map<String, Object> data) {
                        // A session end is sent as a timing record with act shutdown and a
                        // synchronous-save request, carrying NLog's time and duration; a missing
                        // or non-numeric duration falls back to 0 through safeInteger.
                        NLog.cmd("blabla.send",  "timing", "syncSave=", true, "time=", data.get("time"), "act", "shutdown", "duration", NLog.safeInteger(data.get("duration"), 0));
                    }
                },
                "onReport=", new NLog.EventListener() {
                    @Override
                    public void onHandler(Map<String, Object> data) {
                        // Edits the outgoing report in place before it is sent. Any network other
                        // than wifi is flagged passiveSend. The paid key gets the logged-in
                        // account uid, or the empty string when logged out or when there is no
                        // session.
                        Map<String, Object> report = (Map<String, Object>)data.get("data");
                        //非wifi时标记为被动发送
                        Object network = report.get("network");

                        if (!"wifi".equals(network)) {
                            report.put("passiveSend", true);
                        }
                        String passId = "";
                        if (SapiAccountManager.getInstance().isLogin()) {
                            SapiAccount session = SapiAccountManager.getInstance().getSession();
                            if (session != null) {
                                passId = session.uid;
                            }
                        }

                        report.put(BD_STATISTICS_PARAM_PASSPORT_LOGINID, passId);

                    }
                },
                "onFollow=", new NLog.EventListener() {
                    @Override
                    public void onHandler(Map<String, Object> data) {
                        // While a timed action is buffered, each activity resume with a non-empty
                        // name sends a view timing record for that name.
                        if (provisionalAct != null && "onResume".equals(data.get("method"))) {
                            String tag = NLog.safeString(data.get("name"), "");
                            if (!"".equals(tag)) {
                                NLog.cmd("blabla.send", "timing", "act=", BdStatisticsService.BD_STATISTICS_EVENT_VIEW, "name=", tag);
                            }
                        }
                    }
                },
                "onUpgrade=", new NLog.EventListener() {
                    @Override
                    public void onHandler(Map<String, Object> data) {
                        // Upgrade events send the previous version under the pav key.
                        NLog.cmd("blabla.send", "event", "act", BdStatisticsConstants.BD_STATISTICS_ACT_UPGRADE, "pav", data.get("oldVersion"));
                    }
                }
                );

            // Starts the blabla tracker. protocolParameter maps NLog field names to the short keys
            // sent to the upload URL, and the remaining pairs supply fixed fields from the values
            // computed above. enter_type is read only here, so later changes to that static field
            // do not reach this call.
            NLog.cmd("blabla.start",
                "postUrl=", OPERATE_UPLOAD_URL,
                "protocolParameter=", NLog.buildMap(
                    "ht=", null,
                    "eventAction=", "act",
                    "display=", "s",
                    "operator=", "op",
                    "time=", "t",
                    "appVer=", "av",
                    "sysVer=", "sv",
                    "model=", "mc",
                    "network=", "l"
                ),
                "imei", imei,
                "is_new", is_new_install,
                "c", mFrom,
                "fr", mFr,
                "i", mCuid,
                "pid", 1,
                BdStatisticsConstants.BD_STATISTICS_PARAM_ENTER_TYPE,enter_type //入口
                );
            // Starts crash reporting to the same upload URL; its map sets act, seq and ts to null,
            // takes the event action from act_id instead of act, and sets aid to 9.
            NLog.cmd("Crash.start",
                "postUrl=", OPERATE_UPLOAD_URL,
                "protocolParameter=", NLog.buildMap(
                    "ht=", null,
                    "act=", null, //固定参数为NULL
                    "seq=", null, //固定参数为NULL
                    "ts=", null, //固定参数为NULL
                    "eventAction=", "act_id",
                    "display=", "s",
                    "operator=", "op",
                    "time=", "t",
                    "appVer=", "av",
                    "sysVer=", "sv",
                    "aid", 9, //异常上传的aid
                    "model=", "mc",
                    "network=", "l"
                )
            );
        }

    }
    /**
     * 添加无上下文的activity, 统计 pv, uv
     * @param eventAction  动作
     * @param eventArgs 动作参数
     */
    public void addAct(String eventAction, Object... eventArgs) {
        if (mInited == false) {
            this.init(null);
        }
        // Merges the caller's pairs with act set to eventAction and sends them as one event. For
        // example, addAct("click_live", "lemma_id", 5) sends lemma_id 5 with act click_live;
        // NLog.mergeMap decides which value wins if eventArgs also contains act.
        NLog.cmd("blabla.send", "event", NLog.mergeMap(NLog.buildMap(eventArgs),NLog.buildMap(BdStatisticsService.BD_STATISTICS_PARAM_ACT, eventAction)));
    }

    /**
     * 添加含有上下文的activity, 统计 pv, uv, 独立且最小相关模块一起完成
     *
     * @param context 可以是 activity/audioPlayer
     * @param obj     获取action的内容.可以用于 collet ,tag,tab...
     * @param eventAction  动作
     * @param eventArgs 动作参数
     */
    public void addActBegin(Object context, Object obj, String eventAction, Object... eventArgs) {
        if (mInited == false) {
            this.init(null);
        }
        // Any buffered timed action is sent first and cleared, and the new event follows it; with
        // nothing buffered, only the new event is sent.
        if (provisionalAct != null) {
            addAct(provisionalAct.act, provisionalAct.args);
            provisionalAct = null;
            addAct(eventAction, eventArgs);
        } else {
            addAct(eventAction, eventArgs);
        }
    }

    /**
     * 添加含有上下文的activity, 统计 pv, uv, 独立且最小相关模块一起完成
     *
     * @param context 可以是 activity/audioPlayer
     * @param obj     获取action的内容.可以用于 collet ,tag,tab...
     * @param eventAction  动作
     * @param eventArgs 动作参数
     */
    public void addActEnd(Object context, Object obj, String eventAction, Object... eventArgs) {
        if (mInited == false) {
            this.init(null);
        }
        // An end call with the same context as the buffered one merges into it instead of sending
        // anything. The buffer keeps its original act name but takes the new args, with duration
        // and page_read combined.
        if (provisionalAct != null) {
            // Contexts are compared by identity, not by equals.
            if (context == provisionalAct.context) {
                String key;
                Object duration = 0;
                Object duration2 = 0;
                Object[] pre = provisionalAct.args;
                int i;
                for (i = 0; i + 1 < pre.length; i += 2) {
                    // A trailing colon or equals sign is stripped before matching, so duration=
                    // and duration count as the same key. Keys must be Strings or the cast throws,
                    // and an unpaired last argument is skipped.
                    key = ((String) pre[i]).replaceFirst("[:=]$", "");
                    if (key.equals("duration")) {
                        duration = pre[i + 1];
                    } else if (key.equals("page_read")) {
                        duration2 = pre[i + 1];
                    }
                }
                Object[] arr = eventArgs;
                for (i = 0; i + 1 < arr.length; i += 2) {
                    key = ((String) arr[i]).replaceFirst("[:=]$", "");
                    if (key.equals("duration")) {
                        // Durations add up: a buffered 3 and a new 4 give 7. The caller's varargs
                        // array is changed in place.
                        arr[i + 1] = NLog.safeInteger(arr[i + 1], 0) + NLog.safeInteger(duration, 0);
                    } else if (key.equals("page_read")) {
                        // page_read merges as max(new,1) + max(0,old-1). Example: old 2 and new 3
                        // give 3 + 1 = 4, and old 0 with new 0 gives 1.
                        arr[i + 1] = Math.max(NLog.safeInteger(arr[i + 1], 0), 1) + Math.max(0, NLog.safeInteger(duration2, 0) - 1);
                    }
                }
                // Keys that appear only in the buffered args are dropped here, because the buffer
                // now holds just eventArgs.
                provisionalAct.args = eventArgs;
            } else {
                // A different context sends the buffered action and buffers the new one. The last
                // timed action is therefore sent only when a later begin, or an end with a
                // different context, arrives.
                addAct(provisionalAct.act, provisionalAct.args);
                provisionalAct = new ProvisionalAct(context, eventAction, eventArgs);
            }
        } else {
            provisionalAct = new ProvisionalAct(context, eventAction, eventArgs);
        }
    }

    /**
     * 采用递进的方式，构建json，形成临时路径
     * @param eventArgs
     */
    public static void getPath(Object... eventArgs){
        // Builds one JSONObject from the pairs and appends it to path. Searching from the end, if
        // a stored entry's first name equals this object's first key, that entry and everything
        // after it are removed first. Example: path [{tab}, {item}] plus a new {tab} becomes
        // [{tab}] holding the new values.
        try {
            Map<String ,Object> eventMap = NLog.buildMap(eventArgs);
            Set<Map.Entry<String, Object>> eventEntry = eventMap.entrySet();
            Iterator<Map.Entry<String, Object>> it = eventEntry.iterator();
            int size = eventMap.size();
            int positon = -1;
            JSONObject tmpjson = new JSONObject();
            Map.Entry<String ,Object> entry;
            String key = "";
            for(int i = 0 ; i < size ; i ++){
                entry = it.next();
                tmpjson.put(String.format("%s",entry.getKey()), entry.getValue());
                // The first key comes from the map's iteration order, and the match below uses the
                // order of names() on stored objects, so matching depends on those two orders
                // agreeing.
                if (key == "") {
                    key = String.format("%s",entry.getKey());
                }
            }
            if (path.size() != 0) {
                for(int m = path.size() - 1;m >=0 ; m--){
                    JSONArray jsonArray = path.get(m).names();
                    if(jsonArray != null){
                        if (jsonArray.length() > 0  && key.equals(jsonArray.get(0).toString())){
                            positon = m;
                            break;
                        }
                    }
                }
                if(positon >= 0 ){
                    // Removing at the same index repeatedly shifts later entries down, so the loop
                    // truncates the list to its first positon entries.
                    while (positon >= 0 && path.size() > positon && path.get(positon) != null) {
                        path.remove(positon);
                    };
                }
                path.add(tmpjson);
            } else {
                path.add(tmpjson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        pathEnd = path;
    }

    /**
     * Builds a new JSONArray on each call. Before any getPath(Object...) call, pathEnd is its own
     * initial empty list, so the result is empty.
     */
    public static JSONArray getPath(){
        JSONArray jsonArray = new JSONArray();
        for(int i = 0 , size = pathEnd.size() ; i < size ; i ++){
            jsonArray.put(pathEnd.get(i));
        }
        return jsonArray;
    }

    /**
     * Buffered timed action: the context it was recorded for, matched by identity, its act name
     * and its alternating key/value args.
     */
    private class ProvisionalAct {

        public Object context;
        public String act;
        public Object[] args;

        ProvisionalAct(Object context, String act, Object[] args) {

            this.context = context;
            this.act = act;
            this.args = args;
        }

    }

}
