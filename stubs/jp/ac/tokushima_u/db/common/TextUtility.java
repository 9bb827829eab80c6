// Replacement of the maker's library class, holding only what USStoAny calls.
package jp.ac.tokushima_u.db.common;

public class TextUtility {
    public static boolean textIsValid(String s) {
        return s != null && !s.isEmpty();
    }
}
