/*
 * Holds the SSID list given at construction and returns that same list reference.
 */
package prilatia.net.optixapp.venue.venueLocation;

import java.util.List;

public class WifiPresence {
  private final List<String> wifiList;

  public WifiPresence(final List<String> wifiList) {
    this.wifiList = wifiList;
  }

  public List<String> getWifiList() {
    return wifiList;
  }
}
