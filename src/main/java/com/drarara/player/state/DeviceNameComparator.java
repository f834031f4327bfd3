/*
 * Orders DeviceMsg objects by name with case ignored, treating a null device or null name as "z";
 * for example "Zed", null and "alpha" sort as alpha, null, Zed, since "z" precedes "zed".
 */
package com.drarara.player.state;

import com.drarara.messaging.model.DeviceMsg;

import java.util.Comparator;

final class DeviceNameComparator implements Comparator {

    DeviceNameComparator(PlayerStateManager owner)
    {
        this.owner = owner;
    }

    @Override
    public final int compare(Object obj, Object obj1)
    {
        Object obj2;
        // Because Comparator is used raw, both arguments are cast to DeviceMsg, so any other
        // element type throws ClassCastException.
        if(obj == null || ((DeviceMsg) obj).name == null)
        {
            obj = "z";
        } else
        {
            obj = ((DeviceMsg) obj).name.toLowerCase();
        }
        if(obj1 == null || ((DeviceMsg) obj1).name == null)
            obj2 = "z";
        else
        {
            obj2 = ((DeviceMsg) obj1).name.toLowerCase();
        }
        return ((String) obj).compareTo((String) obj2);
    }

    final PlayerStateManager owner;
}
