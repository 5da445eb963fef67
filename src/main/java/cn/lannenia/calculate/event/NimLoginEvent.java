package cn.lannenia.calculate.event;

/**
 * Posted when the IM login succeeded.
 */
public class NimLoginEvent {
}
