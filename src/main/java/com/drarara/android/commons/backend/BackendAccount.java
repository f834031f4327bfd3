/*
 * Server login session for the Android backend. The constructor stores the service in a static
 * field, which logout later passes to GCM logout. Device registration and sign-in each start their
 * own thread, so both calls return before that work finishes.
 */
package com.drarara.android.commons.backend;

import android.accounts.Account;
import android.content.Context;

import com.facebook.android.Facebook;
import com.drarara.DeviceType;
import com.drarara.android.commons.services.GCMIntentService;
import com.drarara.messaging.model.SignInResponseMsg;
import com.drarara.session.DeviceRegistration;
import com.drarara.session.ServerLoginSession;
import com.drarara.spi.PersistenceProvider;
import com.drarara.util.OperatingSystem;

import java.util.Collection;
import java.util.logging.Logger;

public class BackendAccount extends ServerLoginSession {

    private static final long serialVersionUID = 1L;
    static final Logger logger = Logger.getLogger(BackendAccount.class.getName());
    public static Facebook facebookApp = new Facebook("YOUR_FACEBOOK_APP_ID");
    static BackendService backendService;

    public BackendAccount(BackendService service, PersistenceProvider persistence) {
        super(persistence);
        OperatingSystem.init(true);
        backendService = service;
    }

    @Override
    public final void setDeviceInfo(Collection<DeviceType> apps, String name, String localDeviceId, int port) {
        // The updater thread then overwrites deviceParams.deviceId with the stored global device
        // id, so until it has run the field holds whatever this constructor set.
        deviceParams = new DeviceRegistration(localDeviceId, name, null, apps, port, flags);
        Thread updateIdThread = new Thread(new GlobalDeviceIdUpdater(this));
        updateIdThread.start();
    }

    public static void authenticate(Context application, Account preferredAccount, com.drarara.ResultCallback<SignInResponseMsg> callback) {
        // The callback is handed to SignInTask and runs on this named thread, not on the caller's.
        Thread t = new Thread(new SignInTask(callback, application, preferredAccount), "GoogleAppengineAuthenticator");
        t.start();
    }

    @Override
    public final void logout() {
        // GCM logout gets the user id read before super.logout runs.
        GCMIntentService.logout(backendService, getUserId());
        super.logout();
    }
}
