/*
 * Pairs an int code with an optional payload of type T; the one-argument constructor leaves data
 * null, so receivers must check it before use.
 */
package com.priberio.lxwparent.model;

/** greenrobot EventBus message: a code and optional data. */
public class Event<T> {
    public int code;
    public T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public Event(int code) {
        this.code = code;
    }

    public Event(int code, T data) {
        this.code = code;
        this.data = data;
    }
}
