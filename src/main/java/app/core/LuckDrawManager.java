package app.core;

/**
 * The lottery (luck draw) info of the account: the draws left and the answers still needed for the
 * next one come with the account (TaskManager's progress fields), so loading it reloads the account.
 */
public class LuckDrawManager {
    public static void loadInfo() {
        TaskManager.getInstance().refreshUserInfo();
    }
}
