package com.karics.library.zxing.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for the zxing capture screen (com.karics.library.zxing.android.CaptureActivity):
 * the camera cannot run here, so the decoded text is entered in a field and "确定" hands it back
 * to the caller as a scan does: RESULT_OK with the String extra "codedContent". Back cancels.
 */
public class CaptureActivity extends Activity {
    public static final String CODED_CONTENT = "codedContent";

    public EditText contentEdit;
    public Button doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        contentEdit = new EditText(this);
        contentEdit.setHint("扫描内容");
        doneButton = new Button(this);
        doneButton.setText("确定");
        doneButton.setOnClickListener(v -> {
            Intent data = new Intent();
            data.putExtra(CODED_CONTENT, contentEdit.getText().toString());
            setResult(RESULT_OK, data);
            finish();
        });
        root.addView(contentEdit);
        root.addView(doneButton);
        setContentView(root);
    }
}
