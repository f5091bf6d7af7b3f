/*
 * Upload envelope with a log type and string content; the Params constructor turns another payload
 * into JSON text via JsonMapper and keeps it as content. logType is 0 until set.
 */
package cn.uc.gamesdk.logging.model;

import cn.tornevia.sdk.shell.param.Params;
import cn.tornevia.sdk.shell.util.JsonMapper;

public class LogUploadParams extends Params {
    @Key("log_type")
    private int logType;

    @Key("log_content")
    private String logContent;

    public LogUploadParams(Params params) {
        this(JsonMapper.toJsonObject(params).toString());
    }

    public LogUploadParams(String logContent) {
        this.logContent = logContent;
    }

    public int getLogType() {
        return logType;
    }

    public void setLogType(int logType) {
        this.logType = logType;
    }

    public String getLogContent() {
        return logContent;
    }
}
