/*
 * Stand-in for cling 1.0.5's org.teleal.cling.android.AndroidUpnpService: what the binder of
 * AndroidUpnpServiceImpl offers to a bound client.
 */
package org.teleal.cling.android;

import org.teleal.cling.UpnpService;

public interface AndroidUpnpService {

	UpnpService get();
}
