/*
 * Builds a dialog that cannot be cancelled from the dialog_privacy layout, showing the given title
 * and text. The caller sets the positive button's text and action and the actions of the two
 * links; the negative button only closes the dialog.
 */
package com.dravivia.doorbell.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dravivia.doorbell.R;

/**
 * Asks the user to accept the user agreement and the privacy policy, with links to both.
 */
public class PrivacyDialog extends Dialog {

    private final Button negativeButton;
    private final Button positiveButton;
    private final TextView userAgreementLink;
    private final TextView privacyPolicyLink;

    public PrivacyDialog(Context context, String title, String content) {
        super(context, R.style.bottom_dialog);
        // The layout must be set before the findViewById calls below, which look up views in it.
        setContentView(R.layout.dialog_privacy);
        ((TextView) findViewById(R.id.privacy_title)).setText(title);
        ((TextView) findViewById(R.id.privacy_content)).setText(content);
        negativeButton = findViewById(R.id.privacy_negative);
        positiveButton = findViewById(R.id.privacy_positive);
        userAgreementLink = findViewById(R.id.privacy_user_agreement);
        privacyPolicyLink = findViewById(R.id.privacy_policy);
        negativeButton.setOnClickListener(v -> dismiss());
        // Back presses and touches outside do not close it, so only a button ends it; the positive
        // button closes it only if the caller's listener does.
        setCancelable(false);
    }

    public void setNegativeText(String text) {
        negativeButton.setText(text);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        positiveButton.setText(text);
        positiveButton.setOnClickListener(listener);
    }

    public void setOnUserAgreementClickListener(View.OnClickListener listener) {
        userAgreementLink.setOnClickListener(listener);
    }

    public void setOnPrivacyPolicyClickListener(View.OnClickListener listener) {
        privacyPolicyLink.setOnClickListener(listener);
    }
}
