package app.nim.chat.init.model;

/**
 * The account server's answer to is-exist: the user's IM account and token, in the same shape as
 * the relation answer (no receiver).
 */
public class UserExistResponse extends ChatRelationResponse {

    /**
     * This signs in with account and token and opens no chat. receiverAccount of the inherited
     * Data stays unused.
     */
    public static class AccountParams {
        private final String account;
        private final String token;

        public AccountParams(String account, String token) {
            this.account = account;
            this.token = token;
        }

        public String getAccount() {
            return account;
        }

        public String getToken() {
            return token;
        }
    }
}
