/*
 * Runs HTTP requests and file downloads on a shared pool of five worker threads and reports every
 * result through a Handler, so callbacks run on that Handler's Looper thread rather than on the
 * pool. A request builds its query string or body, opens a connection through getConnection and
 * connect, and treats any status outside 200–299 as a failure. A successful response is read fully
 * as text and turned into the caller's type with Gson. The map-based request follows 3xx Location
 * headers by resubmitting itself with a higher try count. Every callback type shares onFailure,
 * whose errorCode is the HTTP status, or 0 when an exception was thrown.
 */
package com.renriren.king.utils;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.renriren.king.bean.Progress;
import com.renriren.king.logger.Log;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class HttpUtils {
    /**
     * Shared by every request and download: at most five run at once and any further tasks wait in
     * the pool's queue.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(5);

    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that first loads
     * this class; every post helper delivers its callback there.
     */
    private static Handler mHandler = new Handler();

    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String UTF_8 = "UTF-8";

    /**
     * Non-JSON shortcut, used by downloadFile.
     */
    private static HttpURLConnection getConnection(String url, String requestMethod) throws IOException {
        return getConnection(url, requestMethod, false);
    }

    /**
     * connect() is already called before returning, so request properties must be set here;
     * callers can only write the body and read the response. Both timeouts are 5000 ms, and the
     * JSON content type is sent for any method whenever isJsonArgument is true.
     */
    private static HttpURLConnection getConnection(String url, String requestMethod, boolean isJsonArgument) throws IOException {
        HttpURLConnection conn = connect(url);
        conn.setDoInput(true);
        if (requestMethod.equals(POST)) {
            // Output is enabled only for POST, so a GET connection never carries a request body.
            conn.setDoOutput(true);
        }
        conn.setRequestMethod(requestMethod);
        conn.setConnectTimeout(5 * 1000);
        if (isJsonArgument) {
            conn.setRequestProperty("Content-Type", "application/json");
        }
        conn.setReadTimeout(5 * 1000);
        conn.setUseCaches(false);
        conn.connect();
        return conn;
    }

    /**
     * 接收单个对象执行http请求
     *
     * @param requestMethod   请求方法，POST或GET
     * @param url             服务端接口地址
     * @param urlParamObject  URL参数对象
     * @param bodyParamObject body参数对象
     * @param isJsonArgument  是否请求体是json串
     * @param classOfT        请求实体类
     * @param objectCallBack  返回数据的回调
     * @param <T>             请求实体类Class类型
     */
    public static <T> void doHttpRequest(final String requestMethod, final String url, final String urlParamObject, final String bodyParamObject, final boolean isJsonArgument, final Class<T> classOfT, final ObjectCallback<T> objectCallBack) {
        // Delegates with a starting try count of 0.
        doHttpRequest(requestMethod, url, urlParamObject, bodyParamObject, isJsonArgument, classOfT, objectCallBack, 0);
    }

    /**
     * 接收单个对象执行http请求
     *
     * @param requestMethod   请求方法，POST或GET
     * @param url             服务端接口地址
     * @param urlParamObject  URL参数对象
     * @param bodyParamObject body参数对象
     * @param isJsonArgument  是否请求体是json串
     * @param classOfT        请求实体类
     * @param objectCallBack  返回数据的回调
     * @param tryTime         尝试次数
     * @param <T>             请求实体类Class类型
     */
    public static <T> void doHttpRequest(final String requestMethod, final String url, final String urlParamObject, final String bodyParamObject, final boolean isJsonArgument, final Class<T> classOfT, final ObjectCallback<T> objectCallBack, final int tryTime) {
        // All network work happens on the pool: this method returns at once and the outcome
        // arrives later through objectCallBack on the Handler's thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                T t;
                String responseData = null;
                String urlTemp = url;
                OutputStream os = null;
                try {
                    // The query is appended only for GET and for JSON POST; for a form POST,
                    // urlParamObject is left out. For example, GET with urlParamObject "a=1&b=2"
                    // requests url?a=1&b=2.
                    if (!StringUtils.isEmpty(urlParamObject) && ((requestMethod.equals(POST) && isJsonArgument) || requestMethod.equals(GET))) {
                        urlTemp = url.concat("?").concat(urlParamObject);
                    }
                    Log.e("method = " + requestMethod + ", urlTemp = " + urlTemp);
                    conn = getConnection(urlTemp, requestMethod, isJsonArgument);
                    // The body string is sent as-is in the platform default charset, so the caller
                    // must already have encoded it as JSON or form text to match isJsonArgument.
                    if (requestMethod.equals(POST) && !StringUtils.isEmpty(bodyParamObject)) {
                        os = conn.getOutputStream();
                        os.write(bodyParamObject.getBytes());
                        os.flush();
                    }
                    // Sends the request and blocks until the status line arrives or the 5 s read
                    // timeout fires.
                    int responseCode = conn.getResponseCode();
                    // Any non-2xx status, redirects included, ends the request here with the
                    // status as errorCode; this overload does not follow Location headers.
                    if (!(responseCode >= 200 && responseCode <= 299)) {
                        if (objectCallBack != null) {
                            postFailed(objectCallBack, responseCode, new Exception("请求数据失败：" + responseCode));
                        }
                        return;
                    }
                    responseData = inputStream2String(conn.getInputStream());
                    if (responseData == null)
                        throw new IOException("读取数据失败");
                    Log.e("请求数据成功：" + responseData);
                    // Without a callback, the response is still read and logged, then dropped.
                    if (objectCallBack == null)
                        return;
                    // A String target receives the raw body unchanged. Any other class is parsed
                    // as JSON, and a parse error reaches the catch block and is reported with
                    // errorCode 0.
                    if (classOfT == String.class) {
                        t = (T) responseData;
                    } else {
                        t = new Gson().fromJson(responseData, classOfT);
                    }
                    postSuccessObject(objectCallBack, t);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (objectCallBack != null) {
                        postFailed(objectCallBack, 0, e);
                    }
                } finally {
                    // Runs on every exit path, including the early returns for a non-2xx status.
                    if (conn != null) {
                        conn.disconnect();
                    }
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * 回调接收单个对象
     *
     * @param requestMethod  请求方法，POST或GET
     * @param url            服务端接口地址
     * @param params         body参数对象
     * @param classOfT       请求实体类
     * @param objectCallBack 返回数据的回调
     * @param <T>            请求实体类Class类型
     */
    public static <T> void doHttpRequest(final String requestMethod, final String url, final Map<String, String> params, final Class<T> classOfT, final ObjectCallback<T> objectCallBack) {
        // Sends params with isJsonArgument false: for GET they become the query string, and for
        // POST a form-encoded body.
        doHttpRequest(requestMethod, url, params, null, false, classOfT, objectCallBack);
    }

    /**
     * 回调接收单个对象执行http请求
     *
     * @param requestMethod  请求方法，POST或GET
     * @param url            服务端接口地址
     * @param urlParams      url 参数
     * @param bodyParams     body参数对象
     * @param classOfT       请求实体类
     * @param objectCallBack 返回数据的回调
     * @param <T>            请求实体类Class类型
     */
    public static <T> void doHttpRequest(final String requestMethod, final String url, final Map<String, String> urlParams, final Object bodyParams, final Class<T> classOfT, final ObjectCallback<T> objectCallBack) {
        // JSON mode: urlParams go into the query string and bodyParams is serialised with Gson as
        // the POST body.
        doHttpRequest(requestMethod, url, urlParams, bodyParams, true, classOfT, objectCallBack);
    }

    /**
     * 回调接收单个对象执行http请求
     *
     * @param requestMethod  请求方法，POST或GET
     * @param url            服务端接口地址
     * @param urlParams      url 参数
     * @param bodyParams     body参数对象
     * @param isJsonArgument 是否json格式参数
     * @param classOfT       请求实体类
     * @param objectCallBack 返回数据的回调
     * @param <T>            请求实体类Class类型
     */
    public static <T> void doHttpRequest(final String requestMethod, final String url, final Map<String, String> urlParams, final Object bodyParams, final boolean isJsonArgument, final Class<T> classOfT, final ObjectCallback<T> objectCallBack) {
        // Delegates with a starting try count of 0, which caps the redirect chain at five hops.
        doHttpRequest(requestMethod, url, urlParams, bodyParams, isJsonArgument, classOfT, objectCallBack, 0);
    }

    /**
     * 回调接收单个对象执行http请求
     *
     * @param requestMethod  请求方法，POST或GET
     * @param url            服务端接口地址
     * @param urlParams      url 参数
     * @param bodyParams     body参数对象
     * @param isJsonArgument 是否json格式参数
     * @param classOfT       请求实体类
     * @param objectCallBack 返回数据的回调
     * @param <T>            请求实体类Class类型
     */
    public static <T> void doHttpRequest(final String requestMethod, final String url, final Map<String, String> urlParams, final Object bodyParams, final boolean isJsonArgument, final Class<T> classOfT, final ObjectCallback<T> objectCallBack, final int tryTime) {
        // Same flow as the String overload, but it builds the query and body from a map and an
        // object and follows redirects itself.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                T t;
                String responseData = null;
                String urlTemp = url;
                OutputStream os = null;
                try {
                    // Only for GET and JSON POST. The trailing & from map2KeyValue is removed, so
                    // {a=1, b=x y} gives url?a=1&b=x%20y, in the map's iteration order.
                    if (urlParams != null && !urlParams.isEmpty() && ((requestMethod.equals(POST) && isJsonArgument) || requestMethod.equals(GET))) {
                        StringBuilder sb = map2KeyValue(urlParams);
                        sb.deleteCharAt(sb.length() - 1);
                        urlTemp = url.concat("?").concat(sb.toString());
                    }
                    Log.e("urlTemp = " + urlTemp);
                    conn = getConnection(urlTemp, requestMethod, isJsonArgument);
                    // POST body choice: JSON mode sends bodyParams serialised by Gson. Form mode
                    // sends urlParams as key=value pairs when present, otherwise the non-static
                    // fields of bodyParams via parseURLPair, so in form mode bodyParams is not
                    // sent whenever urlParams is non-empty.
                    if (requestMethod.equals(POST)) {
                        if (isJsonArgument) {
                            if (bodyParams != null) {
                                Log.e("doHttpRequest json = " + GsonUtils.toJson(bodyParams));
                                os = conn.getOutputStream();
                                os.write(new Gson().toJson(bodyParams).getBytes());
                                os.flush();
                            }
                        } else {
                            if (urlParams != null && !urlParams.isEmpty()) {
                                os = conn.getOutputStream();
                                StringBuilder sb = map2KeyValue(urlParams);
                                // Same encoding as the query string: {id=7} is written as id=7.
                                os.write(sb.deleteCharAt(sb.length() - 1).toString().getBytes());
                                os.flush();
                            } else {
                                if (bodyParams != null) {
                                    os = conn.getOutputStream();
                                    // A body object with fields age=3 and name="Li" is written as
                                    // age=3&name=Li.
                                    os.write(parseURLPair(bodyParams, new StringBuilder()).getBytes());
                                    os.flush();
                                }
                            }
                        }
                    }
                    // Any body has been flushed by now; this call completes the exchange and
                    // returns the status.
                    int responseCode = conn.getResponseCode();
                    if (!(responseCode >= 200 && responseCode <= 299)) {
                        // Redirect: request the Location, at most 5 times
                        if (tryTime < 5 && responseCode >= 300 && responseCode <= 399) {
                            String locationUrl = conn.getHeaderField("location");
                            Log.e("locationUrl = " + locationUrl);
                            if (!TextUtils.isEmpty(locationUrl)) {
                                // Resubmits to the pool as a new task with the same method,
                                // parameters and body, while this connection is released in
                                // finally. Only the last request in the chain reaches the
                                // callback, and at tryTime 5 a further 3xx falls through to a
                                // plain failure.
                                doHttpRequest(requestMethod, locationUrl, urlParams, bodyParams, isJsonArgument, classOfT, objectCallBack, tryTime + 1);
                                return;
                            }
                            // A 3xx without a usable Location is reported with its status code.
                            if (objectCallBack != null) {
                                postFailed(objectCallBack, responseCode, new Exception("请求数据失败：locationUrl is null"));
                            }
                            return;
                        }
                        if (objectCallBack != null) {
                            postFailed(objectCallBack, responseCode, new Exception("请求数据失败：" + responseCode));
                        }
                        return;
                    }
                    responseData = inputStream2String(conn.getInputStream());
                    if (responseData == null)
                        throw new IOException("读取数据失败");
                    Log.e("请求数据成功：" + responseData);
                    if (objectCallBack == null)
                        return;
                    // Unlike the String overload, a String classOfT also goes through Gson here.
                    t = new Gson().fromJson(responseData, classOfT);
                    postSuccessObject(objectCallBack, t);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (objectCallBack != null) {
                        postFailed(objectCallBack, 0, e);
                    }
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * 下载文件，进度、完成和失败都在主线程回调
     *
     * @param url      文件地址
     * @param file     保存位置，已存在则覆盖，失败时删除
     * @param callback 进度和结果的回调
     */
    public static void downloadFile(final String url, final File file, final FileCallback callback) {
        // Runs on the pool. Progress, completion and failure are all posted through the Handler,
        // and each download ends in exactly one of onComplete or onFailure.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                InputStream is = null;
                OutputStream os = null;
                try {
                    conn = getConnection(url, GET);
                    int responseCode = conn.getResponseCode();
                    // A non-2xx status returns before the file is created or touched.
                    if (!(responseCode >= 200 && responseCode <= 299)) {
                        postFailed(callback, responseCode, new Exception("下载失败：" + responseCode));
                        return;
                    }
                    // -1 when the server sends no length or it exceeds int range; that value is
                    // passed to Progress unchanged.
                    long totalSize = conn.getContentLength();
                    File parent = file.getParentFile();
                    // Missing parent directories are created; the result of mkdirs is not checked,
                    // so a failure shows up as an exception from FileOutputStream.
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    is = conn.getInputStream();
                    // Truncates any existing file at this path.
                    os = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    long currentSize = 0;
                    int lastPercent = -1;
                    int len;
                    // Copies 8192 bytes at a time; a Progress object is built after each read, but
                    // it is posted only when its percent changes.
                    while ((len = is.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                        currentSize += len;
                        Progress progress = new Progress(currentSize, totalSize);
                        // One callback per percent step, not per buffer.
                        if (progress.getPercent() != lastPercent) {
                            lastPercent = progress.getPercent();
                            postProgressFile(callback, progress);
                        }
                    }
                    os.flush();
                    // Closed and set to null before success is posted, so the file is complete
                    // when onComplete runs and finally does not close it again.
                    os.close();
                    os = null;
                    postSuccessFile(callback, file);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception after the status check, including one midway through a partial
                    // copy, deletes the file before the failure is posted.
                    file.delete();
                    postFailed(callback, 0, e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                    // Closes both streams in order; if closing the input fails, closing the output
                    // is skipped.
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (os != null) {
                            os.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Writes key=value& for each entry in the map's iteration order, encoding values with
     * Uri.encode but adding keys as they are. The result ends with & unless the map is empty, so
     * callers strip the last character: {id=7, q=a&b} gives id=7&q=a%26b&.
     */
    public static StringBuilder map2KeyValue(Map<String, String> urlParams) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(Uri.encode(entry.getValue()));
            sb.append("&");
        }
        return sb;
    }

    private static OutputStream getOutputStream(HttpURLConnection conn, Map<String, String> params) throws IOException {
        return getOutputStream(conn, params, null);
    }

    private static OutputStream getOutputStream(HttpURLConnection conn, Map<String, String> params, Object bodyParamObject) throws IOException {
        OutputStream os = conn.getOutputStream();
        StringBuilder sb = map2KeyValue(params);
        String content;
        if (bodyParamObject != null) {
            try {
                content = parseURLPair(bodyParamObject, sb);
            } catch (Exception e) {
                sb.deleteCharAt(sb.length() - 1);
                content = sb.toString();
            }
        } else {
            sb.deleteCharAt(sb.length() - 1);
            content = sb.toString();
        }
        os.write(content.getBytes());
        os.flush();
        return os;
    }

    /**
     * Uses reflection to read the non-static fields declared directly on the object's class, not
     * its superclasses. It drops null values and sorts by field name through the TreeMap, then
     * encodes each value with String.valueOf and Uri.encode. It appends to sb and strips the final
     * character, so fields name="Li" and age=3 give age=3&name=Li.
     */
    private static String parseURLPair(Object bodyParamObject, StringBuilder sb) throws Exception {
        Field[] fs = bodyParamObject.getClass().getDeclaredFields();
        Map<String, Object> paramMap = new TreeMap<>();
        for (Field f : fs) {
            if (Modifier.isStatic(f.getModifiers())) continue;
            f.setAccessible(true);
            String fieldName = f.getName();
            Object fieldValue = f.get(bodyParamObject);
            if (fieldValue != null) paramMap.put(fieldName, fieldValue);
        }
        for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(Uri.encode(String.valueOf(entry.getValue())));
            sb.append("&");
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * For https: URLs, builds a TLS SSLContext initialised with a MyTrustManager and installs its
     * socket factory on the connection. If any of those steps throws, the exception is printed and
     * the URL is opened with default settings instead; other schemes go straight to
     * openConnection.
     */
    private static HttpURLConnection connect(String urlStr) throws IOException {
        if (urlStr.startsWith("https:")) {
            try {
                // 创建SSLContext对象，并使用我们指定的信任管理器初始化
                TrustManager[] tm = {new MyTrustManager()};
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, tm, new SecureRandom());
                // 从上述SSLContext对象中得到SSLSocketFactory对象
                SSLSocketFactory ssf = sslContext.getSocketFactory();
                URL url = new URL(urlStr);
                HttpsURLConnection httpsConn = (HttpsURLConnection) url.openConnection();
                httpsConn.setSSLSocketFactory(ssf);
                return httpsConn;
            } catch (KeyManagementException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return (HttpURLConnection) new URL(urlStr).openConnection();
    }

    private static void postSuccessString(final StringCallback callback, final String res) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(res);
            }
        });
    }

    private static void postSuccessBitmap(final Callback callback, final Bitmap res) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ((BitmapCallback) callback).onSuccess(res);
            }
        });
    }

    private static void postSuccessByte(final Callback callback, final byte[] res) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ((ByteArrayCallback) callback).onSuccess(res);
            }
        });
    }

    /**
     * Moves delivery from the pool thread to the Handler's thread.
     */
    private static <T> void postSuccessObject(final ObjectCallback<T> callback, final T res) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(res);
            }
        });
    }

    private static void postSuccessFile(final Callback callback, final File res) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ((FileCallback) callback).onComplete(res);
            }
        });
    }

    private static void postProgressFile(final Callback callback, final Progress progress) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ((FileCallback) callback).onProcess(progress);
            }
        });
    }

    /**
     * errorCode is the HTTP status for a non-2xx response and 0 for a thrown exception.
     */
    private static void postFailed(final Callback callback, final int errorCode, final Exception e) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(errorCode, e);
            }
        });
    }

    /**
     * Buffers the whole stream in memory and decodes it with the platform default charset. It
     * returns null when a read fails, which the request methods turn into an IOException, and it
     * closes the stream in every case.
     */
    private static String inputStream2String(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        try {
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static byte[] inputStream2ByteArray(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try {
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private String getLocationUrl(HttpURLConnection conn) {
        String location = conn.getHeaderField("Location");
        return location == null ? "" : location;
    }

    /**
     * Base of every callback type, so postFailed can report failures to any of them.
     */
    public interface Callback {
        void onFailure(int errorCode, Exception error);
    }

    public interface StringCallback extends Callback {
        void onSuccess(String res);
    }

    public interface BitmapCallback extends Callback {
        void onSuccess(Bitmap res);
    }

    public interface ByteArrayCallback extends Callback {
        void onSuccess(byte[] res);
    }

    public interface ObjectCallback<T> extends Callback {
        void onSuccess(T res);
    }

    /**
     * onProcess can be posted many times before the single onComplete or onFailure.
     */
    public interface FileCallback extends Callback {
        void onProcess(Progress progress);

        void onComplete(File res);

    }

}
