// Stand-in for the Fast Android Networking library (see AndroidNetworking): a failed request.
package com.androidnetworking.error;

public class ANError extends Exception {
    private final String errorDetail;

    public ANError(String errorDetail) {
        super(errorDetail);
        this.errorDetail = errorDetail;
    }

    // Never null, so callers can log it directly.
    public String getErrorDetail() {
        return errorDetail;
    }
}
