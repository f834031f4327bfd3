/*
 * While paused, every message except logoutDevice is appended to queuedMessages. setPaused(false)
 * replays the queue in arrival order straight to the ControllerSession handler and then clears it.
 * All methods synchronize on this controller, so queuing, pausing and replay do not interleave.
 */
package com.drarara.android.commons.backend.player;

import com.drarara.ClientHandlers;
import com.drarara.messaging.control.ControllerMessage;
import com.drarara.session.ControllerSession;
import com.drarara.session.LocalPlayerBackend;
import com.drarara.player.session.LoginSession;
import com.drarara.player.state.PlayerEventAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * A controller session that can be paused. While paused, incoming controller messages other than logouts are
 * enqueued and delivered once it is resumed.
 */
public class PausableController extends ControllerSession {

    private static final Logger LOG = Logger.getLogger(PausableController.class.getName());

    private List<ControllerMessage> queuedMessages = new ArrayList<ControllerMessage>();
    private boolean paused;

    public PausableController(LoginSession userData, PlayerEventAdapter playerListener, LocalPlayerBackend player,
                              ClientHandlers activityListener) {
        super(userData, playerListener, player, activityListener);
    }

    @Override
    public final synchronized void onControllerMessage(ControllerMessage command) {
        // Logouts skip the queue, so they can overtake earlier messages. For example, paused with
        // A, then logoutDevice, then C: the logout is handled at once, and A and C follow on
        // resume.
        if (paused && !command.command.equals(ControllerMessage.Command.logoutDevice)) {
            handleStateUpdate(command);
        } else {
            super.onControllerMessage(command);
        }
    }

    public final synchronized void setPaused(boolean paused) {
        // hashCode tells controller instances apart in the log.
        LOG.info("Setting paused to " + paused + ". Controller=" + hashCode());
        this.paused = paused;
        if (!paused) {
            deliverQueuedMessages();
        }
    }

    private synchronized void handleStateUpdate(ControllerMessage command) {
        LOG.info("Enqueuing a message since UI paused. Controller = " + hashCode());

        queuedMessages.add(command);
        if (!paused) {
            deliverQueuedMessages();
        }
    }

    private synchronized void deliverQueuedMessages() {
        // Returns unless the controller is unpaused with at least one message waiting.
        if (!(!paused && !queuedMessages.isEmpty())) {
            return;
        }

        LOG.info("Delivering " + queuedMessages.size() + " messages that were received since last UI pause..");

        // Replay goes to the superclass directly. Messages arriving through onControllerMessage
        // now also skip the queue, because paused is already false.
        for (ControllerMessage message : queuedMessages) {
            // Don't allow it to queue them up again
            super.onControllerMessage(message);
        }
        queuedMessages.clear();
    }
}
