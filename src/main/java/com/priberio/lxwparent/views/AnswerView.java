/*
 * Inflates a layout holding a spinner and a text input and exposes both, so callers can read the
 * answer text and react to spinner selections.
 */
package com.priberio.lxwparent.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.priberio.lxwparent.R;
import com.google.android.material.textfield.TextInputEditText;

public class AnswerView extends FrameLayout {
    public TextInputEditText mEtAnswer;
    public Spinner mSpinner;

    public AnswerView(@NonNull Context context) {
        // Every constructor chains to the three-argument one, so init runs exactly once however
        // the view is created.
        this(context, null);
    }

    public AnswerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnswerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflated with attachToRoot false and then added explicitly, so the layout's root becomes
        // this frame's only child.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_answer, this, false);
        mSpinner = view.findViewById(R.id.spinner);
        mEtAnswer = view.findViewById(R.id.et_answer);
        addView(view);
    }

    public TextInputEditText getEditText() {
        return mEtAnswer;
    }

    public void setSpinnerOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        // A null listener is ignored, so any listener set earlier stays in place.
        if (listener != null) {
            mSpinner.setOnItemSelectedListener(listener);
        }
    }
}
