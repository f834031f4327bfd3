package com.drarara.streamingClient.upnp;

import com.drarara.streamingClient.BaseDevice;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.meta.RemoteDevice;

/**
 * Decides, for each discovered device, whether it becomes a renderer. Implementations return null
 * to reject a device.
 */
public interface RendererFactory {

  /**
   * Checks whether a {@link RemoteDevice} offers the services required to
   * render audio.
   * 
   * @return null if the {@link RemoteDevice} doesn't support rendering audio,
   *         otherwise a configured {@link BaseDevice}
   */
  public BaseDevice createRenderer(RemoteDevice localDevice,
          ControlPoint controlPoint);
}
