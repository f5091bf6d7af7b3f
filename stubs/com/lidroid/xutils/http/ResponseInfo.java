// Working replacement for xUtils 2 (com.lidroid.xutils), which no registry here serves:
// the result of a request, the body text or the saved file.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
