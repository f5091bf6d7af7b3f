/*
 * Error-log payload: class and method names, message content and a numeric level, each under its
 * JSON key.
 */
package cn.uc.gamesdk.logging.model;

import cn.tornevia.sdk.shell.param.Params;

public class ErrorLogParams extends Params {
    @Key("class_name")
    public String className;

    @Key("method_name")
    public String methodName;

    @Key("content")
    public String content;

    @Key("level")
    public int level;
}
