package cn.lannenia.calculate.event;

/**
 * Posted when a chat screen closes.
 */
public class ChatClosedEvent {
}
