/*
 * Screen that only inflates activity_bind_phone; its view, data and listener hooks are all empty,
 * so it shows the layout with no behavior wired in.
 */
package com.priberio.lxwparent.view.personal;

import com.priberio.lxwparent.R;
import com.priberio.lxwparent.base.BaseActivity;

public class BindPhoneActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_phone;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {

    }
}
