/*
 * Builds and shows the app's modal dialogs from layout resources. Each static method inflates its
 * own view, puts it in a Dialog with a shared style, sizes and positions the window from the
 * screen's display metrics, and wires its buttons to dismiss and report back. Results reach
 * callers through DialogCallback, ActionListener or BlacklistCallback, or are written to
 * preferences through PrefsUtils (the membership checkbox, a privacy acceptance flag). Advertising
 * is limited per day: showAdvertisingIfNeeded reads a JSON counter from the preference cache,
 * saveAdvertisingMode rewrites it, and showPublicAdvertDialog shows the cover image once Glide has
 * loaded it.
 */
package app.util2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.appcompat.app.AlertDialog;

import com.priberio.lxwparent.R;
import com.priberio.lxwparent.model.AdvertisingDateMode;
import com.priberio.lxwparent.model.PublicModel;
import com.priberio.lxwparent.view.personal.JoinMemberActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;

import app.user.AppSession;
import app.callback.BlacklistCallback;
import app.callback.ActionListener;

public class DialogHelper {

    /**
     * 居中显示的双按钮dialog
     *
     * @param activity
     * @param title    标题
     * @param content  中间的描述
     * @param leftText 左边的按钮描述
     * @param rightText 右边的按钮描述
     */
    public static void showDoubleButtonDialog(Context activity, String title, String content, String leftText, String rightText, DialogCallback listener) {
        // The view is inflated with a null parent because it becomes the dialog's whole content
        // view rather than a child of an existing layout.
        View convertView = LayoutInflater.from(activity).inflate(R.layout.dialog_double_button, null);
        TextView tv_title = convertView.findViewById(R.id.tv_title);
        TextView tv_content = convertView.findViewById(R.id.tv_content);
        TextView tv_left = convertView.findViewById(R.id.tv_left);
        TextView tv_rigth = convertView.findViewById(R.id.tv_rigth);
        // Only non-empty arguments replace the layout's text, so passing null or an empty string
        // keeps the wording the layout already defines for that view.
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        }
        if (!TextUtils.isEmpty(content)) {
            tv_content.setText(content);
        }
        if (!TextUtils.isEmpty(leftText)) {
            tv_left.setText(leftText);
        }
        if (!TextUtils.isEmpty(rightText)) {
            tv_rigth.setText(rightText);
        }

        Dialog dialog = new Dialog(activity, R.style.IsDelDialog);
        dialog.setContentView(convertView);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams localLayoutParams = window.getAttributes();
        DisplayMetrics display = activity.getResources().getDisplayMetrics();
        // The window is three quarters of the screen width. Multiplying before dividing keeps
        // integer precision, for example 1080 * 3 / 4 = 810 pixels.
        localLayoutParams.width = display.widthPixels * 3 / 4;
        // 设置显示位置
        localLayoutParams.gravity = Gravity.CENTER;
        window.setAttributes(localLayoutParams);

        // The listener runs before the dialog closes. A null listener still lets both buttons
        // close the dialog.
        tv_left.setOnClickListener(v -> {
            if (listener != null) {
                listener.onLeftClick();
            }
            dialog.dismiss();
        });
        tv_rigth.setOnClickListener(v -> {
            if (listener != null) {
                listener.onRightClick();
            }
            dialog.dismiss();
        });

        // This fires only when the dialog is cancelled, by back press or an outside touch. It does
        // not fire on the button paths, because dismiss() does not call the cancel listener. This
        // is the only dialog here that reports onCancel.
        dialog.setOnCancelListener(dialog1 -> {
            if (listener != null) {
                listener.onCancel();
            }
        });

