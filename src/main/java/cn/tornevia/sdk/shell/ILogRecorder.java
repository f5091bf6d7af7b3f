/*
 * Implementers supply debug and error; d and e are default shorthands that pass all their
 * arguments unchanged to those two.
 */
package cn.tornevia.sdk.shell;

/**
 * 壳的日志记录器
 */
public interface ILogRecorder {

    void debug(String className, String methodName, String msg);

    void error(String className, String methodName, String msg, Exception e, int errorLevel);

    default void d(String tag, String method, String msg) {
        debug(tag, method, msg);
    }

    default void e(String tag, String method, String msg, Exception e, int level) {
        error(tag, method, msg, e, level);
    }
}
