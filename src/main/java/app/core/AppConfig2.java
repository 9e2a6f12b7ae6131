package app.core;

/** Values shared at run time: the video now playing and how the user signed in. */
public class AppConfig2 {
    public static String playingUrl = "0";
    public static String loginSource = "";
}