        dialog.show();
    }

    /**
     * Works like the double-button dialog, but content becomes the hint of an editable field and
     * all four texts are set even when null. The left button closes without a callback, and the
     * right callback receives nothing of what the user typed.
     */
    public static void showRecordDialog(Context activity, String title, String content, String leftText, String rightText, DialogCallback listener) {
        View convertView = LayoutInflater.from(activity).inflate(R.layout.dialog_record, null);
        TextView tv_title = convertView.findViewById(R.id.tv_title);
        EditText tv_content = convertView.findViewById(R.id.tv_content);
        TextView tv_left = convertView.findViewById(R.id.tv_left);
        TextView tv_rigth = convertView.findViewById(R.id.tv_rigth);

        tv_title.setText(title);
        tv_content.setHint(content);
        tv_left.setText(leftText);
        tv_rigth.setText(rightText);

        Dialog dialog = new Dialog(activity, R.style.IsDelDialog);
        dialog.setContentView(convertView);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams localLayoutParams = window.getAttributes();
        DisplayMetrics display = activity.getResources().getDisplayMetrics();
        localLayoutParams.width = display.widthPixels * 3 / 4;
        // 设置显示位置
        localLayoutParams.gravity = Gravity.CENTER;
        window.setAttributes(localLayoutParams);

        tv_left.setOnClickListener(v -> {
            dialog.dismiss();
        });
        tv_rigth.setOnClickListener(v -> {
            if (listener != null) {
                listener.onRightClick();
            }
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Full-width sheet anchored to the bottom edge. The two share entries map to onLeftClick and
     * onRightClick. onCancel is never reported here.
     */
    public static void showShareDialog(Context activity, DialogCallback listener) {
        View convertView = LayoutInflater.from(activity).inflate(R.layout.dialog_share, null);
        View ll_wx1 = convertView.findViewById(R.id.ll_wx1);
        View ll_wx2 = convertView.findViewById(R.id.ll_wx2);

        Dialog dialog = new Dialog(activity, R.style.IsDelDialog);
        dialog.setContentView(convertView);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams localLayoutParams = window.getAttributes();
        DisplayMetrics display = activity.getResources().getDisplayMetrics();
        localLayoutParams.width = display.widthPixels;
        // 设置显示位置
        localLayoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(localLayoutParams);

        ll_wx1.setOnClickListener(v -> {
            if (listener != null) {
                listener.onLeftClick();
            }
            dialog.dismiss();
        });
        ll_wx2.setOnClickListener(v -> {
            if (listener != null) {
                listener.onRightClick();
            }
            dialog.dismiss();
        });

        dialog.show();
    }


    /**
     * VIP过期提示
     * @param activity
     * @param message
     */
    public static void showExpireDialog(Context activity, String message) {
        // A null contentText makes the dialog fall back to its built-in membership wording.
        showExpireDialogWithMessage(activity, message, null);
    }


    /**
     * 会员过期提示，仍是会员时只弹出message
     *
     * @param activity
     * @param message
     * @param contentText
     */
    public static void showExpireDialogWithMessage(Context activity, String message, String contentText) {

        // A level above zero means the user is still a member, so only a non-empty message is
        // shown as a toast and no dialog is built.
        if (AppSession.getInstance().getWeInfo().getLevel() > 0) {
            if(message!=null&&!message.equals("")) {
                ToastUtils.showToast(message);
            }
            return;
        }

        View convertView = LayoutInflater.from(activity).inflate(R.layout.dialog_expire, null);
        View tv_left = convertView.findViewById(R.id.tv_left);
        TextView expire_title = (TextView)convertView.findViewById(R.id.tv_title);
        TextView expire_content = (TextView)convertView.findViewById(R.id.tv_content);
        CheckBox cb_reset = (CheckBox)convertView.findViewById(R.id.cb_reset);
        View tv_rigth = convertView.findViewById(R.id.tv_rigth);


        Dialog dialog = new Dialog(activity, R.style.IsDelDialog);
        dialog.setContentView(convertView);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams localLayoutParams = window.getAttributes();
        DisplayMetrics display = activity.getResources().getDisplayMetrics();
        localLayoutParams.width = display.widthPixels * 3 / 4;
        // 设置显示位置
        localLayoutParams.gravity = Gravity.CENTER;
        window.setAttributes(localLayoutParams);

        tv_left.setOnClickListener(v -> {
            // Both buttons store the checkbox state under "vip_old" before acting, so the choice
            // is kept whichever button is pressed.
            PrefsUtils.putBoolean(activity, "vip_old", cb_reset.isChecked());
           dialog.dismiss();
        });
        tv_rigth.setOnClickListener(v -> {
            PrefsUtils.putBoolean(activity, "vip_old", cb_reset.isChecked());
            // Opens the membership purchase screen without dismissing, so the dialog is still
            // showing when the user comes back.
            JoinMemberActivity.Companion.start(activity);
        });

        // A payUser value of exactly 1 selects the paid-member title. Any other value selects the
        // trial-member title.
        if(AppSession.getInstance().getWeInfo().getPayUser()==1){
            expire_title.setText("您的会员已过期");
        }else{
            expire_title.setText("您的体验会员已过期");
        }

        // A non-empty contentText replaces the default body. Otherwise the body follows the same
        // payUser rule as the title.
        if(TextUtils.isEmpty(contentText)) {
            if (AppSession.getInstance().getWeInfo().getPayUser() == 1) {
                    expire_content.setText("您的会员已过期，孩子端管控已失效，请及时续费恢复管控");
            } else {
                    expire_content.setText("您的体验会员已过期，孩子端管控已失效，请及时续费恢复管控");
            }
        }else{
            expire_content.setText(contentText);
        }
        dialog.show();
    }


    /**
     * 提示的dialog
     *
     * @param activity
     * @param title
     * @param content
     * @param leftText
     * @param rightText
     */
    public static void showPromptDialog(Context activity, String title, String content, String leftText, String rightText, ActionListener listener) {
        // The listener is called without a null check, so callers must pass one. It receives
        // "showPromptDialog.RIGHT" or "showPromptDialog.LEFT" with a null payload, and then the
        // dialog closes.
        View convertView = LayoutInflater.from(activity).inflate(R.layout.dialog_prompt, null);
        TextView tv_left = convertView.findViewById(R.id.tv_left);
        TextView tv_title = convertView.findViewById(R.id.tv_title);
        TextView tv_content = convertView.findViewById(R.id.tv_content);
        CheckBox cb_reset = convertView.findViewById(R.id.cb_reset);
        TextView tv_rigth = convertView.findViewById(R.id.tv_rigth);

        tv_left.setText(leftText);
        tv_title.setText(title);
        tv_content.setText(content);
        tv_rigth.setText(rightText);

        Dialog dialog = new Dialog(activity, R.style.IsDelDialog);
        dialog.setContentView(convertView);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams localLayoutParams = window.getAttributes();
        DisplayMetrics display = activity.getResources().getDisplayMetrics();
        localLayoutParams.width = display.widthPixels * 3 / 4;
        // 设置显示位置
        localLayoutParams.gravity = Gravity.CENTER;
        window.setAttributes(localLayoutParams);

        tv_rigth.setOnClickListener(v -> {
            listener.onAction("showPromptDialog.RIGHT", null);
            dialog.dismiss();
        });
        tv_left.setOnClickListener(v -> {
            listener.onAction("showPromptDialog.LEFT", null);
            dialog.dismiss();
        });
        dialog.show();
    }


    /**
     * 确认弹窗
     *
     * @param context
     * @param buttonText
     * @param msg
     * @param cancelable
     */
    public static AlertDialog showConfirmDialog(Context context, String title, String msg, String buttonText, boolean cancelable) {
        // A null context returns null before anything is built, so callers must handle a null
        // result.
        if (context == null) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The one button is set as the positive button and only dismisses.
        builder.setTitle(title).setMessage(msg).setCancelable(cancelable).setPositiveButton(buttonText, (dialog, which) -> dialog.dismiss());
        AlertDialog dialog = builder.create();
        // Button colours are set after show(), because an AlertDialog creates its button views
        // only when it is shown.
        dialog.show();
        // 按钮字体颜色
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.color_1));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.color_3));
        return dialog;
    }


    /**
     * The dialog is not cancelable, so the R.id.tv_right view is the only way to close it.
     */
    public static void showStartDialog(Context activity) {
        View convertView = LayoutInflater.from(activity).inflate(R.layout.dialog_start, null);
        View tv_right = convertView.findViewById(R.id.tv_right);

        Dialog dialog = new Dialog(activity, R.style.IsDelDialog);
        dialog.setContentView(convertView);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams localLayoutParams = window.getAttributes();
        DisplayMetrics display = activity.getResources().getDisplayMetrics();
        localLayoutParams.width = display.widthPixels * 3 / 4;
        // 设置显示位置
        localLayoutParams.gravity = Gravity.CENTER;
        window.setAttributes(localLayoutParams);

        tv_right.setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.show();
    }


    /**
     * 黑名单弹窗
     *
     * @param activity
     * @param name
     * @param url
     */
    public static void showAddBlacklistDialog(Context activity, String name, String url, BlacklistCallback callback) {
        // Optional name and url prefill the two editable fields. Empty values leave them as the
        // layout defines them.
        View convertView = LayoutInflater.from(activity).inflate(R.layout.dialog_add_blacklist, null);
        EditText tv_content1 = convertView.findViewById(R.id.tv_content1);
        EditText tv_content = convertView.findViewById(R.id.tv_content);
        TextView tv_left = convertView.findViewById(R.id.tv_left);
        TextView tv_rigth = convertView.findViewById(R.id.tv_rigth);
        Dialog dialog = new Dialog(activity, R.style.IsDelDialog);
        dialog.setContentView(convertView);
        if (!TextUtils.isEmpty(name)) {
            tv_content1.setText(name);
        }
        if (!TextUtils.isEmpty(url)) {
            tv_content.setText(url);
        }
        Window window = dialog.getWindow();
        WindowManager.LayoutParams localLayoutParams = window.getAttributes();
        DisplayMetrics display = activity.getResources().getDisplayMetrics();
        localLayoutParams.width = display.widthPixels * 3 / 4;
        // 设置显示位置
        localLayoutParams.gravity = Gravity.CENTER;
        window.setAttributes(localLayoutParams);
        tv_left.setOnClickListener(v -> {
            dialog.dismiss();
        });
        tv_rigth.setOnClickListener(v -> {
            // The name is validated before the url, so with both fields empty only the name prompt
            // is shown. After a failed check the dialog stays open for correction.
            String enteredName = tv_content1.getText().toString();
            String enteredUrl = tv_content.getText().toString();
            if (TextUtils.isEmpty(enteredName)) {
                ToastUtils.showToast("请输入黑名单网址名称");
                return;
            }
            if (TextUtils.isEmpty(enteredUrl)) {
                ToastUtils.showToast("请输入网址");
                return;
            }
            // The callback gets the trimmed-as-typed field values only when both are non-empty.
            // The dialog closes after the callback returns.
            callback.onResult(enteredName, enteredUrl);
            dialog.dismiss();
        });
        dialog.show();
    }


    /**
     * 显示隐私政策
     *
     * @param activity
     * @param url
     * @param key
     * @param listener
     */
    public static void showPrivacyReminderDialog(Context activity, String url, String key, ActionListener listener) {
        // The WebView inside the dialog loads the given url with JavaScript, DOM storage, and file
        // and content access enabled before the dialog is shown.
        View convertView = LayoutInflater.from(activity).inflate(R.layout.dialog_privacy_reminder, null);
        View tv_left = convertView.findViewById(R.id.tv_left);
        View tv_rigth = convertView.findViewById(R.id.tv_rigth);
        WebView wv = convertView.findViewById(R.id.wv);
        WebSettings ws = wv.getSettings();
        wv.getSettings().setJavaScriptEnabled(true);
        ws.setAllowFileAccess(true);
        ws.setAllowFileAccessFromFileURLs(true);
        ws.setAllowContentAccess(true);
        ws.setDomStorageEnabled(true);
        wv.getSettings().setAllowFileAccessFromFileURLs(true);
        wv.loadUrl(url);
        Dialog dialog = new Dialog(activity, R.style.IsDelDialog);
        dialog.setContentView(convertView);
        // The dialog cannot be cancelled, so one of its two buttons must be pressed to close it.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams localLayoutParams = window.getAttributes();
        DisplayMetrics display = activity.getResources().getDisplayMetrics();
        localLayoutParams.width = display.widthPixels * 5 / 6;
        // 设置显示位置
        localLayoutParams.gravity = Gravity.CENTER;
        window.setAttributes(localLayoutParams);

        tv_left.setOnClickListener(v -> {
            // Declining reports "showUserDialog.LEFT" to the listener and writes no preference.
            listener.onAction("showUserDialog.LEFT", null);
            dialog.dismiss();
        });
        tv_rigth.setOnClickListener(v -> {
            // Accepting stores true under the caller's key and notifies no listener, so callers
            // read that key to learn the outcome.
            PrefsUtils.putBoolean(activity, key, true);
            dialog.dismiss();
        });
        dialog.show();
    }


    /**
     * 显示相应的广告弹窗
     *
     * @param activity
     */
    public static void showAdvertisingIfNeeded(Activity activity, PublicModel publicModel) {
        // Shows the advert at most getRateNum() times per calendar day, tracked by a cached
        // date-and-count record keyed "advertising". A missing record or one from another date
        // restarts the count at 1.
        String cur_time = DateTimeUtils.formatNowWithPattern("yyyy-MM-dd");
        AdvertisingDateMode advertisingBean = null;
        String json = PrefsUtils.getJsonCache(activity, "advertising");
        if (!TextUtils.isEmpty(json)) {
            advertisingBean = new Gson().fromJson(json, AdvertisingDateMode.class);
        }
        // 第一次打开APP,第一次看广告
        if (advertisingBean == null) {
            saveAdvertisingMode(activity, cur_time, 1);
            showPublicAdvertDialog(activity, publicModel.getCoverUrl(), publicModel.getAction());
            // 第二天或多天,重置,看第一次广告
        } else if (!advertisingBean.getCurrentTime().equals(cur_time)) {
            saveAdvertisingMode(activity, cur_time, 1);
            showPublicAdvertDialog(activity, publicModel.getCoverUrl(), publicModel.getAction());
        } else if (advertisingBean.getNum() < publicModel.getRateNum()) {
            // The count is saved before the dialog is requested, so a show skipped for a destroyed
            // activity still uses up one view.
            saveAdvertisingMode(activity, cur_time, advertisingBean.getNum() + 1);
            showPublicAdvertDialog(activity, publicModel.getCoverUrl(), publicModel.getAction());
        }
    }


    /**
     * Shows a non-cancellable, image-only advert whose two controls close it or open the target
     * link. The image is fetched with Glide, and the controls are made visible only once the
     * bitmap arrives.
     */
    public static void showPublicAdvertDialog(Activity activity, String coverUrl, String uri) {
        View convertView = LayoutInflater.from(activity).inflate(R.layout.dialog_public_adver, null);
        ImageView iv_fork = convertView.findViewById(R.id.iv_fork);
        ImageView iv_go_open = convertView.findViewById(R.id.iv_go_open);
        ImageView main = convertView.findViewById(R.id.iv_main);
        Dialog dialog = new Dialog(activity, R.style.AdvertiseDialog);
        dialog.setContentView(convertView);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams localLayoutParams = window.getAttributes();
        DisplayMetrics display = activity.getResources().getDisplayMetrics();
        localLayoutParams.width = display.widthPixels * 3 / 4;
        // 设置显示位置
        localLayoutParams.gravity = Gravity.CENTER;
        // The window takes the full screen height but only three quarters of the width.
        localLayoutParams.height = display.heightPixels;
        window.setAttributes(localLayoutParams);

        String url;
        // Everything after the first "=" is taken and Base64-decoded. For "a?url=XYZ" the "=" sits
        // at index 5, so decoding starts at index 6 with "XYZ". Without "url=" the string is used
        // as the link unchanged.
        if (uri.contains("url=")) {
                // 取第一个"="之后的全部内容再解码
                int urlStart = uri.substring(0, uri.indexOf("=")).length()+1;
                url = uri.substring(urlStart);
                url = DataCodec.decodeBase64(url);
            }else{
                url = uri;
            }

        // The close control only dismisses. Unlike the open control, it starts nothing.
        iv_fork.setOnClickListener(v -> {
            dialog.dismiss();
        });

        String finalUrl = url;
        iv_go_open.setOnClickListener(v -> {
            // FLAG_ACTIVITY_NEW_TASK lets the view intent start even when the activity is not the
            // current foreground task.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            dialog.dismiss();
        });
        // A destroyed activity gets neither the image load nor the dialog, since both Glide and
        // Dialog.show() need a live activity.
        if (!SystemUtils.isActivityDestroyed(activity)) {
            Glide.with(activity)
                    .asBitmap()
                    .load(coverUrl)
                    .into(new BitmapImageViewTarget(main) {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            main.setImageBitmap(resource);
                            // The control visibility changes are posted to the UI thread, so they
                            // run safely whichever thread delivers the bitmap.
                            activity.runOnUiThread(()->{
                                iv_fork.setVisibility(View.VISIBLE);
                                iv_go_open.setVisibility(View.VISIBLE);
                            });
                        }
                    });
            dialog.show();
        }
    }

    /**
     * Overwrites the whole "advertising" cache entry with a fresh date and count. Nothing is
     * merged with the previous record.
     */
    public static void saveAdvertisingMode(Activity activity, String time, int num) {
        AdvertisingDateMode advertisingMode = new AdvertisingDateMode();
        advertisingMode.setCurrentTime(time);
        advertisingMode.setNum(num);
        PrefsUtils.putJsonCache(activity, "advertising", new Gson().toJson(advertisingMode));
    }


    /**
     * The callback contract for showDoubleButtonDialog, showRecordDialog and showShareDialog. Only
     * showDoubleButtonDialog ever calls onCancel.
     */
    public interface DialogCallback {

        void onLeftClick();

        void onRightClick();

        void onCancel();
    }
}
