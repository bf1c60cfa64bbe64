package g.callback;

/**
 * Receives the outcome of an NDS data request, either the text on success or a failure.
 */
public interface HttpNdsDataCallback {

    void httpNdsDataSuccess(String s);

    void httpNdsDataFail();

}
