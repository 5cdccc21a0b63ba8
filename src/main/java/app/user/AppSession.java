/*
 * Holds in one process-wide instance the logged-in parent's info, the selected child device and
 * that device's settings, areas, permissions, plans and switch states. Every field has a plain
 * unsynchronized getter and setter and nothing is persisted, so all of it is lost when the process
 * ends and readers get whatever the last setter stored. Analytics reads the parent info from here.
 */
package app.user;

import com.priberio.lxwparent.model.AreaBean;
import com.priberio.lxwparent.model.PermissionBean;
import com.priberio.lxwparent.model.PlanListBean;
import com.priberio.lxwparent.model.SettingBean;
import com.priberio.lxwparent.model.UserBean;
import com.priberio.lxwparent.model.WXUserInfo;
import com.priberio.lxwparent.model.WeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * What the app knows of the logged-in parent and the selected child device while it runs.
 */
public class AppSession {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final AppSession INSTANCE = new AppSession();

    private UserBean.DidBean deviceBean;
    private WeBean weInfo;
    private WXUserInfo wxUserInfo;
    private SettingBean.AntiBean antiSetting;
    /**
     * areas and plans start as empty lists but permissions starts as null, so callers must check
     * permissions before iterating; any setter can still replace the lists with null.
     */
    private List<AreaBean> areas = new ArrayList<>();
    private List<PermissionBean> permissions;
    private List<PlanListBean> plans = new ArrayList<>();
    /** Green-net switch state of the device (1 = on). */
    private int greenNetState;
    /** Eye-care switch state of the device (1 = on). */
    private int eyeCareState;
    /** Push device token (sent as the PushToken header). */
    private String pushToken;

    public static AppSession getInstance() {
        return INSTANCE;
    }

    /** The did of the selected child device, null when none is selected. */
    public String getDeviceId() {
        // The id is taken from the stored device bean rather than kept in its own field, so
        // setDeviceBean(null) also clears it.
        return deviceBean == null ? null : deviceBean.getDid();
    }

    public UserBean.DidBean getDeviceBean() {
        return deviceBean;
    }

    public void setDeviceBean(UserBean.DidBean deviceBean) {
        this.deviceBean = deviceBean;
    }

    public WeBean getWeInfo() {
        return weInfo;
    }

    public void setWeInfo(WeBean weInfo) {
        this.weInfo = weInfo;
    }

    public WXUserInfo getWxUserInfo() {
        return wxUserInfo;
    }

    public void setWxUserInfo(WXUserInfo wxUserInfo) {
        this.wxUserInfo = wxUserInfo;
    }

    public SettingBean.AntiBean getAntiSetting() {
        return antiSetting;
    }

    public void setAntiSetting(SettingBean.AntiBean antiSetting) {
        this.antiSetting = antiSetting;
    }

    public List<AreaBean> getAreas() {
        return areas;
    }

    public void setAreas(List<AreaBean> areas) {
        this.areas = areas;
    }

    public List<PermissionBean> getPermissions() {
        return permissions;
    }

    public void setPermissions(List<PermissionBean> permissions) {
        this.permissions = permissions;
    }

    public List<PlanListBean> getPlans() {
        // Returns the held list itself, so a caller that changes it changes the session's list.
        return plans;
    }

    public void setPlans(List<PlanListBean> plans) {
        this.plans = plans;
    }

    public int getGreenNetState() {
        return greenNetState;
    }

    public void setGreenNetState(int greenNetState) {
        this.greenNetState = greenNetState;
    }

    public int getEyeCareState() {
        return eyeCareState;
    }

    public void setEyeCareState(int eyeCareState) {
        this.eyeCareState = eyeCareState;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }
}
