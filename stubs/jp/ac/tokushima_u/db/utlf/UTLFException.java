// Replacement of the maker's library class, holding only what USStoAny calls.
package jp.ac.tokushima_u.db.utlf;

public class UTLFException extends Exception {
    public UTLFException(String message) {
        super(message);
    }
}
