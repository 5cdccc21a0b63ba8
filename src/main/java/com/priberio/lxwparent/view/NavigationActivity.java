/*
 * Shows a three-page onboarding sequence in a ViewPager2: two static layout pages followed by a
 * page whose button records that onboarding was seen and opens the login screen. initView builds
 * the page fragments once and sets up the adapter, which hands them out by position.
 */
package com.priberio.lxwparent.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.priberio.lxwparent.R;
import com.priberio.lxwparent.base.BaseActivity;
import com.priberio.lxwparent.view.login.LoginActivity;

import app.util2.StatusBarHelper;
import app.util2.PrefsUtils;

import java.util.ArrayList;

public class NavigationActivity extends BaseActivity {

    /**
     * Built in initView; its order sets the order of the pages on screen.
     */
    public ArrayList<Fragment> pages;
    public ViewPager2 viewPager;

    @Override
    public int getLayoutId() {
        return R.layout.activity_navigation;
    }

    @Override
    public void initView() {
        StatusBarHelper.setTransparent(this);

        pages = new ArrayList<>();
        pages.add(new FirstPageFragment());
        pages.add(new SecondPageFragment());
        pages.add(new OnboardingLoginFragment());

        viewPager = findViewById(R.id.vp2);
        NavigationPagerAdapter adapter = new NavigationPagerAdapter(this);
        viewPager.setAdapter(adapter);

    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {

    }

    /**
     * Inner rather than static so it can read the activity's page list; the count and positions
     * both come from that list.
     */
    public class NavigationPagerAdapter extends FragmentStateAdapter {

        public NavigationPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Returns the instance built in initView rather than a new fragment.
            return pages.get(position);
        }

        @Override
        public int getItemCount() {
            return pages.size();
        }
    }

    public static class FirstPageFragment extends Fragment {

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_navigation_1, null, false);
        }
    }

    /**
     * The last page; its button ends onboarding.
     */
    public static class OnboardingLoginFragment extends Fragment {

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_navigation_3, null, false);
            view.findViewById(R.id.tv).setOnClickListener(v -> {
                // Stores the navigation flag as true before opening the login screen.
                PrefsUtils.putBoolean(getActivity(), "navigation", true);
                LoginActivity.Launcher.launch(getActivity(), 0);
            });
            return view;
        }
    }

    public static class SecondPageFragment extends Fragment {

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_navigation_2, null, false);
        }
    }
}
