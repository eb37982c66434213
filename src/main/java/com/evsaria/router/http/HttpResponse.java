/*
 * Holds a request's status code, which is -1 when nothing was read, and its body text.
 */
package com.evsaria.router.http;

/**
 * Represents an http response.
 *
 */
public class HttpResponse {
    //-1代表获取数据失败，200代表成功
    public int errorCode = -1;
    //接口返回的数据内容.
    public String content = "";

    @Override
    public String toString() {
        return "[errorCode: " + errorCode + ", content:" + content + "]";
    }

}
