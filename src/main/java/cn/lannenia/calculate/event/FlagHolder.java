/*
 * Mutable pair of an enabled flag and a label, defaulting to false and empty.
 */
package cn.lannenia.calculate.event;

public class FlagHolder {

    public boolean enabled = false;

    public String label = "";
}
