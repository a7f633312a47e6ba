/*
 * Holds a non-cancelable Dialog in the bottom style whose views are looked up by id when show()
 * runs. Every setter works on those views, so show() must come first, or the setters throw
 * NullPointerException on the still-null fields. Each show builds a fresh dialog and view and
 * drops the references to any earlier one. The class keeps no timer: callers run the countdown by
 * setting the resend button's text, enabled state and background.
 */
package com.dravivia.doorbell.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dravivia.doorbell.R;

/**
 * The email-verification dialog shown after registering: what was sent and where, a resend
 * button with its countdown, a login button and a close button. The step (1 sent, 2 may resend,
 * 3 resent) picks the tip under the text.
 */
public class CountdownDialog {

    private Dialog dialog;
    /**
     * Public so callers can set the message text directly; it stays null until show().
     */
    public TextView contentText;
    private TextView tipText;
    private Button resendButton;
    private View loginButton;
    private View closeButton;

    public void show(Activity activity) {
        dialog = new Dialog(activity, R.style.bottom_dialog);
        View view = View.inflate(activity, R.layout.dialog_countdown, null);
        contentText = view.findViewById(R.id.countdown_content);
        tipText = view.findViewById(R.id.countdown_tip);
        resendButton = view.findViewById(R.id.countdown_resend);
        loginButton = view.findViewById(R.id.countdown_login);
        closeButton = view.findViewById(R.id.countdown_close);
        dialog.setContentView(view);
        // The back button and taps outside don't close it; it stays open until dismiss() is
        // called.
        dialog.setCancelable(false);
        dialog.show();
    }

    public void dismiss() {
        // Guarded, so a call before show() or after the dialog has closed does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void setOnLoginClickListener(View.OnClickListener listener) {
        loginButton.setOnClickListener(listener);
    }

    public void setOnResendClickListener(View.OnClickListener listener) {
        resendButton.setOnClickListener(listener);
    }

    public void setOnCloseClickListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public void setResendBackground(int drawableRes) {
        resendButton.setBackgroundResource(drawableRes);
    }

    public void setResendEnabled(boolean enabled) {
        resendButton.setEnabled(enabled);
    }

    public void setResendText(String text) {
        resendButton.setText(text);
    }

    public void setStep(int step) {
        String[] tips = tipText.getResources().getStringArray(R.array.verify_step_tips);
        // The step is clamped to 1 through the array length and then made zero-based: with three
        // tips, step 0 shows the first tip, step 3 the third, and step 7 the third as well.
        tipText.setText(tips[Math.max(1, Math.min(step, tips.length)) - 1]);
    }
}
