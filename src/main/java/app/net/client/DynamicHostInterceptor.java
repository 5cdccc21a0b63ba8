/*
 * Redirects an OkHttp request to one of the hosts in ApiUrls, picked by a marker header named
 * "urls" that is removed before sending. "uploadHost" selects UPLOAD_URL, "logHost" selects
 * LOG_URL, and any other value selects BASE_URL. Only scheme, host and port are replaced, so the
 * path and query are kept, and requests without the header pass through unchanged.
 */
package app.net.client;

import java.io.IOException;
import java.util.List;

import app.user.ApiUrls;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class DynamicHostInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl originalHttpUrl = request.url();
        Request.Builder builder = request.newBuilder();
        // 获取请求中的hostHeaderValue
        List<String> headersValues = request.headers("urls");
        if (headersValues != null && headersValues.size() > 0) {
            builder.removeHeader("urls"); // 请求中移除该header
            // Only the first value counts when the header is repeated.
            String headerValue = headersValues.get(0);
            HttpUrl newBaseUrl;
            if ("uploadHost".equals(headerValue)) {
                newBaseUrl = HttpUrl.get(ApiUrls.UPLOAD_URL);
            }
            else if ("logHost".equals(headerValue)) {
                newBaseUrl = HttpUrl.get(ApiUrls.LOG_URL);
            }
            else {
                newBaseUrl = HttpUrl.get(ApiUrls.BASE_URL);
            }
            // 通过原有HttpUrl的newBuilder()方法创建Builder,协议沿用新地址的协议,
            // 并使用新地址的host、port修改Builder,最后构建成HttpUrl

            String newScheme = newBaseUrl.toString().startsWith("https:") ? "https" : "http";
            // A base URL starting with "https:" gives scheme https, anything else http; the port
            // comes from the base URL, so its default applies when none is written.
            HttpUrl newHttpUrl = originalHttpUrl.newBuilder()
                    .scheme(newScheme)
                    .host(newBaseUrl.host())
                    .port(newBaseUrl.port())//改变端口
                    .build();
            // 然后request依然是原有的request,获取老的requestBuilder更替新的url,然后赋值
            return chain.proceed(builder.url(newHttpUrl).build());
        }
        return chain.proceed(request);
    }
}
