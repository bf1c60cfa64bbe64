/*
 * Token endpoint reply: the inherited retCode and retDesc plus a data object holding the token
 * details.
 */
package app.upgrade3;

import java.io.Serializable;

//获取apiToken接口的返回数据
public class TokenResponse extends ApiResult implements Serializable {
    public TokenResponse(String retCode, String retDesc) {
        super(retCode, retDesc);
    }

    public TokenInfo data;

    public TokenInfo getData() {
        return data;
    }
}
