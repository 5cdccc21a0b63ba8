package com.priberio.lxwparent.model;

/** Server answer: code 0 ok, -1 token invalid, other = msg shown. */
public class ResultBean<T> {
    public int code;
    public String msg;
    public T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /** The message under the name most callers use. */
    public String getMessage() {
        return msg;
    }
}
