package cn.lannenia.calculate.event;

/**
 * Posted when the user edited the profile in the user centre.
 */
public class UserInfoChangedEvent {
}
