/*
 * Mutable wrapper around one text string, null until it is assigned.
 */
package cn.lannenia.calculate.event;

public class TextHolder {

    public String text;

}
