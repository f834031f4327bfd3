/*
 * Stand-in for cling 1.0.5's org.teleal.cling.support.model.ConnectionInfo: only its Direction
 * is used.
 */
package org.teleal.cling.support.model;

public class ConnectionInfo {

	public enum Direction {
		Output, Input
	}
}
