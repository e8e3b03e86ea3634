/*
 * Unchecked storage error. fillInStackTrace is overridden to do nothing, so the message-only
 * constructor records no stack trace, while constructors taking a cause fill it in through
 * doFillInStackTrace. A null cause passed alone throws NullPointerException.
 */
package im.shs.tick.storage.exception;

public class StorageException extends RuntimeException {
	private static final long serialVersionUID = 2359767895161832954L;

    public StorageException(String message) {
        super(message);
    }

    public StorageException(Throwable cause) {
        this(cause.getMessage(), cause);
    }

    public StorageException(String message, Throwable cause) {
        super(message, cause);
        doFillInStackTrace();
    }

    @Override
    public Throwable fillInStackTrace() {
        return this;
    }

    public Throwable doFillInStackTrace() {
        return super.fillInStackTrace();
    }
}
