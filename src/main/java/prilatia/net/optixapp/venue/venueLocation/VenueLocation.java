package prilatia.net.optixapp.venue.venueLocation;

public class VenueLocation {
  public int locationId;
  /** Null when the location has no Wi-Fi presence. */
  public WifiPresence wifiPresence;
}
