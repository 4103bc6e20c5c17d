// Replacement for OkGo's BodyRequest (library not served): a request that carries a string, a form or a multipart body.
package com.lzy.okgo.request.base;

import java.io.File;
import java.net.URLConnection;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public abstract class BodyRequest<T, R extends BodyRequest> extends Request<T, R> {
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    protected boolean isMultipart;
    protected String content;
    protected MediaType mediaType;

    protected BodyRequest(String url, String method) {
        super(url, method);
    }

    /** Sends the params as multipart/form-data even when no file is among them. */
    public R isMultipart(boolean isMultipart) {
        this.isMultipart = isMultipart;
        return self();
    }

    /** The body is this text as it is; the params are then not sent. */
    public R upString(String content, MediaType mediaType) {
        this.content = content;
        this.mediaType = mediaType;
        return self();
    }

    protected RequestBody buildBody() {
        if (content != null) {
            return RequestBody.create(mediaType, content);
        }
        if (isMultipart || !params.fileParamsMap.isEmpty()) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : params.urlParamsMap.entrySet()) {
                multipart.addFormDataPart(e.getKey(), e.getValue());
            }
            for (Map.Entry<String, File> e : params.fileParamsMap.entrySet()) {
                File file = e.getValue();
                String type = URLConnection.guessContentTypeFromName(file.getName());
                MediaType fileType = type == null ? OCTET_STREAM : MediaType.parse(type);
                multipart.addFormDataPart(e.getKey(), file.getName(), RequestBody.create(fileType, file));
            }
            if (params.urlParamsMap.isEmpty() && params.fileParamsMap.isEmpty()) {
                return RequestBody.create(null, new byte[0]);
            }
            return multipart.build();
        }
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.urlParamsMap.entrySet()) {
            form.add(e.getKey(), e.getValue());
        }
        return form.build();
    }

    @Override
    protected okhttp3.Request buildRequest() {
        return requestBuilder().url(url).method(method, buildBody()).build();
    }
}
