/*
 * Holds the status read from the server's reply to marking a message read.
 */
package cn.lannenia.calculate.model.bean.message;

/**
 * Reply of marking a message read (PUT api/messages): only status (1000 = OK) is read.
 */
public class ReadMessageBean {

    private int status;

    public int getStatus() {
        return status;
    }
}
