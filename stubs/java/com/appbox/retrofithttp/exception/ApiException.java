package com.appbox.retrofithttp.exception;

/** Stand-in for the maker's http library error: a failed request, with the HTTP code (or -1). */
public class ApiException extends Exception {
    private final int code;

    public ApiException(Throwable cause, int code) {
        super(cause.getMessage(), cause);
        this.code = code;
    }

    public ApiException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "ApiException{code=" + code + ", message=" + getMessage() + "}";
    }
}
