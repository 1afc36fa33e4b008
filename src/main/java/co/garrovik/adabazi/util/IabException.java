package co.garrovik.adabazi.util;

/**
 * Exception thrown when something goes wrong with in-app billing. An IabException has an
 * associated IabResult (an error).  To get the error that caused this exception, use
 * {@link #getResult()}.
 */
public class IabException extends Exception {
    /**
     * Never reassigned after construction; getResult() returns the same instance.
     */
    IabResult mResult;

    public IabException(IabResult r) {
        this(r, null);
    }
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }
    /**
     * The message is taken from r, so r must be non-null; a null cause means none is recorded.
     */
    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }
    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the IabResult (error) that this exception signals. */
    public IabResult getResult() { return mResult; }
}
