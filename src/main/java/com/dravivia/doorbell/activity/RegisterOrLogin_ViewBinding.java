/*
 * Connects RegisterOrLogin's register and login form views to its annotated fields, and its click
 * methods to the matching views under a given root. The constructor looks up each id as required,
 * checks the view type where a field declares one, and wraps each click in a debouncing listener.
 * Some views are bound as both a field and a click target, some only as a field, and three only as
 * click targets. unbind nulls every field, detaches every listener and throws if called again.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.doorbell.R;
import com.dravivia.doorbell.widget.AutoFitTextView;

public class RegisterOrLogin_ViewBinding implements Unbinder {
  private RegisterOrLogin target;

  /**
   * Views held only so that unbind can remove their listeners; they are named after the click
   * method, not the view id.
   */
  private View btnGoFindPswView;
  private View switchRegisterView;
  private View switchLoginView;
  private View pswSwitchView;
  private View userAgreementTVView;
  private View userLoginAgreementTVView;
  private View supportViewsView;
  private View deleteUserNameInputView;
  private View submitLoginView;
  private View submitRegisterView;

  /**
   * Any id missing from source, or any view of the wrong class, makes construction throw an
   * exception whose message names the field or method, so the layout and the activity's
   * annotations must change together.
   */
  public RegisterOrLogin_ViewBinding(final RegisterOrLogin target, View source) {
    this.target = target;

    View view;
    // The register panel is checked as a ScrollView and the login panel, from id Rl_loginer, as a
    // RelativeLayout; a layout that changes either container type fails here.
    target.RlRegister = Utils.findRequiredViewAsType(source, R.id.Rl_register, "field 'RlRegister'", ScrollView.class);
    target.RlLogin = Utils.findRequiredViewAsType(source, R.id.Rl_loginer, "field 'RlLogin'", RelativeLayout.class);
    // One lookup yields both the btnGoFindPsw field and the view whose click calls goFindPsw.
    view = Utils.findRequiredView(source, R.id.btnGoFindPsw, "field 'btnGoFindPsw' and method 'goFindPsw'");
    target.btnGoFindPsw = Utils.castView(view, R.id.btnGoFindPsw, "field 'btnGoFindPsw'", TextView.class);
    btnGoFindPswView = view;
    // Debouncing drops clicks that come too close together, so one rapid double tap reaches
    // goFindPsw once.
    btnGoFindPswView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goFindPsw();
      }
    });
    // The register inputs are mEmail, mPassword and mPasswordC, the last from id mPassword_c. The
    // login inputs use separate ids with a forLogin suffix.
    target.mEmail = Utils.findRequiredViewAsType(source, R.id.mEmail, "field 'mEmail'", EditText.class);
    target.mPassword = Utils.findRequiredViewAsType(source, R.id.mPassword, "field 'mPassword'", EditText.class);
    target.mPasswordC = Utils.findRequiredViewAsType(source, R.id.mPassword_c, "field 'mPasswordC'", EditText.class);
    target.mEmailForLogin = Utils.findRequiredViewAsType(source, R.id.mEmail_forLogin, "field 'mEmailForLogin'", EditText.class);
    target.mPasswordForLogin = Utils.findRequiredViewAsType(source, R.id.mPassword_forLogin, "field 'mPasswordForLogin'", EditText.class);
    // Row containers and hint texts are bound as fields only; they receive no click listeners.
    target.mLoginPasswordRL = Utils.findRequiredViewAsType(source, R.id.login_password_rl, "field 'mLoginPasswordRL'", RelativeLayout.class);
    target.mLoginUserNameRL = Utils.findRequiredViewAsType(source, R.id.login_user_name_rl, "field 'mLoginUserNameRL'", RelativeLayout.class);
    target.mRegisterIDRL = Utils.findRequiredViewAsType(source, R.id.register_id_rl, "field 'mRegisterIDRL'", RelativeLayout.class);
    target.mRegisterIDHintTV = Utils.findRequiredViewAsType(source, R.id.register_id_hint_tv, "field 'mRegisterIDHintTV'", TextView.class);
    // The confirm-password row and hint are bound into the mRegisterIDConfirm fields, so those
    // names point at the confirm_password ids.
    target.mRegisterIDConfirmRL = Utils.findRequiredViewAsType(source, R.id.confirm_password_rl, "field 'mRegisterIDConfirmRL'", RelativeLayout.class);
    target.mRegisterIDConfirmHintTV = Utils.findRequiredViewAsType(source, R.id.confirm_password_hint_tv, "field 'mRegisterIDConfirmHintTV'", TextView.class);
    target.mRegisterPasswordRL = Utils.findRequiredViewAsType(source, R.id.register_password_rl, "field 'mRegisterPasswordRL'", RelativeLayout.class);
    target.mRegisterPasswordHintTV = Utils.findRequiredViewAsType(source, R.id.register_password_hint_tv, "field 'mRegisterPasswordHintTV'", TextView.class);
    // The two switch buttons are fields as well as click targets for switchRegister and
    // switchLogin; their listener views are named switchRegisterView and switchLoginView.
    view = Utils.findRequiredView(source, R.id.btnSwitchRegister, "field 'mSwitchRegister' and method 'switchRegister'");
    target.mSwitchRegister = Utils.castView(view, R.id.btnSwitchRegister, "field 'mSwitchRegister'", TextView.class);
    switchRegisterView = view;
    switchRegisterView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchRegister();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSwitchLogin, "field 'mSwitchLogin' and method 'switchLogin'");
    target.mSwitchLogin = Utils.castView(view, R.id.btnSwitchLogin, "field 'mSwitchLogin'", TextView.class);
    switchLoginView = view;
    switchLoginView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchLogin();
      }
    });
    target.mLoginPasswordHintTV = Utils.findRequiredViewAsType(source, R.id.login_password_hint_tv, "field 'mLoginPasswordHintTV'", TextView.class);
    target.mLoginUserNameHintTV = Utils.findRequiredViewAsType(source, R.id.login_user_name_hint_tv, "field 'mLoginUserNameHintTV'", TextView.class);
    // The pswSwitch id becomes the mPswSW ImageButton, and its click calls setPswLookable.
    view = Utils.findRequiredView(source, R.id.pswSwitch, "field 'mPswSW' and method 'setPswLookable'");
    target.mPswSW = Utils.castView(view, R.id.pswSwitch, "field 'mPswSW'", ImageButton.class);
    pswSwitchView = view;
    pswSwitchView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setPswLookable();
      }
    });
    target.mBigBG = Utils.findRequiredViewAsType(source, R.id.bigBG, "field 'mBigBG'", ImageView.class);
    // Each agreement has a checkbox bound as a field and a text that is both a field and
    // clickable; the register pair calls goLookUserAgreement and the login pair
    // goLookUserLoginAgreement.
    target.mUserAgreementCB = Utils.findRequiredViewAsType(source, R.id.mUserAgreementCB, "field 'mUserAgreementCB'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.mUserAgreementTV, "field 'mUserAgreementTV' and method 'goLookUserAgreement'");
    target.mUserAgreementTV = Utils.castView(view, R.id.mUserAgreementTV, "field 'mUserAgreementTV'", TextView.class);
    userAgreementTVView = view;
    userAgreementTVView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goLookUserAgreement();
      }
    });
    target.mUserLoginAgreementCB = Utils.findRequiredViewAsType(source, R.id.mUserLoginAgreementCB, "field 'mUserLoginAgreementCB'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.mUserLoginAgreementTV, "field 'mUserLoginAgreementTV' and method 'goLookUserLoginAgreement'");
    target.mUserLoginAgreementTV = Utils.castView(view, R.id.mUserLoginAgreementTV, "field 'mUserLoginAgreementTV'", TextView.class);
    userLoginAgreementTVView = view;
    userLoginAgreementTVView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goLookUserLoginAgreement();
      }
    });
    target.mUserAgreementViews = Utils.findRequiredViewAsType(source, R.id.mUserAgreementViews, "field 'mUserAgreementViews'", RelativeLayout.class);
    // The whole mSupportViews LinearLayout is the click target for goHelpCenter. The mGoHelpCenter
    // text bound next has no listener of its own.
    view = Utils.findRequiredView(source, R.id.mSupportViews, "field 'mSupportViews' and method 'goHelpCenter'");
    target.mSupportViews = Utils.castView(view, R.id.mSupportViews, "field 'mSupportViews'", LinearLayout.class);
    supportViewsView = view;
    supportViewsView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goHelpCenter();
      }
    });
    // mGoHelpCenter must be an AutoFitTextView in the layout, not a plain TextView, or the type
    // check throws.
    target.mGoHelpCenter = Utils.findRequiredViewAsType(source, R.id.mGoHelpCenter, "field 'mGoHelpCenter'", AutoFitTextView.class);
    // The remember-me box, title text and image, red dot and support icon are fields only.
    target.mRememberMeCK = Utils.findRequiredViewAsType(source, R.id.remember_me_ck, "field 'mRememberMeCK'", CheckBox.class);
    target.mTVTitle = Utils.findRequiredViewAsType(source, R.id.mTVTitle, "field 'mTVTitle'", TextView.class);
    target.mImgTitle = Utils.findRequiredViewAsType(source, R.id.mImgTitle, "field 'mImgTitle'", ImageView.class);
    target.mMessageRedDot = Utils.findRequiredViewAsType(source, R.id.mMessageRedDot, "field 'mMessageRedDot'", TextView.class);
    target.supportIcon = Utils.findRequiredViewAsType(source, R.id.supportIcon, "field 'supportIcon'", ImageView.class);
    // These three ids are click targets only: deleteUserNameInput, submitLogin and submitRegister
    // have no matching field.
    view = Utils.findRequiredView(source, R.id.btnDeleteUserNameInput, "method 'deleteUserNameInput'");
    deleteUserNameInputView = view;
    deleteUserNameInputView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteUserNameInput();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSubmitLogin, "method 'submitLogin'");
    submitLoginView = view;
    submitLoginView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSubmitRegister, "method 'submitRegister'");
    submitRegisterView = view;
    submitRegisterView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitRegister();
      }
    });
  }

  @Override
  public void unbind() {
    // target is read once, then cleared before the fields are nulled, so a second call fails at
    // the check.
    RegisterOrLogin target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the activity drop its view references after unbinding.
    target.RlRegister = null;
    target.RlLogin = null;
    target.btnGoFindPsw = null;
    target.mEmail = null;
    target.mPassword = null;
    target.mPasswordC = null;
    target.mEmailForLogin = null;
    target.mPasswordForLogin = null;
    target.mLoginPasswordRL = null;
    target.mLoginUserNameRL = null;
    target.mRegisterIDRL = null;
    target.mRegisterIDHintTV = null;
    target.mRegisterIDConfirmRL = null;
    target.mRegisterIDConfirmHintTV = null;
    target.mRegisterPasswordRL = null;
    target.mRegisterPasswordHintTV = null;
    target.mSwitchRegister = null;
    target.mSwitchLogin = null;
    target.mLoginPasswordHintTV = null;
    target.mLoginUserNameHintTV = null;
    target.mPswSW = null;
    target.mBigBG = null;
    target.mUserAgreementCB = null;
    target.mUserAgreementTV = null;
    target.mUserLoginAgreementCB = null;
    target.mUserLoginAgreementTV = null;
    target.mUserAgreementViews = null;
    target.mSupportViews = null;
    target.mGoHelpCenter = null;
    target.mRememberMeCK = null;
    target.mTVTitle = null;
    target.mImgTitle = null;
    target.mMessageRedDot = null;
    target.supportIcon = null;

    // Every listener is removed before its view reference is dropped, so none of the ten views can
    // call into the activity afterwards.
    btnGoFindPswView.setOnClickListener(null);
    btnGoFindPswView = null;
    switchRegisterView.setOnClickListener(null);
    switchRegisterView = null;
    switchLoginView.setOnClickListener(null);
    switchLoginView = null;
    pswSwitchView.setOnClickListener(null);
    pswSwitchView = null;
    userAgreementTVView.setOnClickListener(null);
    userAgreementTVView = null;
    userLoginAgreementTVView.setOnClickListener(null);
    userLoginAgreementTVView = null;
    supportViewsView.setOnClickListener(null);
    supportViewsView = null;
    deleteUserNameInputView.setOnClickListener(null);
    deleteUserNameInputView = null;
    submitLoginView.setOnClickListener(null);
    submitLoginView = null;
    submitRegisterView.setOnClickListener(null);
    submitRegisterView = null;
  }
}
