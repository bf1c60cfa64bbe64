package app.nim.chat.init.model;

/**
 * The account server's answer: code "000000" with the IM accounts of the two parties and the
 * sender's IM token.
 */
public class ChatRelationResponse {

    /**
     * code is compared as a string: as a number "000000" would become 0 and lose its form.
     */
    public String code;
    public String message;
    public Data data;

    public String getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    /**
     * A field the answer omits stays null.
     */
    public static class Data {
        public String senderAccount;
        public String receiverAccount;
        public String token;

        public String getSenderAccount() {
            return senderAccount;
        }

        public String getReceiverAccount() {
            return receiverAccount;
        }

        public String getToken() {
            return token;
        }
    }

    /**
     * Signs in as account with token, then opens the chat with chatAccount when there is one.
     */
    public static class LoginParams {
        /**
         * These are fixed at construction. A null or empty chatAccount means sign in only, without
         * opening a chat.
         */
        private final String chatAccount;
        private final String account;
        private final String token;

        public LoginParams(String chatAccount, String account, String token) {
            this.chatAccount = chatAccount;
            this.account = account;
            this.token = token;
        }

        public String getChatAccount() {
            return chatAccount;
        }

        public String getAccount() {
            return account;
        }

        public String getToken() {
            return token;
        }
    }
}
