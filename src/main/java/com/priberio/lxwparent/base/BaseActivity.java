package com.priberio.lxwparent.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

import app.util2.LoadPopupWindow;

/**
 * Base of the app's screens: sets the layout of getLayoutId(), then calls initView, initData and
 * initListener in that order; showLoading/hideLoading put the full-screen LoadPopupWindow over it.
 */
public abstract class BaseActivity extends RxAppCompatActivity {
    private LoadPopupWindow loadPopup;
    private Runnable pendingShow;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initView();
        initData();
        initListener();
    }

    protected abstract int getLayoutId();

    protected void initView() {
    }

    protected void initData() {
    }

    /** A hook a screen may call first thing in initView (PlanActivity does); nothing by default. */
    protected void preInitView() {
    }

    protected void initListener() {
    }

    /** Shows the loading popup once the window is attached; a second call while shown does nothing. */
    public void showLoading() {
        if (loadPopup != null || pendingShow != null || isFinishing()) return;
        final View anchor = getWindow().getDecorView();
        pendingShow = () -> {
            pendingShow = null;
            if (!isFinishing() && !isDestroyed()) {
                loadPopup = LoadPopupWindow.Companion.show(anchor, null);
            }
        };
        anchor.post(pendingShow);
    }

    /** Hides the loading popup, also one still waiting to be shown; safe to call any number of times. */
    public void hideLoading() {
        if (pendingShow != null) {
            getWindow().getDecorView().removeCallbacks(pendingShow);
            pendingShow = null;
        }
        if (loadPopup != null) {
            LoadPopupWindow popup = loadPopup;
            loadPopup = null;
            if (popup.isShowing()) popup.dismissQuietly();
        }
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        super.onDestroy();
    }
}
