/*
 * Wraps one boolean set at construction and read through getFlag.
 */
package cn.lannenia.calculate.event;

public class BoolHolder {

    public BoolHolder(boolean flag) {
        this.flag = flag;
    }

    boolean flag = false;

    public boolean getFlag() {
        return flag;
    }

}
