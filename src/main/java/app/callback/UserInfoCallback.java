package app.callback;

import com.priberio.lxwparent.model.WeBean;

/** Receives freshly loaded account info. */
public interface UserInfoCallback {
    void onUserInfoLoaded(WeBean weBean);
}
