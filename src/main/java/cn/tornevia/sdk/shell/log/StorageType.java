/*
 * Names the two places a log can be stored: SDCARD or INTERNAL.
 */
package cn.tornevia.sdk.shell.log;

public enum StorageType {
    SDCARD, INTERNAL
}
