package app.core;

/** The addresses of the user agreement and the privacy policy pages. */
public class AppConstants {

    public static String getMainUrl() {
        return "https://app.example/page/user_agreement";
    }

    public static String getSecondaryUrl() {
        return "https://app.example/page/privacy_policy";
    }
}
