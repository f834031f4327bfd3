/*
 * Routes remote controller commands and player state deltas into a LocalPlayerBackend and a
 * PlayerEventAdapter. Server state updates and library deltas take the same path through
 * handleStateUpdate. That path applies the update locally and may then ask the backend to fetch
 * further state. close() shuts the backend down and clears both references. Events must therefore
 * not arrive after close, because the handlers use stateSync and stateHolder without checks.
 */
package com.drarara.session;

import com.drarara.ClientHandlers;
import com.drarara.PlayerEventHandler;
import com.drarara.player.session.LoginSession;
import com.drarara.player.state.PlayerEventAdapter;
import com.drarara.playback.UrlCallback;
import com.drarara.messaging.control.ControllerMessage;
import com.drarara.messaging.model.LibUpdateMsg;
import com.drarara.messaging.model.PlayerStateDeltaMsg;
import com.drarara.messaging.model.ServerStateUpdateMsg;
import com.drarara.messaging.model.ShoutMsg;
import com.drarara.messaging.model.SongMsg;
import com.drarara.messaging.model.StationDetailsMsg;
import com.drarara.util.ApiUtils;

import java.util.List;
import java.util.logging.Logger;

/**
 * Handles controller messages and player state deltas and forwards them to the local player backend.
 */
public class ControllerSession implements PlayerEventHandler {
    static final Logger log = Logger.getLogger(ControllerSession.class.getName());
    private LocalPlayerBackend stateSync;
    protected LoginSession player;
    private PlayerEventAdapter stateHolder;
    protected ClientHandlers dispatcher;

    public ControllerSession(LoginSession player, PlayerEventAdapter stateHolder, LocalPlayerBackend stateSync, ClientHandlers dispatcher) {
        this.stateSync = stateSync;
        this.player = player;
        this.stateHolder = stateHolder;
        this.dispatcher = dispatcher;

        // A null dispatcher is accepted, but then this session only sees calls made on it
        // directly.
        if (dispatcher != null) this.dispatcher.setPlayerListener(this);
    }

    // -- PlayerEventHandler -- //

    @Override
    public void onControllerMessage(ControllerMessage message) {
        // A null message or command is logged as JSON and dropped.
        if (message == null || message.command == null) {
            log.severe("invalid message received! " + ApiUtils.createGson().toJson(message));
            return;
        }

        // Commands other than the five below do nothing.
        if (message.command.equals(ControllerMessage.Command.state_update)) {
            handleStateUpdate(message);
        } else if (message.command.equals(ControllerMessage.Command.station_update)) {
            ShoutMsg newShout = message.newShout;
            List<SongMsg> stationQueueUpdate = message.stationQueueUpdate;

            // The shout and the queue are checked separately, so one station_update can carry
            // either, both or neither.
            if (newShout != null) stateHolder.onShout(newShout);
            if (stationQueueUpdate != null) {
                // The queue is wrapped in a new StationDetailsMsg with only nextSongs filled in.
                StationDetailsMsg details = new StationDetailsMsg();
                details.nextSongs = stationQueueUpdate;
                stateHolder.onStationDetails(details);
            }
        } else if (message.command.equals(ControllerMessage.Command.deactivate)) {
            stateSync.refresh();
        } else if (message.command.equals(ControllerMessage.Command.use_browser_msg_relay)) {
            stateSync.showMessage(message.msgRelayToken);
        } else if (message.command.equals(ControllerMessage.Command.logoutDevice)) {
            log.warning("Logging out device (forced remotely)");
            this.player.onLogout();
        }
    }

    @Override
    public final void onPlayerStateDelta(PlayerStateDeltaMsg msg) {
        if (msg == null) return;
        if (msg.change == null) return;

        // Every delta with a non-null change set reaches the backend here, before the library or
        // image handling.
        stateSync.applyStateDelta(msg);

        // LIBRARY wins over IMAGE. A delta marking both goes only down the library path, so
        // updateState is not called for it.
        if (msg.change.contains(PlayerStateDeltaMsg.ChangeType.LIBRARY)) {
            ControllerMessage message = new ControllerMessage();

            // Listed songs are sent as changed songs. Without a list, a bare update typed as
            // library is built instead.
            if (msg.updatedSongs != null) {
                message.stateUpdate = new ServerStateUpdateMsg();
                message.stateUpdate.libraryUpdates = new LibUpdateMsg();
                message.stateUpdate.libraryUpdates.changedSongs = msg.updatedSongs;
            } else {
                message.stateUpdate = new ServerStateUpdateMsg(ServerStateUpdateMsg.UpdateType.library);
            }

            handleStateUpdate(message);
        } else if (msg.change.contains(PlayerStateDeltaMsg.ChangeType.IMAGE)) {
            stateSync.updateState(msg);
        }
    }

    // -- end PlayerEventHandler -- //

    private void handleStateUpdate(ControllerMessage message) {
        // The update is applied locally first, with false. Only when getFromServer is set does a
        // request follow, and its callback just logs the outcome.
        stateSync.applyServerUpdate(message.stateUpdate, false);
        if (message.stateUpdate.getFromServer != null) {
            stateSync.sendStateUpdate(null, message.stateUpdate.getFromServer, new StateUpdateLogCallback(this));
        }
    }

    public final void close() {
        if (stateSync != null) stateSync.shutdown();
        stateSync = null;
        stateHolder = null;
    }

    @Override
    public final SongMsg getSongById(Long id) {
        // The song is looked up in the backend's store.
        return stateSync.store.getSong(id);
    }

    @Override
    public final UrlCallback getSession() {
        // Returns the PlayerEventAdapter as the UrlCallback. After close this is null.
        return stateHolder;
    }
}
