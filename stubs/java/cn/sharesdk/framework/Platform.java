/**
 * Stand-in for ShareSDK's platform type (not served by any registry): a share target with a
 * name, and the parameters of one share.
 */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Platform {

    /**
     * The action code reported to PlatformActionListener for a share.
     */
    public static final int ACTION_SHARE = 9;

    public abstract String getName();

    /**
     * What one share sends. A value set to null is left out.
     */
    public static class ShareParams {

        private final Map<String, Object> values = new LinkedHashMap<String, Object>();

        public void setTitle(String title) {
            put("title", title);
        }

        public void setText(String text) {
            put("text", text);
        }

        public void setTitleUrl(String titleUrl) {
            put("titleUrl", titleUrl);
        }

        public void setImageUrl(String imageUrl) {
            put("imageUrl", imageUrl);
        }

        public void setImagePath(String imagePath) {
            put("imagePath", imagePath);
        }

        public void setUrl(String url) {
            put("url", url);
        }

        public void setSite(String site) {
            put("site", site);
        }

        public void setSiteUrl(String siteUrl) {
            put("siteUrl", siteUrl);
        }

        /**
         * @return a copy of the values set, keyed by their names ("title", "text", "titleUrl",
         * "imageUrl", "imagePath", "url", "site", "siteUrl")
         */
        public HashMap<String, Object> toMap() {
            return new HashMap<String, Object>(values);
        }

        private void put(String key, String value) {
            if (value == null) {
                values.remove(key);
            } else {
                values.put(key, value);
            }
        }
    }
}
