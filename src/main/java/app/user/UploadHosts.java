package app.user;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;

import java.net.URI;

/**
 * Where Qiniu's UploadManager sends files: the SDK's own choice of upload hosts (found from the
 * token) by default; when ApiUrls points at another server (the property lxw.server), that server.
 */
public final class UploadHosts {
    private UploadHosts() {
    }

    public static Configuration configuration() {
        if (ApiUrls.DEFAULT_HOST.equals(ApiUrls.BASE_URL)) {
            return new Configuration.Builder().build();
        }
        URI base = URI.create(ApiUrls.BASE_URL);
        return new Configuration.Builder()
                .zone(new FixedZone(new String[]{base.getHost() + ":" + base.getPort()}))
                .build();
    }
}
