// Replacement for OkGo's GetRequest (library not served): the params go into the query string.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import java.util.Map;

import okhttp3.HttpUrl;

public class GetRequest<T> extends Request<T, GetRequest<T>> {
    public GetRequest(String url) {
        super(url, "GET");
    }

    @Override
    protected okhttp3.Request buildRequest() {
        HttpUrl parsed = HttpUrl.get(url);
        HttpUrl.Builder query = parsed.newBuilder();
        for (Map.Entry<String, String> e : params.urlParamsMap.entrySet()) {
            query.addQueryParameter(e.getKey(), e.getValue());
        }
        return requestBuilder().url(query.build()).get().build();
    }
}
