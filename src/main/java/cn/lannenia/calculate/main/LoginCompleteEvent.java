package cn.lannenia.calculate.main;

/**
 * Posted by the login screen when the sign-in is complete and the user is stored.
 */
public class LoginCompleteEvent {
}
