/*
 * Sends form-encoded POST requests on a shared pool of daemon worker threads and reports each
 * outcome to an IHttpListener. post starts the pool through init if needed, counts the request in
 * waitingCount until its task ends, and hands off to doPost. doPost writes the body, reads a 2xx
 * response as UTF-8 text, then calls onSuccess or onFailed. destroy shuts the pool down, and the
 * next post starts a new one.
 */
package com.xxx.sdk.core.http;

import android.text.TextUtils;

import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.listener.IHttpListener;
import com.xxx.sdk.service.SdkManager;
import com.xxx.sdk.utils.LanguageUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The request engine: form POSTs run on worker threads and the listener is called there.
 */
public class HttpClient {

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 15000;

    private static HttpClient instance;

    private ExecutorService executor;
    /**
     * Requests handed to the pool and not yet finished, whether queued or running; isWaiting
     * reports whether any remain.
     */
    private final AtomicInteger waitingCount = new AtomicInteger(0);
    /**
     * Volatile so that a value set on one thread is seen by the workers; null means LanguageUtils
     * is asked on each request.
     */
    private volatile String languageType;

    private HttpClient() {
    }

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public synchronized void init() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newCachedThreadPool(new ThreadFactory() {
                private final AtomicInteger count = new AtomicInteger(0);

                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "xsdk-http-" + count.incrementAndGet());
                    t.setDaemon(true);
                    return t;
                }
            });
        }
    }

    public synchronized void destroy() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    public boolean isWaiting() {
        return waitingCount.get() > 0;
    }

    public void setLanguageType(String languageType) {
        this.languageType = languageType;
    }

    /**
     * Posts an already encoded form body to url. Exactly one of the listener's methods is called,
     * on a worker thread.
     */
    public void post(final String url, final String body, final IHttpListener listener) {
        ExecutorService service;
        // init and the read of executor share one lock, so a concurrent destroy cannot null the
        // field between them; a destroy after this block makes execute throw
        // RejectedExecutionException instead.
        synchronized (this) {
            init();
            service = executor;
        }
        // Counted before execute so isWaiting is already true when the task starts; the finally in
        // run and the rejection branch each undo it once.
        waitingCount.incrementAndGet();
        try {
            service.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        doPost(url, body, listener);
                    } finally {
                        waitingCount.decrementAndGet();
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            // When the pool refuses the task, onFailed runs here on the calling thread.
            waitingCount.decrementAndGet();
            Log.e("XSDK", "http request rejected:" + url, e);
            listener.onFailed();
        }
    }

    private void doPost(String url, String body, IHttpListener listener) {
        String result = null;
        boolean success = false;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            String language = languageType != null ? languageType
                    : LanguageUtils.getAppLanguage(SdkManager.getInstance().getContext());
            if (!TextUtils.isEmpty(language)) {
                conn.setRequestProperty("Accept-Language", language);
            }
            byte[] data = (body == null ? "" : body).getBytes("UTF-8");
            // Sends a Content-Length of data.length and streams the body without buffering it;
            // this must come before getOutputStream. A null body sends 0 bytes.
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(data);
                out.flush();
            } finally {
                out.close();
            }
            int code = conn.getResponseCode();
            // Only 200 to 299 count as success; any other status is logged and leaves result null.
            // A 2xx with an empty body succeeds with an empty string.
            if (code >= 200 && code < 300) {
                InputStream in = conn.getInputStream();
                try {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        bytes.write(buffer, 0, len);
                    }
                    result = new String(bytes.toByteArray(), "UTF-8");
                } finally {
                    in.close();
                }
                success = true;
            } else {
                Log.e("XSDK", "http request failed. status:" + code + "; url:" + url);
            }
        } catch (Exception e) {
            // Reached for I/O errors, the 15 second connect or read timeouts and a malformed url
            // alike; each ends in onFailed.
            Log.e("XSDK", "http request failed. url:" + url, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // The listener is called after the connection is released and outside the try, so an
        // exception thrown by onSuccess is not caught here and does not also trigger onFailed.
        if (success) {
            listener.onSuccess(result);
        } else {
            listener.onFailed();
        }
    }
}
