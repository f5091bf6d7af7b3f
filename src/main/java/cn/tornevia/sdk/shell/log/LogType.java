/*
 * Enumerates the log kinds INFO, DEBUG, WARN, ERROR, STAT and ANAL.
 */
package cn.tornevia.sdk.shell.log;

public enum LogType {
    INFO, DEBUG, WARN, ERROR, STAT, ANAL
}
