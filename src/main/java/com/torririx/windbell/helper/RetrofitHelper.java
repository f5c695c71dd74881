/*
 * Lazily built singleton wrapping one Retrofit instance on the R.string.url_base address. Its
 * OkHttp interceptor adds the AppContext cookie as header "cookie" when one is set. Its converter
 * factory turns each response body into the call's declared type by AES-decrypting the text and
 * parsing the JSON with fastjson. getApiService creates API interfaces through Retrofit.create.
 */
package com.torririx.windbell.helper;

import com.alibaba.fastjson.JSON;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.torririx.windbell.AppApplication;
import com.torririx.windbell.R;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.common.utils.AES;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit.Converter;
import retrofit.Retrofit;

/**
 * Builds the Retrofit API interfaces on R.string.url_base. Every reply is AES-decrypted as
 * HttpHelper does and parsed with fastjson into the call's return type; requests carry the
 * session cookie as header "cookie".
 */
public class RetrofitHelper {

    private final Retrofit mRetrofit;

    private RetrofitHelper() {
        OkHttpClient client = new OkHttpClient();
        client.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // Read on each request, so a cookie stored after the client is built is still
                // sent. With no cookie, the request passes unchanged.
                String cookie = AppContext.getCookie();
                if (cookie != null) {
                    request = request.newBuilder().header("cookie", cookie).build();
                }
                return chain.proceed(request);
            }
        });
        // AppApplication.onCreate must have run first, since the base URL is read through its
        // instance.
        mRetrofit = new Retrofit.Builder()
                .baseUrl(AppApplication.getInstance().getString(R.string.url_base))
                .client(client)
                .addConverterFactory(new Converter.Factory() {
                    @Override
                    public Converter<ResponseBody, ?> fromResponseBody(final Type type, Annotation[] annotations) {
                        return new Converter<ResponseBody, Object>() {
                            @Override
                            public Object convert(ResponseBody body) throws IOException {
                                // Reads the whole body as a string, decrypts it with the given
                                // key, then parses the text into the declared type.
                                return JSON.parseObject(AES.Decrypt(body.string(), "YOUR_AES_KEY"), type);
                            }
                        };
                    }
                })
                .build();
    }

    public static RetrofitHelper getInstance() {
        return SingleTon.singleTon;
    }

    /**
     * Holder class: the JVM creates singleTon once, on the first getInstance call.
     */
    static final class SingleTon {
        public static final RetrofitHelper singleTon = new RetrofitHelper();
    }

    public <T> T getApiService(Class<T> service) {
        return mRetrofit.create(service);
    }
}
