/*
 * A two-button dialog that passes both button taps to one listener and does nothing else itself.
 * setListener has to be called before a button can be tapped, because onClick calls the listener
 * directly.
 */
package com.example.bbqtemperature.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import qlnet.com.grilleye.R;

/**
 * Asks the user to confirm a probe reset. The listener does the reset and closes the dialog.
 */
public class AliasNameDialog extends Dialog implements View.OnClickListener {

    private AliasNameListener listener;

    public AliasNameDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; once content is set, the window no longer accepts
        // features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_alias_name);
        findViewById(R.id.alias_name_ok).setOnClickListener(this);
        findViewById(R.id.alias_name_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.alias_name_ok) {
            listener.onOk();
        } else {
            listener.onCancel();
        }
    }

    public void setListener(AliasNameListener listener) {
        this.listener = listener;
    }

    public interface AliasNameListener {
        void onOk();

        void onCancel();
    }
}
