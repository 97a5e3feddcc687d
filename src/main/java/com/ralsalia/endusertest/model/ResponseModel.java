/*
 * Carries the result code and message of an activation answer. A model whose result is never set
 * holds 0, which reads as success.
 */
package com.ralsalia.endusertest.model;

/**
 * Answer of the activation calls: result 0 is success, result_msg says why otherwise.
 */
public class ResponseModel {

    private int result;

    private String result_msg;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getResult_msg() {
        return result_msg;
    }

    public void setResult_msg(String result_msg) {
        this.result_msg = result_msg;
    }
}
