// Working replacement for xUtils 2 (com.lidroid.xutils), which no registry here serves:
// the request methods that the project uses.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        POST
    }
}
