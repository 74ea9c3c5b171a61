/*
 * Generic response envelope holding a status code, a message and a typed payload; status stays -1
 * unless it is set.
 */
package com.common.app.network.base;

public class BaseResponse<T> {
    public int status = -1;
    public String msg;
    public T data;
}
