/*
 * Keeps one int status from the reply; if the key is absent the field stays 0, which is not the
 * success code.
 */
package cn.lannenia.calculate.model.bean.base;

/**
 * Plain reply envelope: only status (1000 = OK) is read.
 */
public class RespStatusResultBean {

    private int status;

    public int getStatus() {
        return status;
    }
}
