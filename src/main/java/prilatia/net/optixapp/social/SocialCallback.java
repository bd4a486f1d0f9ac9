package prilatia.net.optixapp.social;

/**
 * Implemented by the sign-in screen that a {@link SocialAuthenticator} works for.
 */
public interface SocialCallback {
}
