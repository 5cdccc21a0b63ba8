package app.common.core.member.benefits;

import com.priberio.lxwparent.view.personal.NoticeActivity;

import app.util2.DialogHelper;

/**
 * The "clear all notices" confirmation: its right button clears the notices of the screen that asked.
 */
public class ClearNoticesListener implements DialogHelper.DialogCallback {
    private final NoticeActivity activity;

    public ClearNoticesListener(NoticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLeftClick() {
    }

    @Override
    public void onRightClick() {
        NoticeActivity.clearNotices(activity);
    }

    @Override
    public void onCancel() {
    }
}
