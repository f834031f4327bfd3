/*
 * Tracks whether the library is updating, combining a local flag with the set of updating library
 * device ids, and tells the manager's host only when the combined value flips. PlayerStateManager
 * calls updateLibraryState while flushing, after committing the new state, so the device ids it
 * reads are already merged.
 */
package com.drarara.player.state;

import com.drarara.messaging.model.PlayerStateDeltaMsg;
import com.drarara.messaging.model.PlayerStateMsg;

import java.util.Collection;

public final class LibraryDeviceTracker
{

    public LibraryDeviceTracker(PlayerStateManager manager)
    {
        lastReported = false;
        this.manager = manager;
    }

    public final boolean setLibraryUpdating(boolean updating)
    {
        libraryUpdating = updating;
        return updateLibraryState(null);
    }

    /**
     * Returns true only on a transition that reached the host; device ids are refreshed only when
     * the delta touches updatingDevice or deviceUpdateEnd, otherwise the last snapshot is reused.
     */
    boolean updateLibraryState(PlayerStateDeltaMsg delta)
    {
        PlayerStateMsg currentState = manager.getCurrentState();
        if(delta != null && (delta.updatingDevice != null || delta.deviceUpdateEnd != null))
            updatingDeviceIds = currentState.updatingLibDevices;
        boolean updating;
        boolean reported;
        if(libraryUpdating || updatingDeviceIds != null && !updatingDeviceIds.isEmpty())
            updating = true;
        else
            updating = false;
        // XOR keeps only transitions: lastReported false and updating true gives true, a repeat
        // call gives false. With no host, lastReported stays unchanged so the flip is reported
        // once a host exists.
        reported = lastReported ^ updating;
        if(reported && manager.host != null)
        {
            manager.host.onLibraryDevicesUpdated(updating, currentState.getUpdatingLibraryDevices());
            // When updating ends, LIBRARY is dropped from the delta so flushTo makes no
            // onLibrarySongsUpdated call for it.
            if(!updating && delta != null && delta.change != null && delta.change.contains(PlayerStateDeltaMsg.ChangeType.LIBRARY))
                delta.change.remove(PlayerStateDeltaMsg.ChangeType.LIBRARY);
            lastReported = updating;
        } else
        {
            reported = false;
        }
        return reported;
    }

    private boolean libraryUpdating;
    private Collection<Long> updatingDeviceIds;
    private boolean lastReported;
    final PlayerStateManager manager;

}
