/*
 * Holds two save options read by telleren_PhotoEditor.saveAsFile. The first is whether unpainted
 * areas stay transparent instead of white. The second is whether the added stickers are removed
 * after a successful save. Both default to true in the builder. The fields are package-private, so
 * code outside this package cannot read them.
 */
package telleren.face.booth.telleren_utils;

public class telleren_SaveSettings {
    final boolean mIsTransparencyEnabled;
    final boolean mIsClearViewsEnabled;

    private telleren_SaveSettings(Builder builder) {
        mIsTransparencyEnabled = builder.mIsTransparencyEnabled;
        mIsClearViewsEnabled = builder.mIsClearViewsEnabled;
    }

    public static class Builder {
        private boolean mIsTransparencyEnabled = true;
        private boolean mIsClearViewsEnabled = true;

        public Builder setTransparencyEnabled(boolean transparencyEnabled) {
            mIsTransparencyEnabled = transparencyEnabled;
            return this;
        }

        public Builder setClearViewsEnabled(boolean clearViewsEnabled) {
            mIsClearViewsEnabled = clearViewsEnabled;
            return this;
        }

        public telleren_SaveSettings build() {
            return new telleren_SaveSettings(this);
        }
    }
}
