/*
 * Shows the About screen: a title with the app version, a text with two tappable links to
 * agreement pages, rows that open version notes, an authorization statement and the website, and
 * an update check. initData relies on the views found in initView, so it must run after it. On
 * start, a silent version check only relabels the check row; tapping that row reruns the check
 * with feedback, and a newer server version opens the upgrade dialog. Accepting it opens a
 * progress dialog, whose views live in fields that the download callbacks update on the UI thread,
 * and then installs the file. onActivityResult retries the install when the unknown-sources
 * request returns OK.
 */
package com.priberio.lxwparent.view.personal;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.priberio.lxwparent.R;
import com.priberio.lxwparent.base.BaseActivity;
import com.priberio.lxwparent.model.ResultBean;
import com.priberio.lxwparent.model.VersionBean;
import com.priberio.lxwparent.net.http.CustomObserver;

import app.net.ApiRequests;
import app.util2.ApkInstaller;
import app.util2.ClickThrottle;
import app.util2.DataCodec;
import app.util2.HttpHelper;
import app.util2.ProgressCallback;
import app.parent.core.util.DownloadFileHelper;
import app.util2.SystemUtils;
import app.util2.ToastUtils;

import com.blankj.utilcode.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class WeActivity extends BaseActivity {

    /**
     * Row views found in initView and wired in initListener; websiteRow opens the address in
     * R.string.we3 through an implicit VIEW intent.
     */
    public View websiteRow;
    public View statementRow;
    public View versionDescRow;
    public View checkUpdateRow;

    public TextView agreementText;
    public TextView versionText;
    public TextView titleText;

    /**
     * Latest server version data, set by checkVersion when the reply code is 0 and read by
     * showUpgradeDialog for its name, description and download URL.
     */
    public VersionBean versionBean;
    /**
     * The progress dialog and its two views are created together in showProgressDialog and cleared
     * together on download failure; progress updates null-check each one, so they stop once the
     * fields are cleared.
     */
    public Dialog progressDialog;
    /**
     * Set once a download response is saved, so onActivityResult can install the same file again
     * after the unknown-sources request returns OK.
     */
    public ApkInstaller downloadedApk;

    public ProgressBar progressBar;
    public TextView progressText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_we;
    }

    @Override
    public void initView() {
        titleText = findViewById(R.id.tv_title);
        versionText = findViewById(R.id.tv_version);
        checkUpdateRow = findViewById(R.id.rl_we1);
        versionDescRow = findViewById(R.id.rl_we2);
        statementRow = findViewById(R.id.rl_we5);
        agreementText = findViewById(R.id.tv_we);
        websiteRow = findViewById(R.id.tv_web);
    }

    @Override
    public void initData() {
        titleText.setText("星语守护 V" + SystemUtils.getVersionName(this));
        // Both link spans share this color and draw without an underline through updateDrawState.
        int color = Color.parseColor("#3182EB");
        SpannableString spannableString = new SpannableString(getString(R.string.we2));
        // Characters 0 to 6 open the service agreement and characters 7 to 13 the privacy
        // agreement; R.string.we2 must be at least 13 characters long, as setSpan throws
        // IndexOutOfBoundsException when an end passes the text length.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent(WeActivity.this, WebActivity.class);
                intent.putExtra("title", "服务协议");
                intent.putExtra("url", "file:///android_asset/web/Service_h5.html");
                startActivity(intent);
            }
            @Override
            public void updateDrawState(@NonNull TextPaint textPaint) {
                textPaint.setColor(color);
                textPaint.setUnderlineText(false);
            }
        }, 0, 6, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent(WeActivity.this, WebActivity.class);
                intent.putExtra("title", "隐私协议");
                intent.putExtra("url", "file:///android_asset/web/Privacy_h5.html");
                startActivity(intent);
            }
            @Override
            public void updateDrawState(@NonNull TextPaint textPaint) {
                textPaint.setColor(color);
                textPaint.setUnderlineText(false);
            }
        }, 7, 13, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans, so
        // neither link would open.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setText(spannableString);

        versionText.setText("检测版本");
        // Silent check at start: with showToast false it only changes the label when a newer
        // version exists and shows nothing otherwise.
        checkVersion(false);
    }

    @Override
    public void initListener() {
        checkUpdateRow.setOnClickListener(view -> { // 检测版本
            // Taps the throttle reports as rapid for this row's id are dropped, so a burst of taps
            // starts one check.
            if (ClickThrottle.isRapidTapShortForId(checkUpdateRow.getId())) {
                return;
            }
            checkVersion(true);
        });
        versionDescRow.setOnClickListener(view -> { // 版本说明
            Intent intent = new Intent(WeActivity.this, WebActivity.class);
            intent.putExtra("title", "版本说明");
            intent.putExtra("url", "file:///android_asset/web/Version_h5.html");
            startActivity(intent);
        });
        statementRow.setOnClickListener(view -> { // 授权声明
            Intent intent = new Intent(WeActivity.this, WebActivity.class);
            intent.putExtra("title", "授权声明");
            intent.putExtra("url",  "file:///android_asset/web/Statement_h5.html");
            startActivity(intent);
        });
        websiteRow.setOnClickListener(view -> { // 官网
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getString(R.string.we3)));
            startActivity(intent);
        });
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the unknown-sources request coming back OK triggers the retry, and only when a
        // download has already been saved.
        if (resultCode == RESULT_OK && requestCode == ApkInstaller.UNKNOWN_SOURCES_REQUEST) {
            if (downloadedApk != null) {
                AppUtils.installApp(downloadedApk.apkPath);
            }
        }
    }

    /**
     * Sends the current version code and type 0, encoded by DataCodec, to the version API.
     * showToast picks the mode: true, from a row tap, opens the upgrade dialog or toasts the
     * result or the server message; false only relabels the row. A JSONException while building
     * the body is printed and no request is sent.
     */
    private void checkVersion(boolean showToast) {
        try {
            JSONObject jsonObject = new JSONObject();
            int versionCode = SystemUtils.getVersionCode(this);
            jsonObject.put("verCode", versionCode);
            jsonObject.put("type", 0);
            ApiRequests.getVersionInfo(DataCodec.encodeData(jsonObject.toString()), new CustomObserver<ResultBean<VersionBean>>(this) {
                @Override
                public void onNext(ResultBean<VersionBean> versionBeanResultBean) {
                    super.onNext(versionBeanResultBean);
                    if (versionBeanResultBean.getCode() == 0){
                        versionBean = versionBeanResultBean.getData();
                        // Only a strictly higher server code counts as new: with local code 12, a
                        // server code of 12 gives the up-to-date toast on a tap, while 13 offers
                        // the upgrade.
                        if (versionBean.getVerCode() > versionCode){
                            if (showToast){
                                showUpgradeDialog(); // 去更新
                            }else {
                                versionText.setText("检测版本（发现新版本）");
                            }
                        }else {
                            if (showToast){
                                ToastUtils.show("已是最新版本");
                            }
                        }
                    }else {
                        // A nonzero reply code leaves versionBean unchanged and shows the server
                        // message only for a tap.
                        if (showToast){
                            ToastUtils.show(versionBeanResultBean.getMessage());
                        }
                    }
                }
            });
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Needs versionBean from a successful check; the right button starts the download and closes
     * the dialog, the left button only closes it.
     */
    private void showUpgradeDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_upgrade, null);
        TextView tvTitle = dialogView.findViewById(R.id.tv_title);
        TextView tvContent = dialogView.findViewById(R.id.tv_content);
        TextView tvLeft = dialogView.findViewById(R.id.tv_left);
        TextView tvRight = dialogView.findViewById(R.id.tv_rigth);
        tvTitle.setText("检测到新版本 V" + versionBean.getVerName());
        tvContent.setText(versionBean.getDesc());
        Dialog dialog = new Dialog(this, R.style.IsDelDialog);
        dialog.setContentView(dialogView);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Integer math multiplies before it divides, so a 1080-pixel-wide screen gives 1080*3/4 =
        // 810 pixels.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels * 3/4;
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
        tvLeft.setOnClickListener(view -> dialog.dismiss());
        tvRight.setOnClickListener(view -> {
            downloadApk(versionBean.getUrl());
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Opens the progress dialog first so the progress callback has views to update, then fetches
     * the file through HttpHelper with a response callback and a progress callback.
     */
    private void downloadApk(String apkUrl) {
        showProgressDialog();
        HttpHelper.getInstance().fetchWithProgress(apkUrl, new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissing the dialog and nulling all three fields makes later progress
                        // updates skip their work through their null checks.
                        if (progressDialog != null){
                            progressDialog.dismiss();
                            progressDialog = null;
                            progressBar = null;
                            progressText = null;
                        }
                    }
                });
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) {
                // Saves the body to a file chosen by DownloadFileHelper and keeps an ApkInstaller
                // for its path, for onActivityResult, before starting the install.
                File file = DownloadFileHelper.saveToFile(WeActivity.this, apkUrl, response);
                downloadedApk = new ApkInstaller(WeActivity.this, file.getAbsolutePath());
                AppUtils.installApp(file.getAbsolutePath());
            }
        }, new ProgressCallback() {
            @Override
            public void onProgress(long read, long total, boolean done) {
                // Views may only be changed on the UI thread, so each update is posted through
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressBar != null){
                            // ProgressBar takes int values, so both byte counts are cast, and the
                            // bar shows read against total.
                            progressBar.setMax((int) total);
                            progressBar.setProgress((int) read);
                        }
                        if (progressText != null){
                            // The percent pattern multiplies by 100 and rounds to a whole percent:
                            // 512 of 2048 bytes gives 0.25, shown as 25%.
                            DecimalFormat decimalFormat = new DecimalFormat("##%");
                            String percent = decimalFormat.format(read / (double) total);
                            progressText.setText("正在升级 " + percent);
                        }
                        // On completion the dialog is dismissed, but the fields keep their
                        // references.
                        if (done && progressDialog != null){
                            progressDialog.dismiss();
                        }
                    }
                });
            }
        });
    }

    private void showProgressDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_progress, null);
        progressBar = dialogView.findViewById(R.id.pb);
        progressText = dialogView.findViewById(R.id.tv);
        progressDialog = new Dialog(this, R.style.IsDelDialog);
        progressDialog.setContentView(dialogView);
        Window window = progressDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels * 3/4;
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
        // The dialog cannot be cancelled, so back presses and taps outside it do not close it
        // while the download runs; it closes on failure or when progress reports done.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
