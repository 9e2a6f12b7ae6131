package app.core;

import org.json.JSONArray;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The app's switches and texts. The values here are the defaults of a plain install; each switch
 * takes the system property app.<field name> when one is set (load()), and behaviors/config sets
 * endText and the questionnaire at run time.
 */
public class AppConfig {
    // Requests send business_data AES-encrypted when this is on (the server stand-in decrypts it).
    public static boolean encryptEnabled = false;
    public static final String WITHDRAW_URL = "https://app.example/page/withdraw_rule";

    public static String homeStyle = "d";
    public static int personPageStyle = 0;
    public static int channelType = 0;
    public static int auditMode = 0;
    public static String boxStrategy = "d";
    public static String adStrategy = "d";
    public static String adMode = "d";
    public static boolean featureEnabled = true;
    public static String scrollAction = "d";
    public static String endText = "";
    public static String rewardCountdownFlag = "";
    public static String rewardToastFlag = "";
    public static String guideTipText = "0.3元";
    public static String withdrawGuideStyle = "";
    public static String wallpaperSwitch = "s1";
    public static int updateDownloaded = 0;
    public static boolean redAnimEnabled = true;
    public static String rankingSwitch = "s1";
    public static JSONArray questionnaireArray;
    public static int hideWxTips = 0;
    public static boolean hideDayReward = false;
    public static String forceToastStyle = "";
    public static String firstTaskImageUrl = "";
    public static boolean drawAdEnabled = true;
    public static String boxDialogMode = "";
    public static int bottomContentSwitch = 0;
    public static String bottomContentMode = "d";
    // Values shared at run time, not switches (load() skips transient fields): the video now
    // playing and how the user signed in.
    public static transient String playingUrl = "0";
    public static transient String loginSource = "";

    /** Sets each switch whose system property app.<field name> is set, such as -Dapp.homeStyle=s1. */
    public static void load() {
        for (Field field : AppConfig.class.getFields()) {
            String value = System.getProperty("app." + field.getName());
            if (value == null || Modifier.isFinal(field.getModifiers()) || Modifier.isTransient(field.getModifiers())) continue;
            try {
                if (field.getType() == String.class) field.set(null, value);
                else if (field.getType() == int.class) field.setInt(null, Integer.parseInt(value.trim()));
                else if (field.getType() == boolean.class) field.setBoolean(null, Boolean.parseBoolean(value.trim()));
            } catch (IllegalAccessException | NumberFormatException e) {
                Logger.log("ConfigFromServer", "app." + field.getName() + " is not a " + field.getType() + ": " + value);
            }
        }
    }
}
