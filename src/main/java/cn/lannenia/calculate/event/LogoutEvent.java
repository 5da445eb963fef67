package cn.lannenia.calculate.event;

/**
 * Posted when the user has been signed out and the stored user cleared.
 */
public class LogoutEvent {
}
