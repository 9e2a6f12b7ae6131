package app.core;

/** The addresses of the privacy policy and the user agreement pages. */
public class AppConstants {

    public static String getPrivacyPolicyUrl() {
        return "https://app.example/page/privacy_policy";
    }

    public static String getUserAgreementUrl() {
        return "https://app.example/page/user_agreement";
    }
}
