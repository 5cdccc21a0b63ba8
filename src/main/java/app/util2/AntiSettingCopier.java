/*
 * Builds a detached copy of the anti-addiction setting held by the AppSession singleton. Callers
 * can edit the copy without changing the session's own object or its time-range list.
 */
package app.util2;

import com.priberio.lxwparent.model.SettingBean;

import app.user.AppSession;

import java.util.ArrayList;

/**
 * 反沉迷规则拷贝工具
 */
public class AntiSettingCopier {

    public static SettingBean.AntiBean copyAntiSettings() {
        // The session must hold a non-null setting; a null one throws here before anything is
        // copied.
        SettingBean.AntiBean current = AppSession.getInstance().getAntiSetting();
        SettingBean.AntiBean copy = new SettingBean.AntiBean();

        copy.setState(current.getState());
        copy.setInterT(current.getInterT());
        copy.setRestT(current.getRestT());

        // A null or empty list is not copied, so the copy keeps whatever a new AntiBean starts
        // with. Otherwise each TimeRange is rebuilt field by field, so editing a copied range
        // never reaches the session's list.
        if (current.getTimeRange() != null && current.getTimeRange().size() > 0) {
            ArrayList<SettingBean.AntiBean.TimeRange> rangeCopy = new ArrayList<>();
            for (int i = 0; i < current.getTimeRange().size(); i++) {
                SettingBean.AntiBean.TimeRange r = current.getTimeRange().get(i);
                SettingBean.AntiBean.TimeRange rc = new SettingBean.AntiBean.TimeRange();
                rc.setStartT(r.getStartT());
                rc.setEndT(r.getEndT());
                rc.setState(r.getState());
                rangeCopy.add(rc);
            }
            copy.setTimeRange(rangeCopy);
        }

        return copy;
    }
}
