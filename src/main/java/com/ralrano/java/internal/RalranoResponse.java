package com.ralrano.java.internal;

import com.ralrano.java.HttpStatusCode;

/**
 * The result of a Ralrano call: a status code and, on success, a body; on failure, a message
 * when there is one.
 */
public class RalranoResponse<T> {
    private final boolean successful;
    private final int code;
    private final T body;
    private final String message;

    private RalranoResponse(boolean successful, int code, T body, String message) {
        this.successful = successful;
        this.code = code;
        this.body = body;
        this.message = message;
    }

    public static <T> RalranoResponse<T> success(int code, T body) {
        return new RalranoResponse<>(true, code, body, null);
    }

    public static <T> RalranoResponse<T> success(T body) {
        return success(200, body);
    }

    public static <T> RalranoResponse<T> error(int code) {
        return new RalranoResponse<>(false, code, null, null);
    }

    public static <T> RalranoResponse<T> error(int code, String message) {
        return new RalranoResponse<>(false, code, null, message);
    }

    public static <T> RalranoResponse<T> error(int code, Throwable t) {
        return error(code, t.toString());
    }

    /**
     * The same failure as other, for a body of another type.
     */
    public static <T> RalranoResponse<T> error(RalranoResponse<?> other) {
        return new RalranoResponse<>(false, other.code, null, other.message);
    }

    public static <T> RalranoResponse<T> unknown() {
        return error(HttpStatusCode.Unknown.code());
    }

    public static <T> RalranoResponse<T> unknown(Throwable t) {
        return error(HttpStatusCode.Unknown.code(), t);
    }

    /**
     * A success has its body converted; a failure is passed on as it is.
     */
    public static <A, B> RalranoResponse<B> transform(RalranoResponse<A> response, ConvertResponseBody<A, B> converter) {
        if (!response.isSuccessful()) {
            return error(response);
        }
        return success(response.code, converter.convert(response.body));
    }

    public boolean isSuccessful() {
        return successful;
    }

    public T body() {
        return body;
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }

    public interface ConvertResponseBody<RAW, T> {
        T convert(RAW raw);
    }

    public static class NoConvert<T> implements ConvertResponseBody<T, T> {
        @Override
        public T convert(T raw) {
            return raw;
        }
    }
}
