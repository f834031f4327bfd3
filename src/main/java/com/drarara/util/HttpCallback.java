/*
 * Base class whose hooks do nothing, so subclasses override only the outcomes they need.
 */
package com.drarara.util;

import java.io.IOException;

public abstract class HttpCallback {

	public void success(String result) {
	}

	public void error(IOException e) {
	}

	public void unauthorized() {
	}

}
