// Stand-in for OkGo's GetRequest (com.lzy.okgo.request): a GET with the query parameters added to the URL.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;

public class GetRequest<T> extends Request<T, GetRequest<T>> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    public okhttp3.Request generateRequest() {
        HttpUrl.Builder url = HttpUrl.get(getUrl()).newBuilder();
        for (Map.Entry<String, List<String>> e : getParams().entrySet()) {
            for (String v : e.getValue()) url.addQueryParameter(e.getKey(), v);
        }
        return new okhttp3.Request.Builder().url(url.build()).get().tag(getTag()).build();
    }
}
