/*
 * Shows the statement layout and nothing else, because all three setup hooks are empty.
 */
package com.priberio.lxwparent.view.personal;

import com.priberio.lxwparent.R;
import com.priberio.lxwparent.base.BaseActivity;

public class StatementActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_statement;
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
