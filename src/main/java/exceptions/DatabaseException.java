package exceptions;

/**
 * Unchecked wrapper for a failed database operation.
 */
public class DatabaseException extends RuntimeException {

	public DatabaseException(String message, Throwable cause) {
		super(message, cause);
	}
}
