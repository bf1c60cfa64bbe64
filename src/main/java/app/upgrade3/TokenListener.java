package app.upgrade3;

/**
 * Token is null on failure; on success tokenFailT is the token's lifetime in seconds and token_expire_in
 * the server's time in seconds.
 */
public interface TokenListener {
    void onTokenResult(boolean result, String msg, String token, long tokenFailT, long token_expire_in);
}
