package com.drarara.android.commons.backend.player;

import com.drarara.ClientHandlers;
import com.drarara.device.DeviceController;
import com.drarara.streamingClient.ReachableDeviceManager;

import java.util.logging.Logger;

/**
 * Device controller that uses a buffer of 2 MiB.
 */
public class BufferedStreamer extends DeviceController {
    /**
     * Logger
     */
    private static final Logger LOG = Logger.getLogger(BufferedStreamer.class.getName());

    /**
     * Instantiates BufferedStreamer.
     *
     * @param destinationId        destination id that this streamer is scoped to
     * @param reachableDeviceManager
     * @param clientHandlers
     */
    public BufferedStreamer(long destinationId, ReachableDeviceManager reachableDeviceManager, ClientHandlers clientHandlers) {
        // Nothing is added to the base constructor. The class only fixes the buffer size.
        super(destinationId, reachableDeviceManager, clientHandlers);
    }

    /**
     * Buffer size in bytes.
     */
    @Override
    protected final int getBufferSize() {
        // 2 * 1024 * 1024 = 2,097,152 bytes.
        return (2 * 1024 * 1024);
    }
}
