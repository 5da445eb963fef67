/*
 * Carries one int count, fixed at construction behind a private field.
 */
package cn.lannenia.calculate.event;

public class CountHolder {

    public CountHolder(int count) {
        this.count = count;
    }

    private int count;

    public int getCount() {
        return count;
    }
}
