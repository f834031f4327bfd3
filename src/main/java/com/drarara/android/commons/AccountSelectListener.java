/*
 * Reacts to a tap on an item of an adapter view. It closes the stored dialog and starts
 * authentication for the account at the tapped position, handing the stored activity, context and
 * callback on to AbsStartupActivity.startAccountAuthentication.
 */
package com.drarara.android.commons;

import android.accounts.Account;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.drarara.ResultCallback;
import com.drarara.android.commons.ui.dialogs.HoloDialog;

final class AccountSelectListener implements AdapterView.OnItemClickListener {
  final AbsStartupActivity activity;
  final HoloDialog dialog;
  final Context context;
  /**
   * The tapped position is used directly as an index here, so the adapter's items must be in the
   * same order as this array. A position past its end throws ArrayIndexOutOfBoundsException.
   */
  final Account[] accounts;
  final ResultCallback callback;

  AccountSelectListener(AbsStartupActivity activity, HoloDialog dialog, Context context, Account[] accounts, ResultCallback callback) {
    this.activity = activity;
    this.dialog = dialog;
    this.context = context;
    this.accounts = accounts;
    this.callback = callback;
  }

  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The dialog is closed before authentication starts, so it is gone whatever the authentication
    // call then does.
    this.dialog.dismiss();
    AbsStartupActivity.startAccountAuthentication(this.activity, this.context, this.accounts[position], this.callback);
  }
}
