// Stand-in for the Connect SDK: the listener of a device command's outcome.
package com.connectsdk.service.capability.listeners;

import com.connectsdk.service.command.ServiceCommandError;

public interface ResponseListener<T> {

	void onSuccess(T object);

	void onError(ServiceCommandError error);
}
