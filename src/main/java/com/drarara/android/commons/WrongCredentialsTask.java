/*
 * A Runnable that, when run, shows the wrong-credentials error through MessageHelper, using the
 * owning LoginCallback's startup activity as its context.
 */
package com.drarara.android.commons;

import com.drarara.android.commons.playerui.MessageHelper;

final class WrongCredentialsTask implements Runnable {
  final LoginCallback owner;

  WrongCredentialsTask(LoginCallback owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    MessageHelper.showError(this.owner.startupActivity, StringResources.error_wrong_credentials);
  }
}
