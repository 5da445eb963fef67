/*
 * Only status is modeled; any other keys in the reply are dropped when it is read.
 */
package cn.lannenia.calculate.model.bean.center;

/**
 * Reply of updating the user profile (POST api/auth/user): only status (1000 = OK) is read.
 */
public class UploadBean {

    private int status;

    public int getStatus() {
        return status;
    }
}
