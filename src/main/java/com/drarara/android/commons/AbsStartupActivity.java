/*
 * Drives the startup screen: it starts the backend service, shows a splash fragment, checks for
 * Amazon Device Messaging or Google Play Services, and then offers email, Facebook and Google
 * sign-in through the backend's user account. onSetup shows the splash, and onAuthenticated runs
 * checkPlayServices, whose success path calls onServicesReady; that launches the data warning and
 * registers onLoginCallback with the backend. Sign-in methods show a non-cancelable progress
 * dialog and wrap the caller's callback in a StartupCallbackWrapper. When the backend reports
 * ready, the subclass's onStartupFinished runs and the activity finishes.
 */
package com.drarara.android.commons;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.drarara.ConnectionListener;
import com.drarara.ResultCallback;
import com.drarara.android.commons.backend.BackendAccount;
import com.drarara.android.commons.backend.BackendService;
import com.drarara.android.commons.fragments.SplashScreenFragment;
import com.drarara.android.commons.playerui.DataWarningLauncher;
import com.drarara.android.commons.playerui.FacebookLoginHelper;
import com.drarara.android.commons.playerui.FragmentNavigator;
import com.drarara.android.commons.playerui.MessageHelper;
import com.drarara.android.commons.ui.dialogs.HoloDialog;
import com.drarara.auth.signin.SignInCallbackFactory;
import com.drarara.messaging.model.SignInResponseMsg;

import java.util.logging.Logger;

public abstract class AbsStartupActivity extends OnAirActivity {

  static final Logger LOGGER = Logger.getLogger(AbsStartupActivity.class.getName());
  /**
   * Every fragment this screen adds goes into this one container view.
   */
  static final int containerId = ViewIds.main_container;

  Handler startupHandler;
  private Dialog authDialog;
  private FragmentNavigator fragmentHelper;

  /**
   * True while the splash fragment is the visible one; onBackPressed then finishes instead of
   * popping back.
   */
  boolean splashShowing = false;
  /**
   * Set by markResumePending and consumed once in onResume, which clears it before restarting
   * authentication.
   */
  boolean resumePending = false;
  boolean destroyed = false;

  /**
   * Both listeners are built from this activity; loginCallback carries Boolean sign-in results,
   * and onLoginCallback is what startAuthentication registers with the backend service.
   */
  protected ResultCallback<Boolean> loginCallback = new LoginCallback(this, this);

  protected ConnectionListener onLoginCallback = new DeviceLoginListener(this);

  static void startAccountAuthentication(final AbsStartupActivity activity,
                                         final Context context,
                                         final Account account,
                                         final ResultCallback<SignInResponseMsg> callback) {
    activity.authenticateWithAccount(context, account, callback);
  }

  /**
   * Always returns true; the flag makes the next onResume call startAuthentication(false) once.
   */
  static boolean markResumePending(final AbsStartupActivity activity) {
    activity.resumePending = true;
    return true;
  }

  /**
   * Skipped while the activity is finishing, so no fragment transaction runs on a closing
   * activity; otherwise the subclass's initial fragment is added to the container and
   * splashShowing drops to false.
   */
  static void showInitialFragment(final AbsStartupActivity activity) {
    if (!activity.isFinishing()) {
      activity.fragmentHelper().addFragment(containerId,
          activity.createInitialFragment(), activity.getInitialFragmentTag());
      activity.splashShowing = false;
    }
  }

  /**
   * Runs from OnAirActivity.onCreate before the bind; startService keeps BackendService running
   * apart from this activity's binding.
   */
  @Override
  protected final void onSetup(final Bundle savedInstanceState) {
    setContentView(LayoutIds.startup_screen);
    startService(new Intent(this, BackendService.class));
    this.startupHandler = new Handler();
    showSplash(false);
  }

  @Override
  protected void onAuthenticated() {
    checkPlayServices();
  }

  /**
   * Reached through checkPlayServices once ADM is found or Play Services reports code 0.
   */
  @Override
  protected final void onServicesReady() {
    DataWarningLauncher.launch(this);
    startAuthentication(false);
  }

  /**
   * super.onBackendReady starts the notifier thread first; then the subclass finishes startup and
   * this activity closes, so onStartupFinished must do any hand-off before finish.
   */
  @Override
  protected final void onBackendReady() {
    super.onBackendReady();
    this.onStartupFinished();
    this.finish();
  }

  /**
   * With true the splash is shown again with the reversed transition, as LoginCallback does after
   * a successful sign-in; in both cases onLoginCallback is passed to addLogoutCallback.
   */
  public final void startAuthentication(boolean haveRemoteSession) {
    if (haveRemoteSession) {
      showSplash(true);
    }
    backendService.addLogoutCallback(onLoginCallback);
  }

