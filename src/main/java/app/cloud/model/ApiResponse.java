/*
 * Generic response envelope holding a message, a result code and a payload of type T, with plain
 * getters and setters. Being Serializable it can be passed whole, provided T is serializable too.
 */
package app.cloud.model;

import java.io.Serializable;

/**
 * 接口响应的实体 超类
 *
 */
public class ApiResponse<T> implements Serializable {

    public String message;

    public String resultCode;

    public T data;

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public String getResultCode() {
        return resultCode;
    }

    public T getData() {
        return data;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setData(T data) {
        this.data = data;
    }
}
