package app.cloud.model;

import android.text.TextUtils;

import java.util.Map;

/**
 * An Alipay auth result: the status, the message and, from the result string
 * ("success=true&auth_code=...&result_code=200&..."), the auth code and result code.
 */
public class AlipayAuthResult {

    private String resultStatus;
    private String memo;
    private String resultCode;
    private String authCode;

    /**
     * @param removeBrackets strips the quotes the values of the result string may carry
     */
    public AlipayAuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        // A null map leaves every field null, and an empty result leaves only the status and memo.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        memo = rawResult.get("memo");
        String result = rawResult.get("result");
        if (TextUtils.isEmpty(result)) {
            return;
        }
        for (String pair : result.split("&")) {
            int eq = pair.indexOf('=');
            // A pair without '=' is skipped. The value is everything after the first '=', so later
            // '=' signs stay in it.
            if (eq < 0) {
                continue;
            }
            String value = pair.substring(eq + 1);
            // "\"abc\"" becomes "abc". A lone "\"" has length 1 and is kept as it is.
            if (removeBrackets && value.startsWith("\"") && value.endsWith("\"") && value.length() > 1) {
                value = value.substring(1, value.length() - 1);
            }
            // The keys are matched with their '=', so a key that only begins with "auth_code" is
            // not taken.
            if (pair.startsWith("auth_code=")) {
                authCode = value;
            } else if (pair.startsWith("result_code=")) {
                resultCode = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getMessage() {
        return memo;
    }
}
