/*
 * Callback told when a network type becomes available or unavailable.
 */
package com.drarara;

public interface ConnectivityListener {

	void connectivityChanged(String networkType, Boolean available);

}
