/*
 * Tracks a boolean state that starts false, and calls onActiveChanged only when setActive really
 * changes it; repeating the same value fires nothing.
 */
package com.drarara;

public abstract class StateToggle {

	private boolean state;

	public final void setActive(final boolean newState) {
		boolean changeMe = state ^ newState;
		if (changeMe) {
			state = newState;
			onActiveChanged(newState);
		}
	}

	public abstract void onActiveChanged(final boolean newState);

}
