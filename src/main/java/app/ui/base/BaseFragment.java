package app.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.trello.rxlifecycle3.components.support.RxFragment;

import app.util2.LoadPopupWindow;

/**
 * Base of the tab and page fragments: inflates getLayoutRes() into rootView, then calls initViews,
 * initData and initListeners. loadData() runs once, the first time the fragment is visible.
 * showLoading() puts the loading popup over the page while a request runs; hideLoading()
 * takes it away again (also one not yet shown).
 */
public abstract class BaseFragment extends RxFragment {
    protected View rootView;
    private boolean dataLoaded;
    private LoadPopupWindow loadPopup;
    private Runnable pendingShow;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutRes(), container, false);
        initViews();
        initData();
        initListeners();
        return rootView;
    }

    public abstract int getLayoutRes();

    public void initViews() {
    }

    public void initData() {
    }

    public void initListeners() {
    }

    /** Loads the page's data; called once, when the fragment is first visible. */
    public void loadData() {
    }

    /** Refreshes the page; the host calls it on each fragment when the account changes. */
    public void onLazyLoadFinished() {
    }

    @Override
    public void onResume() {
        super.onResume();
        loadOnFirstVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) loadOnFirstVisible();
    }

    private void loadOnFirstVisible() {
        if (dataLoaded || isHidden() || rootView == null) return;
        dataLoaded = true;
        loadData();
    }

    /** Shows the loading popup over rootView once it is attached. */
    public void showLoading() {
        if (rootView == null || loadPopup != null || pendingShow != null) return;
        final View anchor = rootView;
        pendingShow = () -> {
            pendingShow = null;
            if (isAdded() && anchor.getWindowToken() != null) {
                loadPopup = LoadPopupWindow.Companion.show(anchor, null);
            }
        };
        anchor.post(pendingShow);
    }

    /** Hides the loading popup, or cancels it if not shown yet; safe to call any number of times. */
    public void hideLoading() {
        if (pendingShow != null && rootView != null) {
            rootView.removeCallbacks(pendingShow);
        }
        pendingShow = null;
        if (loadPopup != null) {
            LoadPopupWindow popup = loadPopup;
            loadPopup = null;
            if (popup.isShowing()) popup.dismissQuietly();
        }
    }

    @Override
    public void onDestroyView() {
        hideLoading();
        super.onDestroyView();
    }
}
