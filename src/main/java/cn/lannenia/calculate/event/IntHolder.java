/*
 * Wraps one int set at construction and read through getValue.
 */
package cn.lannenia.calculate.event;

public class IntHolder {

    public IntHolder(int value) {
        this.value = value;
    }

    int value;

    public int getValue() {
        return value;
    }

}
