/*
 * Keeps the device selected in AppSession in step with the id saved under "did" in preferences.
 * selectDid restores the saved device from a fresh list or falls back to the list's first entry.
 * saveDid and clearDid set the session and the preference together.
 */
package app.util2;

import android.content.Context;
import android.text.TextUtils;

import com.priberio.lxwparent.model.UserBean;

import app.user.AppSession;

import java.util.List;

/**
 * 设备ID管理
 */
public class DidManager {


    /**
     * For example, a saved id "B" with list [A, B] selects B and leaves the preference unchanged.
     * A saved id "C" selects A and rewrites the preference to A's id.
     */
    public static void selectDid(Context context, List<UserBean.DidBean> list) {
        if (list != null && list.size() > 0) {
            final String did = PrefsUtils.getString(context, "did");

            if (!TextUtils.isEmpty(did)) {

                for (int i = 0; i < list.size(); i++) {
                    UserBean.DidBean didBean = list.get(i);
                    // The first entry with a matching id wins, and the loop stops there.
                    if (TextUtils.equals(did, didBean.getDid())) {
                        AppSession.getInstance().setDeviceBean(didBean);
                        break;
                    }
                }

                // The session bean is kept only if it is in the list and its did equals the saved one.
                // Otherwise the code falls back to the first entry.
                if (list.contains(AppSession.getInstance().getDeviceBean()) && TextUtils.equals(AppSession.getInstance().getDeviceBean().getDid(), did)) {
                    return;
                }
                // No saved match was found, so the first entry is selected and persisted. The next
                // call will then find it.
                UserBean.DidBean bean = list.get(0);
                AppSession.getInstance().setDeviceBean(bean);
                PrefsUtils.putString(context, "did", bean.getDid());

            } else {
                UserBean.DidBean bean = list.get(0);
                AppSession.getInstance().setDeviceBean(bean);
                PrefsUtils.putString(context, "did", bean.getDid());
            }

        } else {
            // A null or empty list puts an empty DidBean into the session but leaves the saved id
            // untouched.
            AppSession.getInstance().setDeviceBean(new UserBean.DidBean());
        }
    }

    public static void saveDid(Context context, UserBean.DidBean didBean) {
        AppSession.getInstance().setDeviceBean(didBean);
        PrefsUtils.putString(context, "did", didBean.getDid());
    }

    public static void clearDid(Context context) {
        AppSession.getInstance().setDeviceBean(new UserBean.DidBean());
        // Once the stored id is empty, a later selectDid sees no saved id and takes the list's
        // first entry.
        PrefsUtils.putString(context, "did", "");
    }

}
