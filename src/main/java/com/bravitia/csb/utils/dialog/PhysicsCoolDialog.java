package com.bravitia.csb.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.bravitia.csb.R;

/**
 * Asks for the "other" physical cooling method. Confirm hands the text to the listener and closes
 * the dialog; empty text tells the caller to untick the option, so the dialog has no other way out.
 */
public class PhysicsCoolDialog extends Dialog {

    public interface OnConfirmListener {
        void onClick(Dialog dialog, String editStr);
    }

    private OnConfirmListener mListener;

    public PhysicsCoolDialog(Context context, int themeResId, OnConfirmListener listener) {
        super(context, themeResId);
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_physics_cool);
        setCancelable(false);
        final EditText editText = (EditText) findViewById(R.id.et_physics_cool);
        findViewById(R.id.tv_physics_cool_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClick(PhysicsCoolDialog.this, editText.getText().toString().trim());
                dismiss();
            }
        });
    }
}
