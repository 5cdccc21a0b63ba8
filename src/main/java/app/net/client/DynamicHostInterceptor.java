package app.net.client;

import java.io.IOException;
import java.util.List;

import app.user.ApiUrls;

import l.e0;
import l.g0;
import l.y;
import l.z;

/**
 * Reroutes requests that carry a "urls" header to a configured host. Requests without the header
 * pass through unchanged.
 */
public class DynamicHostInterceptor implements z {
    @Override
    public g0 a(z.a chain) throws IOException {
        e0 request = chain.request();
        y originalHttpUrl = request.n();
        e0.a builder = request.l();
        // 获取请求中的hostHeaderValue
        List<String> headersValues = request.b("urls");
        if (headersValues != null && headersValues.size() > 0) {
            builder.a("urls"); // 请求中移除该header
            // Only the first value counts, and unrecognised values fall back to BASE_URL.
            String headerValue = headersValues.get(0);
            y newBaseUrl;
            if ("uploadHost".equals(headerValue)) {
                newBaseUrl = y.g(ApiUrls.DOWNLOAD_URL);
            }
            else if ("logHost".equals(headerValue)) {
                newBaseUrl = y.g(ApiUrls.NP_URL);
            }
            else {
                newBaseUrl = y.g(ApiUrls.BASE_URL);
            }
            // 通过原有HttpUrl的newBuilder()方法创建Builder,协议沿用新地址的协议,
            // 并使用新地址的host、port修改Builder,最后构建成HttpUrl

            String newScheme = newBaseUrl.toString().startsWith("https:") ? "https" : "http";
            y newHttpUrl = originalHttpUrl.C()
                    .p(newScheme)
                    .k(newBaseUrl.A())
                    .a(newBaseUrl.G())//改变端口
                    .a();
            // 然后request依然是原有的request,获取老的requestBuilder更替新的url,然后赋值
            return chain.a(builder.b(newHttpUrl).a());
        }
        return chain.a(request);
    }
}
