/*
 * Handles StreamingClientMessage objects from the message bus, where the constructor registers it
 * and also stores it as the static instance. send tests each command in its own if. pause,
 * setVolume and stop go to the session, which getSession creates on first use. playUrl is turned
 * into a StreamingHubMessage for the hub listener. release finishes the session and drops the bus.
 */
package com.drarara.streamingClient;

import com.drarara.ClientHandlers;
import com.drarara.StreamingClient;
import com.drarara.messaging.control.StreamingClientMessage;
import com.drarara.messaging.control.StreamingHubMessage;
import com.drarara.playback.StreamSession;
import com.drarara.streamingClient.discovery.MediaRouter;
import com.drarara.util.ApiUtils;

import java.util.logging.Logger;

/**
 * Handles streaming client messages (pause, playUrl, setVolume, stop) by passing them to the renderer session.
 */
public class StreamingClientController implements StreamingClient {
    /**
     * Overwritten by each new controller, so getInstance returns the one built last, or null
     * before any.
     */
    private static StreamingClientController instance = null;
    protected Long destinationIds;

    protected ClientHandlers messageBus;
    private final static Logger logger = Logger.getLogger(StreamingClientController.class.getName());
    private StreamSession renderer = null;

    public StreamingClientController(Long streamingDestinations, ClientHandlers messageBus)
    {
        this.destinationIds = streamingDestinations;
        instance = this;
        this.messageBus = messageBus;
        if (messageBus != null) {
            messageBus.setStreamingClient(this);
        }
    }

    public static StreamingClientController getInstance()
    {
        return instance;
    }


    @Override
    public final void send(StreamingClientMessage m)
    {
        // A null message or command is logged as JSON and otherwise ignored.
        if (m == null || m.command == null) {
            logger.severe("Invalid message received! " + ApiUtils.createGson().toJson(m));
        } else {
            if (m.command.equals(StreamingClientMessage.Command.pause)) {
                Boolean pause = m.paused;
                // A missing paused flag counts as false, i.e. resume; in BaseRenderer that can
                // start a pending URL.
                getSession().setEnabled(pause == null ? false : pause.booleanValue());
            }
            if (m.command.equals(StreamingClientMessage.Command.playUrl)) {
                if (messageBus != null && messageBus.getHubListener() != null) {
                    // playUrl is not played here. It is forwarded to the hub as a newInput and
                    // newStreamingDestinations message that carries this controller's
                    // destinationIds, and unpauses the hub: a playUrl means play.
                    StreamingHubMessage response = new StreamingHubMessage(
                            StreamingHubMessage.Command.newInput,
                            StreamingHubMessage.Command.newStreamingDestinations);
                    response.setInputUrl(m.serverUrl);
                    response.setDestinationIds(destinationIds);
                    response.setPaused(false);
                    messageBus.getHubListener().onHubMessage(response);
                    logger.info("Re-interpreting sc:'playUrl' as sh message: " + ApiUtils.createGson().toJson(response));
                } else {
                    logger.warning("Ignoring play url request because no streaming hub was passed to StreamingClientImpl!");
                }
            }
            if (m.command.equals(StreamingClientMessage.Command.setVolume)) {
                Byte volumeValue = m.volume;
                // A message without a volume changes nothing.
                if (volumeValue != null) {
                    StreamSession r = getSession();
                    r.writeByte(volumeValue);
                } 
            }
            if (m.command.equals(StreamingClientMessage.Command.stop)) {
                StreamSession r = getSession();
                r.reset();
            }
        }
    }
    
    @Override
    public final StreamSession getSession()
    {
        // Created through createRenderer on first use and reused afterwards; subclasses change the
        // renderer type by overriding createRenderer.
        if (this.renderer == null) {
            this.renderer = createRenderer();
        }
        return this.renderer;
    }
    
    /**
     * The MediaRouter gets the player listener's session only when both the bus and its player
     * listener exist, otherwise null.
     */
    protected StreamSession createRenderer()
    {
        // Subclasses may supply another renderer:
        return new MediaRouter(destinationIds,
                messageBus != null && messageBus.getPlayerListener() != null ? messageBus.getPlayerListener().getSession() : null);
    }
    
    public final void release()
    {
        // The renderer field is kept after finish, so a later getSession returns the finished
        // session rather than a new one.
        if (this.renderer != null) this.renderer.finish();
        this.messageBus = null;
    }

}
