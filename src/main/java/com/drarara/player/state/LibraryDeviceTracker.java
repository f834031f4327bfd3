package com.drarara.player.state;

import com.drarara.messaging.model.PlayerStateDeltaMsg;
import com.drarara.messaging.model.PlayerStateMsg;

import java.util.Collection;

public final class LibraryDeviceTracker
{

    public LibraryDeviceTracker(PlayerStateManager playerstatemanager1)
    {
        lastReported = false;
        manager = playerstatemanager1;
    }

    public final boolean setLibraryUpdating(boolean flag)
    {
        libraryUpdating = flag;
        return updateLibraryState(null);
    }

    /**
     * Reports the overall updating state to the host only when it flips. Returns true only when
     * such a report was sent.
     */
    boolean updateLibraryState(PlayerStateDeltaMsg playerstatedeltamsg)
    {
        PlayerStateMsg playerstatemsg1 = manager.getCurrentState();
        // The updating device ids are refreshed only when the delta touches device updates. A null
        // delta, as from setLibraryUpdating, keeps the previous set.
        if(playerstatedeltamsg != null && (playerstatedeltamsg.updatingDevice != null || playerstatedeltamsg.deviceUpdateEnd != null))
            updatingDeviceIds = ((PlayerStateMsg) (playerstatemsg1)).updatingLibDevices;
        boolean flag;
        boolean flag2;
        if(libraryUpdating || updatingDeviceIds != null && !updatingDeviceIds.isEmpty())
            flag = true;
        else
            flag = false;
        flag2 = lastReported ^ flag;
        // With no host, lastReported stays unchanged, so the flip is reported on a later call once
        // a host is set.
        if(flag2 && manager.host != null)
        {
            manager.host.onLibraryDevicesUpdated(flag, playerstatemsg1.getUpdatingLibraryDevices());
            // When updating ends, LIBRARY is taken out of the delta, so flushTo does not also send
            // onLibrarySongsUpdated for it.
            if(!flag && playerstatedeltamsg != null && playerstatedeltamsg.change != null && playerstatedeltamsg.change.contains(PlayerStateDeltaMsg.ChangeType.LIBRARY))
                playerstatedeltamsg.change.remove(PlayerStateDeltaMsg.ChangeType.LIBRARY);
            lastReported = flag;
        } else
        {
            flag2 = false;
        }
        return flag2;
    }

    private boolean libraryUpdating;
    private Collection<Long> updatingDeviceIds;
    private boolean lastReported;
    final PlayerStateManager manager;

}
