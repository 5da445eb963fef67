/*
 * Class with no state; only its type tells instances apart.
 */
package cn.lannenia.calculate.event;

public class PingEvent {
}
