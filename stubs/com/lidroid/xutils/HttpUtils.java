// Working replacement for xUtils 2 (com.lidroid.xutils), which no registry here serves:
// real HTTP through HttpURLConnection on a background thread, callbacks on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
    private static final int TIMEOUT_MS = 15000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns nothing in this stub, unlike xUtils, whose send returns an HttpHandler for
     * cancelling the request.
     */
    public void send(final HttpRequest.HttpMethod method, final String url, final RequestCallBack<String> callBack) {
        run(method.name(), url, callBack, null);
    }

    public void download(final String url, final String target, final RequestCallBack<File> callBack) {
        run("GET", url, callBack, new File(target));
    }

    // target null: the body is read as text; else it is saved to target
    @SuppressWarnings("unchecked")
    private <T> void run(final String method, final String url, final RequestCallBack<T> callBack, final File target) {
        // Each request starts its own thread in this stub, unlike xUtils, which runs requests on a
        // shared thread pool; onStart is never called here either.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT_MS);
                    conn.setReadTimeout(TIMEOUT_MS);
                    conn.setRequestMethod(method);
                    int code = conn.getResponseCode();
                    if (code < 200 || code > 299) {
                        fail(callBack, new HttpException("HTTP " + code), conn.getResponseMessage());
                        return;
                    }
                    OutputStream out = target == null ? new ByteArrayOutputStream() : new FileOutputStream(target);
                    copy(conn.getInputStream(), out, conn.getContentLengthLong(), callBack);
                    final T result = (T) (target == null ? ((ByteArrayOutputStream) out).toString("UTF-8") : target);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<T>(result));
                        }
                    });
                } catch (IOException e) {
                    fail(callBack, new HttpException(e), e.getMessage());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    private void copy(InputStream in, OutputStream out, final long total, final RequestCallBack<?> callBack) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            long current = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                current += len;
                final long loaded = current;
                // onLoading is posted after every chunk here, unthrottled, unlike xUtils, which
                // limits these calls by the callback's rate.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onLoading(total, loaded, false);
                    }
                });
            }
        } finally {
            in.close();
            out.close();
        }
    }

    private void fail(final RequestCallBack<?> callBack, final HttpException error, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }
}
