/*
 * Uploads one local file plus text fields as a hand-built multipart/form-data POST over
 * HttpURLConnection. The singleton holds a single listener. uploadFile checks the file, captures
 * that listener and starts a thread running doUpload. doUpload writes every field part, then the
 * file part with progress callbacks, then the closing boundary, reads the response and ends
 * through sendResult. The static sRequestTime is written at the end of every upload and read
 * through getRequestTime.
 */
package com.baidu.blabla.base.network;

import com.baidu.common.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 上传文件工具类
 * <p/>
 * {@link #uploadFile(String, String, String, Map)} sends the file and the parameters as a
 * multipart/form-data POST on its own thread, and reports to the listener on that thread:
 * initUpload with the file size, onUploadProcess with the bytes sent so far, onUploadDone with the
 * HTTP response code and body (also on failure, with a non-200 code), then onRequestEnd.
 */
public class UploadUtil {

    private static final String TAG = "UploadUtil";

    private static final String CHARSET = "UTF-8";
    private static final String LINE_END = "\r\n";
    private static final String PREFIX = "--";
    /**
     * Used for both the connect and the read timeout.
     */
    private static final int TIME_OUT = 30 * 1000;

    /**
     * Result codes passed to onUploadDone when no HTTP answer was received.
     */
    private static final int UPLOAD_FILE_NOT_EXISTS_CODE = 2;
    /**
     * Both codes lie below every HTTP status (100 and up), so a listener can tell them apart from
     * a server answer.
     */
    private static final int UPLOAD_SERVER_ERROR_CODE = 3;

    private static UploadUtil sInstance;

    /**
     * Duration of the last upload in seconds.
     */
    private static int sRequestTime = 0;

    /**
     * Read only when uploadFile starts, so changing it later does not redirect an upload already
     * running.
     */
    private OnUploadProcessListener mOnUploadProcessListener;

    /**
     * 上传进度监听
     */
    public interface OnUploadProcessListener {
        /**
         * 上传完成
         *
         * @param responseCode HTTP响应码，失败时为错误码
         * @param message 服务器返回内容或错误信息
         */
        void onUploadDone(int responseCode, String message);

        /**
         * 已上传的字节数
         */
        void onUploadProcess(int uploadSize);

        /**
         * 准备上传，文件大小
         */
        void initUpload(int fileSize);

        /**
         * 请求结束
         */
        void onRequestEnd();
    }

    private UploadUtil() {
    }

    public static synchronized UploadUtil getInstance() {
        if (sInstance == null) {
            sInstance = new UploadUtil();
        }
        return sInstance;
    }

    public void setOnUploadProcessListener(OnUploadProcessListener listener) {
        mOnUploadProcessListener = listener;
    }

    /**
     * 上传耗时（秒）
     */
    public static int getRequestTime() {
        // The value is in whole seconds, truncated, so 2.9 s reads as 2. It is 0 before any upload
        // ends, and each upload overwrites it whether it succeeds or fails.
        return sRequestTime;
    }

    /**
     * 上传文件
     *
     * @param filePath 本地文件路径
     * @param fileKey 文件的表单字段名
     * @param requestUrl 上传地址
     * @param params 其他表单字段
     */
    public void uploadFile(final String filePath, final String fileKey, final String requestUrl,
            final Map<String, String> params) {
        // Captured so the thread reports to the listener set at call time, even if another is set
        // meanwhile.
        final OnUploadProcessListener listener = mOnUploadProcessListener;
        final File file = filePath == null ? null : new File(filePath);
        if (file == null || !file.exists()) {
            // A missing file is reported at once on the caller's thread, and no thread is started.
            sendResult(listener, UPLOAD_FILE_NOT_EXISTS_CODE, "file not exists");
            return;
        }
        // Each call starts its own thread, so uploads can overlap; overlapping uploads share
        // sRequestTime.
        new Thread(new Runnable() {
            @Override
            public void run() {
                doUpload(listener, file, fileKey, requestUrl, params);
            }
        }, "upload_file").start();
    }

    private void doUpload(OnUploadProcessListener listener, File file, String fileKey, String requestUrl,
            Map<String, String> params) {
        long start = System.currentTimeMillis();
        // A random UUID makes it unlikely that the boundary occurs inside a field value or the
        // file bytes.
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection conn = null;
        try {
            URL url = new URL(requestUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(TIME_OUT);
            conn.setConnectTimeout(TIME_OUT);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", CHARSET);
            conn.setRequestProperty("Connection", "keep-alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            if (params != null) {
                // Each field becomes a part made of a delimiter line, a disposition naming the
                // field, a plain-text type, a blank line and the value ending in CRLF; parts
                // follow the map's iteration order.
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(PREFIX).append(boundary).append(LINE_END);
                    sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"")
                            .append(LINE_END);
                    sb.append("Content-Type: text/plain; charset=").append(CHARSET).append(LINE_END);
                    sb.append(LINE_END);
                    sb.append(entry.getValue()).append(LINE_END);
                    out.write(sb.toString().getBytes(CHARSET));
                }
            }

            StringBuilder sb = new StringBuilder();
            sb.append(PREFIX).append(boundary).append(LINE_END);
            sb.append("Content-Disposition: form-data; name=\"").append(fileKey).append("\"; filename=\"")
                    .append(file.getName()).append("\"").append(LINE_END);
            sb.append("Content-Type: application/octet-stream").append(LINE_END);
            sb.append(LINE_END);
            // The file part's headers are written before the bytes, and its disposition carries
            // the file name the server sees.
            out.write(sb.toString().getBytes(CHARSET));

            if (listener != null) {
                // The total is reported before the first progress call, so a progress bar can be
                // sized first.
                listener.initUpload((int) file.length());
            }
            InputStream is = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int curLen = 0;
                int len;
                // Progress is cumulative after each read of up to 8192 bytes: a 20000-byte file
                // reports 8192, 16384 and then 20000.
                while ((len = is.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    curLen += len;
                    if (listener != null) {
                        listener.onUploadProcess(curLen);
                    }
                }
            } finally {
                // The file stream is closed even when writing fails; the IOException then reaches
                // the outer catch.
                is.close();
            }
            // The CRLF ends the file part, and the delimiter with a trailing "--" ends the whole
            // body.
            out.write(LINE_END.getBytes(CHARSET));
            out.write((PREFIX + boundary + PREFIX + LINE_END).getBytes(CHARSET));
            out.flush();
            out.close();

            // The body has to be written and closed before the response code is read.
            int code = conn.getResponseCode();
            // For codes of 400 and above the error stream is read, because getInputStream throws
            // on them; a missing error stream gives an empty body.
            String body = readAll(code >= 400 ? conn.getErrorStream() : conn.getInputStream());
            sRequestTime = (int) ((System.currentTimeMillis() - start) / 1000);
            LogUtil.d(TAG, "upload response " + code + ": " + body);
            // Any code, including 3xx and 5xx, is passed on as it is, and the listener decides
            // what counts as success.
            sendResult(listener, code, body);
        } catch (IOException e) {
            sRequestTime = (int) ((System.currentTimeMillis() - start) / 1000);
            LogUtil.e(TAG, e.getMessage(), e);
            // A bad url, a timeout or a dropped connection all arrive here and are reported with
            // code 3 and the exception message.
            sendResult(listener, UPLOAD_SERVER_ERROR_CODE, "upload failed: " + e.getMessage());
        } finally {
            // The connection is released on every path, after the result has already been
            // delivered.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            // The whole body is buffered and then decoded as UTF-8, whatever charset the server
            // declares.
            return new String(bos.toByteArray(), CHARSET);
        } finally {
            in.close();
        }
    }

    /**
     * The order is always onUploadDone then onRequestEnd; without a listener the result is
     * dropped.
     */
    private static void sendResult(OnUploadProcessListener listener, int responseCode, String message) {
        if (listener != null) {
            listener.onUploadDone(responseCode, message);
            listener.onRequestEnd();
        }
    }
}
