// Stand-in for Fast Android Networking (com.androidnetworking, not served): the outcome of a request run at once:
// either its result or the error that stopped it.
package com.androidnetworking.common;

import com.androidnetworking.error.ANError;

public class ANResponse<T> {
    private final T result;
    private final ANError error;

    private ANResponse(T result, ANError error) {
        this.result = result;
        this.error = error;
    }

    public static <T> ANResponse<T> success(T result) {
        return new ANResponse<>(result, null);
    }

    public static <T> ANResponse<T> failed(ANError error) {
        return new ANResponse<>(null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }

    public T getResult() {
        return result;
    }

    public ANError getError() {
        return error;
    }

    @Override
    public String toString() {
        return isSuccess() ? String.valueOf(result) : String.valueOf(error);
    }
}
