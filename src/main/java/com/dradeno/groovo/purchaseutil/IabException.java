package com.dradeno.groovo.purchaseutil;

/** Exception thrown when something went wrong with in-app billing. */
public class IabException extends Exception {
    /**
     * Billing result this exception was built from; its message becomes the exception message.
     */
    IabResult mResult;

    public IabException(IabResult r) {
        this(r, null);
    }
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }
    /**
     * All constructors end here; cause may be null.
     */
    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }
    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the resulting status. */
    public IabResult getResult() { return mResult; }
}
