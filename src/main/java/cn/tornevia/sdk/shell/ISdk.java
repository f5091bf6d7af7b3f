package cn.tornevia.sdk.shell;

/**
 * 加载后的SDK插件
 */
public interface ISdk {
}
