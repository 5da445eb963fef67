package cn.lannenia.calculate.event;

/**
 * Posted by the WeChat entry when an auth succeeded and its token has been stored. Only the
 * screen that started the auth (MainApplication.wxLoginSource) acts on it.
 */
public class WxAuthEvent {
}
