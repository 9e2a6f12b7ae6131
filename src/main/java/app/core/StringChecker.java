package app.core;

/** A string that holds more than blanks and is not the text "null". */
public class StringChecker {

    public static boolean isValid(String s) {
        return s != null && !s.trim().isEmpty() && !"null".equals(s);
    }
}
