package app.net;

public interface ApiUrls {
    String apkPageUrl = "https://api.parent.example:83/Option/getApkPageData";
    String groupApkInfoUrl = "https://api.parent.example:83/Option/getGroupApkInfo";
    String apkWhitePageUrl = "https://api.parent.example:83/Option/getApkWhitePageData";
}
