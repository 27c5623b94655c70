/*
 * Application entry point that sets up the app's shared libraries when the process starts. The
 * constructor publishes the single instance for static access. onCreate then runs init, which
 * configures networking, image loading, statistics and the background service manager. init also
 * registers the account share listeners, initializes the account manager and registers the app
 * with the WeChat API client. The account listeners can later rerun initSapiAccountManager, and
 * exit reports statistics before killing the process.
 */
package com.baidu.blabla;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;

import com.baidu.blabla.base.Config;
import com.baidu.blabla.base.FolderSettings;
import com.baidu.blabla.base.image.ImageLoaderManager;
import com.baidu.blabla.base.manager.RequestManager;
import com.baidu.blabla.service.ServiceManager;
import com.baidu.common.statics.BdStatisticsService;
import com.baidu.common.util.LogUtil;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiConfiguration;
import com.baidu.sapi2.utils.enums.FastLoginFeature;
import com.baidu.sapi2.utils.enums.LoginShareStrategy;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class BlablaApp extends Application implements Thread.UncaughtExceptionHandler {

    public static final String ACTION_SILENT_SHARE = "com.baidu.intent.action.SILENT_SHARE";

    private static final String TAG = "BlablaApp";

    private static final int IMAGE_CACHE_QUALITY = 100;

    /**
     * One eighth of the VM heap limit in bytes, fixed at class load; a 256 MB limit gives a 32 MB
     * image cache.
     */
    private static final int IMAGE_CACHE_SIZE = (int) (Runtime.getRuntime().maxMemory() / 8);

    private static Bitmap.CompressFormat IMAGE_CACHE_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;

    public static final String USER_AGENT = "Blabla";
	
	public static final long APP_START = System.currentTimeMillis();

    private static BlablaApp mApplication;

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    private IWXAPI api;

    /**
     * Returns null until the framework has constructed the Application, since only the constructor
     * sets it.
     */
    public static BlablaApp instance(){
        return mApplication;
    }

    public BlablaApp(){
        mApplication = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        init();
    }

    private void init(){
        // 初始化网络框架
        RequestManager.init(this);
        // 初始化显示图片框架
        ImageLoaderManager.getInstance().init(this, FolderSettings.CACHE_DIR, IMAGE_CACHE_SIZE, IMAGE_CACHE_COMPRESS_FORMAT, IMAGE_CACHE_QUALITY, ImageLoaderManager.CacheType.MEMORY);
        // 初始化统计服务
        BdStatisticsService.getInstance().init(this);

        //Service Manager
        ServiceManager.getInstance().create(this);
        // Starts the service on the manager that create has just bound to this context.
        ServiceManager.getInstance().startService();
        
        // Listeners are registered before the account manager is initialized below.
        registerShareListeners();

        //sapi
        initSapiAccountManager();

        api = WXAPIFactory.createWXAPI(this, APP_ID, true);
        api.registerApp(APP_ID);
    }

    private void initSapiAccountManager() {
        SapiConfiguration config = new SapiConfiguration.Builder(this)
                .setProductLineInfo(Config.SAPI_TPL, Config.SAPI_APPID, Config.SAPI_KEY)
                .setRuntimeEnvironment(Config.SAPI_DOMAIN_CONFIG)
                .fastLoginSupport(FastLoginFeature.SINA_WEIBO_WEBVIEW, FastLoginFeature.TX_QQ_WEBVIEW)
                .initialShareStrategy(LoginShareStrategy.CHOICE)
                .build();

        SapiAccountManager.getInstance().init(config);
    }

    private void registerShareListeners(){
        // Broadcasts ACTION_SILENT_SHARE for the first silent share only: the listener removes
        // itself after sending, and this method, run once from init, is the only place it is
        // registered.
        SapiAccountManager.registerSilentShareListener(new SapiAccountManager.SilentShareListener() {
            @Override
            public void onSilentShare() {
                sendBroadcast(new Intent(ACTION_SILENT_SHARE));
                SapiAccountManager.unregisterSilentShareListener();
            }
        });

        // On each received share the account manager is reinitialized with a freshly built
        // configuration.
        SapiAccountManager.registerReceiveShareListener(new SapiAccountManager.ReceiveShareListener() {
            @Override
            public void onReceiveShare() {
                initSapiAccountManager();
            }
        });
    }

    public void exit() {
        // Statistics are reported first because nothing after killProcess runs.
        BdStatisticsService.getInstance().onExit();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Prints the stack of the thread running this handler, then logs the throwable with its
        // own trace; the handler does not end the process.
        Thread.dumpStack();
        LogUtil.e(TAG, ex.getMessage(), ex);
    }
}
