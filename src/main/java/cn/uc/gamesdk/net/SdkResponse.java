/*
 * Wraps the reply code read from JSON; the -1 default makes a reply without a code report failure.
 */
package cn.uc.gamesdk.net;

import cn.tornevia.sdk.shell.param.Params;

/**
 * 服务的应答：code为0表示服务已接收
 */
public class SdkResponse {
    private static final int CODE_SUCCESS = 0;

    @Params.Key("code")
    private int code = -1;

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }
}
