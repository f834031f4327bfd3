package com.drarara.android.tv;

import com.drarara.android.commons.R;

/**
 * Drawable ids of the TV screens, copied from R.
 */
public final class TVDrawables {
    public static final int ic_stream_device_phone = R.drawable.ic_stream_device_phone;
}
