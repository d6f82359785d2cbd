package com.evrotia.bookv4.http;

/**
 * 服务器返回的错误状态
 */
public enum StateCode {
    C1000000(1000000, "服务器没有返回数据"),
    C1000001(1000001, "服务器未知错误");

    private int status;
    private String message;

    StateCode(int status, String message) {
        this.status = status;
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
