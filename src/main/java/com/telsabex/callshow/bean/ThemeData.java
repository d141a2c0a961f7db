/*
 * Groups call-screen theme data in one nested serializable type, Theme, which holds the title,
 * video, answer and refuse strings for callers to read.
 */
package com.telsabex.callshow.bean;

import java.io.Serializable;

/**
 * 来电秀主题
 */
public class ThemeData {

    /**
     * Implementing Serializable lets a Theme go through Java serialization, for example as an
     * Intent or Bundle extra, with its four string fields kept.
     */
    public static class Theme implements Serializable {

        private String title;
        private String video;
        /**
         * 接听按钮图片url
         */
        private String answer;
        /**
         * 挂断按钮图片url
         */
        private String refuse;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getVideo() {
            return video;
        }

        public void setVideo(String video) {
            this.video = video;
        }

        public String getAnswer() {
            return answer;
        }

        public String getRefuse() {
            return refuse;
        }

    }
}
