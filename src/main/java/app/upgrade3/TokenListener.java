package app.upgrade3;

/**
 * Token is null on failure; the expiry values given by TokenTask are always 0.
 */
public interface TokenListener {
    void onTokenResult(boolean result, String msg, String token, long tokenFailT, long token_expire_in);
}