  public final void signUpWithEmail(final String username,
                                    final String password,
                                    final String email,
                                    final ResultCallback<Boolean> callback) {
    // Any empty or null field only shows a toast, and no dialog or request is made; for example, a
    // blank email with a username and password set shows error_empty_field.
    if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password) ||
        TextUtils.isEmpty(email)) {
      MessageHelper.showToast(this, StringResources.error_empty_field);
    } else {
      showAuthDialog();
      backendService.getUserAccount().signUp(username, password, email, "",
          wrapWithTracking(callback, StringResources.ga_action_sign_up,
              StringResources.ga_label_onair));
    }
  }

  public final void logInWithEmail(final String username,
                                   final String password,
                                   final ResultCallback<Boolean> callback) {
    if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
      MessageHelper.showToast(this, StringResources.error_empty_field);
    } else {
      showAuthDialog();
      backendService.getUserAccount().signIn(username, password,
          wrapWithTracking(callback, StringResources.ga_action_login,
              StringResources.ga_label_onair));
    }
  }

  /**
   * Pairs the caller's callback with the analytics action and provider label resource ids, so each
   * sign-in path reports which action and provider it used.
   */
  private ResultCallback<Boolean> wrapWithTracking(final ResultCallback<Boolean> callback,
                                                   final int actionResId, final int providerResId) {
    return new StartupCallbackWrapper(this, callback, actionResId, providerResId);
  }

  public final void logInWithFacebook(final ResultCallback<Boolean> callback) {
    FacebookLoginHelper.login(this, backendService.getUserAccount(),
        wrapWithTracking(callback, StringResources.ga_action_login,
            StringResources.ga_label_fb));
  }

  public final void logInWithGoogle(final ResultCallback<Boolean> callback) {
    final ResultCallback<SignInResponseMsg> googleCallback =
        SignInCallbackFactory.create(backendService.getUserAccount(),
            wrapWithTracking(callback, StringResources.ga_action_login,
                StringResources.ga_label_google));

    final AccountManager accountManager = AccountManager.get(this);
    // Zero accounts report an error through the sign-in callback, one account signs in directly,
    // and two or more open a picker dialog.
    final Account[] accounts = accountManager.getAccountsByType("com.google");
    if ((accounts == null) || (accounts.length <= 0)) {
      if (googleCallback != null) {
        googleCallback.callError(this.getString(StringResources.error_google_auth_not_supported));
      }
    } else if (accounts.length == 1) {
      authenticateWithAccount(this, accounts[0], googleCallback);
    } else {
      HoloDialog dialog = HoloDialog.newInstance(AbsStartupActivity.this);
      dialog.setTitle(StringResources.dlg_google_accounts_title);
      // names[i] is filled in the same order as accounts, so a position picked in the list
      // corresponds to accounts[i].
      String[] names = new String[accounts.length];
      for (int i = 0; i < names.length; i++) {
        names[i] = accounts[i].name;
      }
      dialog.setList(names, new AccountSelectListener(this, dialog, this, accounts, googleCallback));
      dialog.show();
    }
  }

  private void authenticateWithAccount(final Context context,
                                       final Account account,
                                       final ResultCallback<SignInResponseMsg> callback) {
    showAuthDialog();
    BackendAccount.authenticate(context, account, callback);
  }

  /**
   * Each call builds a new non-cancelable dialog and overwrites the field, so dismissAuthDialog
   * reaches only the dialog from the latest call.
   */
  public final void showAuthDialog() {
    authDialog = HoloDialog.newNotCancelableInstance(
        AbsStartupActivity.this, StringResources.auth_dlg_title, StringResources.auth_dlg_msg);
    authDialog.show();
  }

  protected final void dismissAuthDialog() {
    if (authDialog != null) {
      authDialog.dismiss();
    }
  }

  /**
   * The rtl flag only picks the transition: true uses the reversed add, false the add with
   * slide_out_right; nothing happens while finishing.
   */
  private void showSplash(final boolean rtl) {
    if (!this.isFinishing()) {
      splashShowing = true;
      if (rtl) {
        fragmentHelper().addFragmentReversed(containerId,
            SplashScreenFragment.newInstance(), SplashScreenFragment.TAG);
      } else {
        fragmentHelper().addFragmentWithAnimation(containerId,
            SplashScreenFragment.newInstance(), SplashScreenFragment.TAG,
            Animations.slide_out_right);
      }
    }
  }

  /**
   * Uses the reversed transition and clears splashShowing, so back presses pop this fragment once
   * the back stack holds more than one entry.
   */
  public final void showFragment(final Fragment fragment, final String tag) {
    fragmentHelper().addFragmentReversed(containerId, fragment, tag);
    splashShowing = false;
  }

  /**
   * Created on first use, so one navigator serves every fragment change from onSetup onward.
   */
  private FragmentNavigator fragmentHelper() {
    if (fragmentHelper == null) {
      fragmentHelper = FragmentNavigator.create(this);
    }
    return fragmentHelper;
  }

  /**
   * super.onResume resumes backend services first; the pending flag is cleared before
   * startAuthentication, so it runs once per mark.
   */
  @Override
  protected void onResume() {
    super.onResume();
    if (resumePending) {
      resumePending = false;
      startAuthentication(false);
    }
  }

  @Override
  public void onBackPressed() {
    // Example: with two back-stack entries and no splash the top fragment is popped; with one
    // entry, or with the splash showing, the activity finishes.
    int count = this.getSupportFragmentManager().getBackStackEntryCount();
    if ((count > 1) && !splashShowing) {
      fragmentHelper().popFragment();
    } else {
      finish();
    }
  }

  @Override
  public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    // super lets OnAirActivity handle its own request code first; every result is then also passed
    // to the Facebook authorize callback.
    super.onActivityResult(requestCode, resultCode, data);
    BackendAccount.facebookApp.authorizeCallback(requestCode, resultCode, data);
  }

  @Override
  protected void onDestroy() {
    // The auth dialog is dismissed before the base class unbinds from the backend.
    dismissAuthDialog();
    destroyed = true;
    super.onDestroy();
  }

  /**
   * Called when the backend is ready
   */
  protected abstract void onStartupFinished();

  /**
   * The fragment returned here, with the tag from getInitialFragmentTag, is what
   * showInitialFragment adds.
   */
  protected abstract Fragment createInitialFragment();

  protected abstract String getInitialFragmentTag();

}
