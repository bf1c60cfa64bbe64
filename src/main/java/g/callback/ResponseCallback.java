/*
 * Reports a request's outcome: response text on success, otherwise a bare failure.
 */
package g.callback;

public interface ResponseCallback {

    void responseSuccess(String response);

    void responseFail();

}
