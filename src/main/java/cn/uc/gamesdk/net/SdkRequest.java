/*
 * Sends one named service call to the log server whose URL is stored in the shell preferences. The
 * parameters are wrapped with the service name into a JSON body, gzip-compressed, posted over
 * HTTP, and the reply is parsed into an SdkResponse. Every failure path, including an unset URL,
 * returns a fresh SdkResponse whose code keeps its default, so callers only need to check
 * isSuccess.
 */
package cn.uc.gamesdk.net;

import android.text.TextUtils;
import android.util.Log;

import cn.tornevia.sdk.shell.param.Params;
import cn.tornevia.sdk.shell.util.GzipUtil;
import cn.tornevia.sdk.shell.util.IoUtil;
import cn.tornevia.sdk.shell.util.JsonMapper;
import cn.tornevia.sdk.shell.util.PrefsUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * SDK的服务请求：参数转为JSON，gzip压缩后POST到服务地址
 */
public class SdkRequest {
    private static final String TAG = SdkRequest.class.getSimpleName();

    // 服务地址，保存在壳的配置中
    public static final String SERVER_URL_KEY = "shell_log_server_url";

    private static final int TIMEOUT_MS = 10000;

    private final String service;

    private SdkRequest(String service) {
        this.service = service;
    }

    public static SdkRequest create(String service) {
        return new SdkRequest(service);
    }

    public SdkResponse send(Params params) {
        String url = PrefsUtil.getString(SERVER_URL_KEY, null);
        // With no server URL configured nothing is sent, and the default response reports failure.
        if (TextUtils.isEmpty(url)) {
            return new SdkResponse();
        }

        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            JSONObject body = new JSONObject();
            body.put("service", service);
            body.put("data", JsonMapper.toJsonObject(params));
            // The JSON is UTF-8 encoded and then gzip-compressed, which is what the
            // Content-Encoding header below declares.
            byte[] data = GzipUtil.compress(body.toString().getBytes("UTF-8"));

            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Content-Encoding", "gzip");
            OutputStream os = conn.getOutputStream();
            os.write(data);
            // The output stream is closed before getInputStream, so the request body is complete
            // before the reply is read.
            IoUtil.closeQuietly(os);

            is = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            // Copies the whole reply in 1 KB chunks until end of stream, then decodes it as UTF-8
            // JSON.
            while ((len = is.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            return JsonMapper.fromJson(bos.toString("UTF-8"), SdkResponse.class);
        } catch (Exception e) {
            Log.w(TAG, "send", e);
            return new SdkResponse();
        } finally {
            // Runs on success and failure alike, releasing the stream and the connection.
            IoUtil.closeQuietly(is);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
