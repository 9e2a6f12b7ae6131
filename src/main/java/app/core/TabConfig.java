package app.core;

import java.util.Arrays;
import java.util.List;

/** The launcher's tabs, in order: each with its title and the key that TabIndexHelper maps to a page. */
public class TabConfig {

    public static class TabItem {
        public final String name;
        public final String key;

        public TabItem(String name, String key) {
            this.name = name;
            this.key = key;
        }
    }

    public static List<TabItem> getTabs() {
        return Arrays.asList(
                new TabItem("答题", "key_answer_page"),
                new TabItem("视频", "key_video_page"),
                new TabItem("任务", "key_task_page"),
                new TabItem("我的", "key_my_page"));
    }
}
