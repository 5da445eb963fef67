package cn.lannenia.calculate.event;

/**
 * Posted when a phone number has been bound to the account.
 */
public class BindPhoneEvent {
}
