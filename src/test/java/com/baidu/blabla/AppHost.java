/*
 * Drives an Android app under Robolectric the way the system would, for both the tests and the
 * start run. start resets static singletons, starts FakeBlablaServer, registers the socket
 * service's binder and creates the service. The JUnit hooks call start before every test; after
 * each test they stop the server and run the main looper until that service's socket has closed.
 * The static helpers then move through screens: launch and follow build activities, open taps a
 * view and follows, result hands results back, and waitFor and idle advance the looper.
 */
package com.baidu.blabla;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.blabla.index.MainActivity;
import com.baidu.blabla.push.PushNotificationHelper;
import com.baidu.blabla.push.PushObserver;
import com.baidu.blabla.server.FakeBlablaServer;
import com.baidu.blabla.service.ServiceManager;
import com.baidu.blabla.service.WebSocketService;
import com.baidu.blabla.service.websocket.IKnowWebSocket;
import com.baidu.blabla.user.manager.UserManager;
import com.baidu.common.nlog.NLog;
import com.baidu.common.statics.BdStatisticsService;
import com.baidu.common.util.NetworkUtil;
import com.baidu.kirin.StatUpdateAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * The host's part for the start and the tests, as Android does it on a phone: starts the server
 * replacement, creates the socket service that BlablaApp binds, and runs the main looper. The tests
 * extend it: each starts as a new app process on a freshly seeded server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

    /** The socket service that {@link #start()} created last. */
    private static WebSocketService service;

    @Before
    public void startApp() {
        start();
    }

    @After
    public void stopServer() {
        StatUpdateAgent.setNewerVersion(null, null, null);
        FakeBlablaServer.stop();
        // The socket's close comes on the main looper: it runs here, in this test, not in the next one's setup.
        IKnowWebSocket socket = ReflectionHelpers.getField(service, "mSocket");
        waitFor(() -> {
            // The socket's state is read by reflection each round; a socket that has closed and
            // one that never left its initial state both count as done.
            int state = ReflectionHelpers.<Integer>getField(socket, "state");
            return state == IKnowWebSocket.STATE_CLOSE || state == IKnowWebSocket.STATE_INIT;
        });
    }

    /**
     * Starts the server replacement, then the app as the system does: the socket service's binder is
     * registered before BlablaApp (created lazily, see robolectric.properties) binds to it.
     */
    public static void start() {
        // A new app process: the singletons an earlier test left in Robolectric's sandbox go.
        ReflectionHelpers.setStaticField(ServiceManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(PushObserver.class, "instance", null);
        ReflectionHelpers.setStaticField(PushNotificationHelper.class, "mNotificationManager", null);
        ReflectionHelpers.setStaticField(UserManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(BdStatisticsService.class, "mInstance", null);
        ReflectionHelpers.setStaticField(NetworkUtil.class, "sInstance", null);
        NLog.reset();
        FakeBlablaServer.start();
        // The intent names the component explicitly; its ComponentName is the key under which the
        // binder is registered.
        Intent intent = new Intent().setClassName("com.baidu.blabla", WebSocketService.class.getName());
        service = new WebSocketService();
        try {
            // The registering method is looked up with getDeclaredMethod and made accessible. Once
            // it has run, a bindService for that component has the binder from service.onBind
            // delivered to its connection.
            Method register = ShadowInstrumentation.class.getDeclaredMethod(
                    "setComponentNameAndServiceForBindService", ComponentName.class, IBinder.class);
            register.setAccessible(true);
            register.invoke(Shadow.extract(ShadowInstrumentation.getInstrumentation()),
                    intent.getComponent(), service.onBind(intent));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // create() runs onCreate on the same object whose binder was registered above, so the
        // bound binder belongs to the created service.
        ServiceController.of(service, intent).create();
        idle();
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, moving its clock on, until the condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) {
        // The deadline is wall-clock time, while each round moves the looper clock 50 ms and
        // sleeps 20 ms of real time. The looper clock can therefore run ahead, up to about 250 ms
        // of it for every 100 ms real.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met in 10 s");
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Creates, starts and resumes the activity that {@code from} started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) {
        // getNextStartedActivity removes the intent from the shadow's record, so the same start is
        // never followed twice.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        try {
            // The class comes from the intent's component name. Because of the unchecked cast, a
            // wrong T only fails where the caller uses the result.
            Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
            return launch(type, next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Creates, starts and resumes an activity with the given intent. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // setup() takes the activity through create, start, post-create, resume and becoming
        // visible.
        controller.setup();
        idle();
        return controller.get();
    }

    /** Taps a view of a screen and opens the screen it starts. */
    public static <T extends Activity> T open(Activity from, int viewId) {
        // performClick runs the listener at once; idle then lets posted work start the next screen
        // before follow looks for it.
        from.findViewById(viewId).performClick();
        idle();
        return follow(from);
    }

    /** Waits until a screen that {@code caller} started for a result finishes and hands its result back. */
    public static <T extends Activity> T result(Activity caller, T screen) {
        // isFinishing turns true once the screen calls finish. receiveResult then delivers the
        // screen's result code and data to the caller, with the screen's starting intent as the
        // request.
        waitFor(screen::isFinishing);
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        idle();
        return screen;
    }

    /** The home screen as the splash opens it, once its card rows have come. */
    public static MainActivity home() {
        MainActivity main = launch(MainActivity.class, null);
        waitFor(() -> rowsShown(main));
        return main;
    }

    /** Whether the home screen's list shows rows besides its header and footer. */
    public static boolean rowsShown(MainActivity main) {
        ListView list = (ListView) main.findViewById(android.R.id.list);
        // The adapter of a list with headers or footers counts them too. With one header and one
        // footer, a count of 2 means no rows and 3 means one row.
        return list.getAdapter() != null
                && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
    }

    /** Lays the window out on the screen, as the phone draws it. */
    public static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        int h = activity.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        idle();
    }

    /**
     * Another client's plain request to the server replacement (a POST when a form is given): the body
     * of its 200 answer. A url without a scheme is a path under http://baike.baidu.com/blabla/.
     */
    public static String http(String url, String form) throws Exception {
        // Anything starting with "http" is used as is; any other text is appended to the fixed
        // base, so "im/x" becomes a path under it.
        URL to = new URL(url.startsWith("http") ? url : "http://baike.baidu.com/blabla/" + url);
        HttpURLConnection c = (HttpURLConnection) to.openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        // getResponseCode sends the request and reads the status; any status but 200 fails the
        // test with the URL and the code.
        if (c.getResponseCode() != 200) {
            throw new AssertionError(to + ": " + c.getResponseCode());
        }
        // The delimiter \A matches only at the start of input, so next() returns the whole body as
        // one token; an empty body has no token and gives "".
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    /**
     * Signs in as the app does: LoginActivity's web view (the sign-in stand-in) signs the local account
     * in and the screen closes. Returns the session's bduss, by which the server replacement knows the user.
     */
    public static String signIn() {
        Activity login = launch(com.baidu.blabla.user.LoginActivity.class, null);
        // The screen finishes by itself after signing in, so waiting for that is enough before the
        // session is read.
        waitFor(login::isFinishing);
        return com.baidu.sapi2.SapiAccountManager.getInstance().getSession().bduss;
    }

    /** The text a text view of a screen shows. */
    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The text a text view under a view shows. */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The texts of the shown text views under a view, in drawing order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        texts(view, out);
        return out;
    }

    /** Adds the texts of the shown text views under a view to {@code out}, in drawing order. */
    public static void texts(View view, List<String> out) {
        // INVISIBLE and GONE both stop the walk, so a hidden group's children are left out even if
        // they are visible themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty and null texts are skipped: a visible layout holding the texts "A" and "" and
            // a gone view "B" gives [A].
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }
}
