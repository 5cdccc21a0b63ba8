/* Plain stand-in for the Umeng SDK (analytics / push), which needs Umeng's servers: only the members the app calls. */
package com.umeng.message;

public class UTrack {
    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
