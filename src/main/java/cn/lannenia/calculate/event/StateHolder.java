/*
 * Mutable pair of a success flag and a path string, defaulting to false and null.
 */
package cn.lannenia.calculate.event;

public class StateHolder {

    public boolean success;

    public String path;
}
