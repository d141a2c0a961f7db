// Stand-in for the Tencent GDT ad SDK's VideoOption: this build has no ad network; the options are asked for and never used.
package com.qq.e.ads.cfg;

public class VideoOption {

    public static final class Builder {

        public Builder setAutoPlayPolicy(int autoPlayPolicy) {
            return this;
        }

        public Builder setAutoPlayMuted(boolean autoPlayMuted) {
            return this;
        }

        public VideoOption build() {
            return new VideoOption();
        }
    }
}
