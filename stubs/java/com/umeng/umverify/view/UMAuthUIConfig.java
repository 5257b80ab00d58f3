// 替身 (stand-in) of the Umeng one-tap sign-in SDK for running under Robolectric: the sign-in
// page layout (no page is shown here, so the offsets are not kept).
package com.umeng.umverify.view;

public class UMAuthUIConfig {
    public static class Builder {
        public Builder setSloganOffsetY(int offsetY) {
            return this;
        }

        public Builder setNumFieldOffsetY(int offsetY) {
            return this;
        }

        public Builder setPrivacyOffsetY(int offsetY) {
            return this;
        }

        public Builder setLogBtnOffsetY(int offsetY) {
            return this;
        }

        public UMAuthUIConfig create() {
            return new UMAuthUIConfig();
        }
    }
}
