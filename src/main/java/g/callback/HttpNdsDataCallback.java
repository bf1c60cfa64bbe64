package g.callback;

/**
 * Receives the outcome of an NDS data request, either the address on success or a failure.
 */
public interface HttpNdsDataCallback {

    void httpNdsDataSuccess(String ip);

    void httpNdsDataFail();

}
