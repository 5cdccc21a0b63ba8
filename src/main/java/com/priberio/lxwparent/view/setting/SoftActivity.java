/*
 * Lists apps on tabbed pages whose count follows the TabLayout, with a search box that narrows the
 * list on the first page. Tab selection drives the pager, and page changes move the tab indicator
 * back. Each text change goes through the adapter to the live page 0 fragment.
 */
package com.priberio.lxwparent.view.setting;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.priberio.lxwparent.R;
import com.priberio.lxwparent.base.BaseActivity;
import com.priberio.lxwparent.views.TitleBar;
import com.google.android.material.tabs.TabLayout;

public class SoftActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {

    private TitleBar        titleBar;
    private EditText        searchEdit;
    private TabLayout       tabLayout;
    private ViewPager2      viewPager;
    private SoftPagerAdapter pagerAdapter;


    @Override
    public int getLayoutId() {
        return R.layout.activity_soft;
    }

    @Override
    public void initView() {

        titleBar    = findViewById(R.id.title_bar);
        searchEdit  = findViewById(R.id.et_search);
        tabLayout   = findViewById(R.id.tab_layout);
        viewPager   = findViewById(R.id.viewpager2);

        // Setup ViewPager
        pagerAdapter = new SoftPagerAdapter(this);
        // With swiping off, onTabSelected is the only path here that changes pages.
        viewPager.setUserInputEnabled(false);
        viewPager.setAdapter(pagerAdapter);

        // Setup TabLayout
        tabLayout.addOnTabSelectedListener(this);

        // Sync ViewPager page change to TabLayout
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Moves the tab strip's indicator to the selected page, keeping tabs and pages in
                // step even when the page is changed from code.
                tabLayout.setScrollPosition(position, 0, false);
            }
        });
    }

    @Override
    public void initData() {
        // Nothing needed here
    }

    @Override
    public void initListener() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every keystroke sends the full current text. Only the first page receives it;
                // the SoftTypeFragment pages are not filtered.
                pagerAdapter.filter(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    // ── Pager Adapter ─────────────────────────────────────────────────────────

    public class SoftPagerAdapter extends FragmentStateAdapter {

        /**
         * Reference to the page 0 fragment, refreshed on each filter call; it is null when that
         * page does not exist.
         */
        private SoftAllFragment allFragment;

        public SoftPagerAdapter(@NonNull FragmentActivity fa) {
            super(fa);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            if (position == 0) {
                // The page 0 fragment is kept so filter can reach it; filter replaces the reference
                // with the live page 0.
                allFragment = new SoftAllFragment();
                return allFragment;
            } else {
                return new SoftTypeFragment();
            }
        }

        @Override
        public int getItemCount() {
            // The page count is read from the tab count on each call, so pages and tabs stay
            // one-to-one; with no tabs the pager shows nothing.
            return tabLayout.getTabCount();
        }

        public void filter(String keyword) {
            // A page 0 restored with the activity never passes through createFragment: the live one
            // is found by the tag ViewPager2 gives it ("f" + item id).
            Fragment page = getSupportFragmentManager().findFragmentByTag("f" + getItemId(0));
            allFragment = page instanceof SoftAllFragment ? (SoftAllFragment) page : null;
            // If page 0 has not been created yet, this call applies the keyword to nothing.
            if (allFragment != null) allFragment.filterApps(keyword);
        }
    }
}
