// Stand-in for the Connect SDK: playback control of the media launched on a device.
package com.connectsdk.service.capability;

import com.connectsdk.service.capability.listeners.ResponseListener;

public interface MediaControl {

	void play(ResponseListener<Object> listener);

	void pause(ResponseListener<Object> listener);

	void stop(ResponseListener<Object> listener);
}
