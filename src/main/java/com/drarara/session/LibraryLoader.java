/*
 * Starts a library session: when the LoginManager state allows it, start reads the session id and
 * launches an initialize thread and a login thread that share one completer; otherwise start only
 * registers the given listener. stop reports a login denial to that state.
 */
package com.drarara.session;

import com.drarara.ConnectionListener;
import com.drarara.messaging.IMessageHubConnector;
import com.drarara.player.session.LoginSession;
import com.drarara.util.PairCompleter;

import java.util.logging.Logger;

public class LibraryLoader {

    static final Logger LOG = Logger.getLogger(LibraryLoader.class.getName());

    LoginSession source;
    LoginManager state = new LoginManager(this);

    public LibraryLoader(LoginSession source) {
        this.source = source;
    }

    public void start(ConnectionListener listener, IMessageHubConnector messagehub) {

        // start loading if the state allows it, otherwise only register the listener
        if (state.tryMarkFirstLogin()) {

            // completer shared by the initialize thread and the login thread
            PairCompleter completer = new PairCompleter<>(new FacebookLinkConfigurer(this, messagehub));
            Long sessionId = this.source.getSessionId();

            // With a null session id no initialize thread starts, but the login thread below still
            // starts, with the null id.
            if (sessionId != null) new InitializeThread(this, sessionId, completer).start();

            new LoginThread(this, listener, sessionId, completer).start();

        } else if (listener != null) {
            state.addListener(listener);
        }
    }

    public void stop() {
        state.onLoginDenied();
    }
}
