package prilatia.net.optixapp.venue;

/**
 * The venue settings of a build: its venue id, and whether it is a container or a network build.
 */
public class VenueRepository {
  private final int venueId;
  private final boolean optixContainer;
  private final boolean network;

  public VenueRepository(final int venueId, final boolean optixContainer, final boolean network) {
    this.venueId = venueId;
    this.optixContainer = optixContainer;
    this.network = network;
  }

  public int getVenueId() {
    return venueId;
  }

  public boolean isOptixContainer() {
    return optixContainer;
  }

  public boolean isNetwork() {
    return network;
  }
}
