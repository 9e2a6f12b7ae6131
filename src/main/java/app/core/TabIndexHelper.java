/*
 * Maps a bottom tab, either by its configured key or by a fixed position, to the class name of the
 * fragment to show, with the answer page and the person page each chosen by an AppConfig style
 * flag.
 */
package app.core;

import android.os.Bundle;

import com.callevex.video.home.me.PersonFragment;
import com.callevex.video.home.me.PersonFragment2;
import com.callevex.video.home.play.FastPlayVideoFragment;
import com.callevex.video.home.play.FastPlayVideoFragmentNew;
import com.callevex.video.home.play.VideoAnswerFragment;
import com.callevex.video.home.task.TaskFragment;

import java.util.List;

//关联tab标签和 页面
public class TabIndexHelper {

    /**
     * Returns FastPlayVideoFragment for a null or empty list and for any unknown key. index must
     * be inside the list, or get throws IndexOutOfBoundsException. For key_answer_page,
     * AppConfig.homeStyle must not be null, since equals is called on it.
     */
    public static String getTabFragmentName(List<TabConfig.TabItem> tabs, int index, Bundle args) {
        String fragmentName = FastPlayVideoFragment.class.getName();
        if(tabs==null||tabs.size()==0) return fragmentName;
        Logger.log("TabIndexHelperTag", "position--" + index + "--"+"getTabName " + tabs.get(index).name);
        switch (tabs.get(index).key) {
            case "key_answer_page":
                if (AppConfig.homeStyle.equals("s1")) {
                    fragmentName = FastPlayVideoFragmentNew.class.getName();
                } else {
                    fragmentName = FastPlayVideoFragment.class.getName();
                }
                break;
            case "key_task_page":
                fragmentName = TaskFragment.class.getName();
                break;
            case "key_video_page":
                fragmentName = VideoAnswerFragment.class.getName();
                break;
            case "key_my_page":
                if (AppConfig.personPageStyle == 1) {
                    fragmentName = PersonFragment2.class.getName();
                } else {
                    fragmentName = PersonFragment.class.getName();
                }
                break;
        }
        return fragmentName;
    }

    public static String getFragmentClassName(int position, Bundle args) {
        String fragmentName = FastPlayVideoFragment.class.getName();
        // Uses a fixed order: position 0 applies the same homeStyle choice as key_answer_page, 1
        // gives the task page, and 2 applies the personPageStyle choice. For example, 2 with
        // personPageStyle 1 gives PersonFragment2. Any other position gets the default, and no
        // position maps to VideoAnswerFragment.
        switch (position) {
            case 0:

                if (AppConfig.homeStyle.equals("s1")) {
                    fragmentName = FastPlayVideoFragmentNew.class.getName();
                } else {
                    fragmentName = FastPlayVideoFragment.class.getName();
                }
                break;
            case 1:
                fragmentName = TaskFragment.class.getName();
                break;
            case 2:
                if (AppConfig.personPageStyle == 1) {
                    fragmentName = PersonFragment2.class.getName();
                } else {
                    fragmentName = PersonFragment.class.getName();
                }
                break;
        }
        return fragmentName;
    }
}
