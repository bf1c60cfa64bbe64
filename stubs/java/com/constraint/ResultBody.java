package com.constraint;

/**
 * Stand-in for the SingSound SDK's result bean: one evaluation's ids, error and raw JSON.
 */
public class ResultBody {

    private String tokenId;
    private String applicationId;
    private String recordId;
    private String requestId;
    private int errId;
    private String error;
    private String resultJson;

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setErrId(int errId) {
        this.errId = errId;
    }

    public int getErrId() {
        return errId;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getError() {
        return error;
    }

    public void setResultJson(String resultJson) {
        this.resultJson = resultJson;
    }
}
