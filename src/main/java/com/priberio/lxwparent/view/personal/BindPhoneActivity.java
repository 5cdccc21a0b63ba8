package com.priberio.lxwparent.view.personal;

import com.priberio.lxwparent.R;
import com.priberio.lxwparent.base.BaseActivity;

/**
 * Layout-only screen: it finds no views, loads no data and sets no listeners.
 */
public class BindPhoneActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_phone;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {

    }
}
