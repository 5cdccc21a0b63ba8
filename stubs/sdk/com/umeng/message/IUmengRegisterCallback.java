/* Plain stand-in for the Umeng SDK (analytics / push), which needs Umeng's servers: only the members the app calls. */
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String errCode, String errDesc);
}
