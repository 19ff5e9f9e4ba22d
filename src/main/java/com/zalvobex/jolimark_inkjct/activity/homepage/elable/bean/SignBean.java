package com.zalvobex.jolimark_inkjct.activity.homepage.elable.bean;

import java.util.List;

/**
 * One group of the cloud icon library (/api/icons): its menu name and its icons.
 */
public class SignBean {
    private String name;
    private List<ItemsBean> items;

    public String getName() {
        return name;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    /** One icon: the URL of its image. */
    public static class ItemsBean {
        private String path;

        public String getPath() {
            return path;
        }
    }
}
