package app.upgrade3;

/**
 * Token is null on failure; on success expiration is the token's lifetime in seconds and currentSeconds
 * the server's time in seconds.
 */
public interface TokenListener {
    void onTokenResult(boolean result, String msg, String token, long expiration, long currentSeconds);
}
