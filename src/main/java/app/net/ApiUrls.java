/*
 * Fixed endpoint URLs; getGroupApps uses groupApkInfoUrl as its cache key.
 */
package app.net;

public interface ApiUrls {
    String apkPageUrl = "http://api.parent.example:83/Option/getApkPageData";
    String groupApkInfoUrl = "http://api.parent.example:83/Option/getGroupApkInfo";
    String apkWhitePageUrl = "http://api.parent.example:83/Option/getApkWhitePageData";
}
