/*
 * Decides from a remote device's service list whether the device can render. It returns an
 * SC-typed UpnpStreamSource only if it finds both an AVTransport and a RenderingControl service,
 * and otherwise returns null.
 */
package com.drarara.streamingClient.upnp;

import com.drarara.DeviceType;
import com.drarara.streamingClient.BaseDevice;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteService;
import org.teleal.cling.model.types.ServiceType;

/**
 * Accepts only devices that offer both an AVTransport and a RenderingControl
 * service.
 */
final class UpnpRendererFactory implements RendererFactory {

  @Override
  public BaseDevice createRenderer(RemoteDevice d, ControlPoint cn) {
    boolean avtransport = false;
    boolean renderingControl = false;

    for (RemoteService s : d.getServices()) {
      ServiceType serviceType = s.getServiceType();
      // Either namespace spelling counts; services in any other namespace are ignored even when
      // the type name matches.
      if (serviceType.getNamespace().equals("upnp-org")
          || serviceType.getNamespace().equals("schemas-upnp-org")) {
        String type = serviceType.getType();
        // The type match is exact and case-sensitive; the service version is not checked, and a
        // repeated type just sets the flag again.
        if (type.equals("AVTransport")) {
          avtransport = true;
        } else if (type.equals("RenderingControl")) {
          renderingControl = true;
        }
      }
    }

    return avtransport && renderingControl ?
            new UpnpStreamSource(DeviceType.SC, d, cn) : null;
  }
}
