package com.cyleren.sdk.framework;

/**
 * TUException - TU 异常类
 * 用于封装 SDK 内部错误消息
 */
public class TUException extends Exception {
    public String message = "Exception";

    public TUException() {
    }

    /**
     * Keeps its own copy of the message so getException() returns it; the no-arg form returns
     * "Exception".
     */
    public TUException(String message) {
        super(message);
        this.message = message;
    }

    /**
     * 获取异常消息
     *
     * @return 异常描述字符串
     */
    public String getException() {
        return this.message;
    }
}
