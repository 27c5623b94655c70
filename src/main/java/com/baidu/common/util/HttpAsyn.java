/*
 * Runs HTTP requests on a pool of five threads and hands decoded results to callbacks. The
 * expected result type comes from the callback class's generic argument and is cached per class.
 * Each Task remembers the looper of the thread that called send, so the result is posted back to
 * that thread, or delivered on the worker when the caller has no looper. A result may be a Bitmap
 * from ImageUtil, a String, a JSONObject, the raw InputStream, a list of beans, or one bean
 * decoded by JSONDecoder.
 */
package com.baidu.common.util;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;
import org.xidea.el.impl.ReflectUtil;
import org.xidea.el.json.JSONDecoder;

public class HttpAsyn {

    private HttpUtil http = HttpUtil.getInstance();
    private ImageUtil image = ImageUtil.getInstance();

    private ExecutorService executorService = Executors.newFixedThreadPool(5);
    /**
     * Shared queue: each pooled runnable takes whatever task is at the head, so tasks are picked
     * up in submission order rather than one runnable per task.
     */
    private List<Task> taskList = Collections
            .synchronizedList(new ArrayList<Task>());

    private static HashMap<Type, Type> callbackTypeMap = new HashMap<Type, Type>();

    private static class Task implements Runnable {
        Handler handler;
        String url;
        String query;
        String method;
        Type type;
        Callback callback;
        Object result;

        Task(String url, String method, Callback<?> callback, String query) {
            // Captured in the constructor, so the thread that calls send decides where the
            // callback runs.
            handler = myHandler();
            this.url = url;
            this.method = method;
            this.callback = callback;
            this.type = getResultType(callback);
            this.query = query;
        }

        /**
         * Identity string for the request: for GET, the query joined into the URL; otherwise the
         * URL and body separated by a newline.
         */
        public String toIdentify() {
            return "GET".equalsIgnoreCase(method) ? HttpUtil.joinQuery(url,
                    query) : url + "\n" + query;
        }

        void execute(Object result) {
            this.result = result;
            if (handler == null) {
                run();
            } else {
                handler.post(this);
            }
        }

        @SuppressWarnings("unchecked")
        public void run() {
            // The result can be null, for example when JSONObject parsing fails.
            callback.call(result);
        }
    }

    public void send(Callback<?> callback, String url, String post) {
        dispatchRequest(new Task(url, "POST", callback, post));
    }

    public void send(Callback<?> callback, String url) {
        dispatchRequest(new Task(url, "GET", callback, null));
    }

    @SuppressWarnings("unchecked")
    private void doRequest(Task task) {
        Object result;
        Type type = task.type;
        try {
            // Bitmap callbacks skip HttpUtil.doRequest and let ImageUtil load by the identity
            // string.
            if (type == Bitmap.class) {
                result = image.createBitmap(task.toIdentify());
            } else {
                URLConnection conn = http.doRequest(task.url, task.method,
                        task.query);
                result = prepareResult(type, conn);
            }
            task.execute(result);
        } catch (IOException e) {
            CommonUtil.log(e);
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    static Object prepareResult(Type type, URLConnection conn)
            throws IOException {
        Object result = conn.getInputStream();
        Class<?> listItemClazz = null;
        // Example: Callback<List<User>> sets listItemClazz to User and leaves type parameterized,
        // so it reaches decodeList. For any other generic type only its raw class is kept.
        if (type instanceof ParameterizedType) {
            ParameterizedType pt = (ParameterizedType) type;
            if (List.class.isAssignableFrom((Class<?>) pt.getRawType())) {
                listItemClazz = (Class<?>) pt.getActualTypeArguments()[0];
            } else {
                type = pt.getRawType();
            }
        }
        if (type == String.class || type == JSONObject.class) {
            String text = HttpUtil.loadTextAndClose(
                    (InputStream) result, conn);
            if (type == String.class) {
                result = text;
            } else {
                try {
                    result = new JSONObject(text);
                } catch (JSONException e) {
                    CommonUtil.log(e);
                    result = null;
                }
            }
        } else if (type != InputStream.class) {
            // Reached for every type other than InputStream, String and JSONObject: the body is
            // read as text and decoded as JSON.
            String text = HttpUtil.loadTextAndClose(
                    (InputStream) result, conn);
            result = listItemClazz != null ? new JSONDecoder(false)
                    .decodeList(text, listItemClazz) : new JSONDecoder(false)
                    .decode(text, (Class) type);
        }
        return result;
    }

    private void dispatchRequest(final Task task) {
        taskList.add(task);
        executorService.submit(new Runnable() {

            @Override
            public void run() {
                try {
                    if (!taskList.isEmpty()) {
                        Task t = taskList.remove(0);
                        if (t != null) {
                            doRequest(t);
                        }
                    }
                } catch (Throwable e) {
                    CommonUtil.log(e);
                }
            }
        });
    }

    static Handler myHandler() {
        Looper loop = Looper.myLooper();
        return loop == null ? null : new Handler(loop);
    }


    /**
     * Example: an anonymous new Callback<String>(){} resolves to String.class. The cache is keyed
     * by the callback's class, so every instance of one class shares a result type.
     */
    static Type getResultType(Callback<? extends Object> cb) {
        Type cbc = cb.getClass();
        Type type = callbackTypeMap.get(cbc);
        if (type == null) {
            callbackTypeMap.put(cbc,
                    type = ReflectUtil.getParameterizedType(cbc, Callback.class,
                            0));
        }
        return type;
    }

    public void init(Application application) {
    }

}
