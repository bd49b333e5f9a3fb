/*
 * Holds an app id, four file names, a restrict flag and two localization objects, filled through a
 * fluent builder and read by same-package code through package-private fields. Every builder
 * setter writes straight into one CoppaOptions object, and build returns that object.
 */
package games.my.mrgs.coppa.internal.ui;

import games.my.mrgs.coppa.internal.data.Localization;
import games.my.mrgs.coppa.internal.data.UiLocalization;

public final class CoppaOptions {
    String appId;
    String birthdayFile;
    String emailFile;
    String checkFile;
    String restrictFile;
    /**
     * Fields left unset stay null, and restrictEnabled stays false.
     */
    boolean restrictEnabled;
    Localization htmlLocalization;
    UiLocalization uiLocalization;

    /**
     * Private, so instances come only from the builder.
     */
    private CoppaOptions() {}

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * The builder owns a single instance from the start and build hands out that same object.
         * Setters called after build still change it, and a second build returns the same
         * instance.
         */
        private final CoppaOptions options = new CoppaOptions();

        public Builder setAppId(String appId) {
            options.appId = appId;
            return this;
        }

        public Builder setBirthdayFile(String file) {
            options.birthdayFile = file;
            return this;
        }

        public Builder setEmailFile(String file) {
            options.emailFile = file;
            return this;
        }

        public Builder setCheckFile(String file) {
            options.checkFile = file;
            return this;
        }

        public Builder setRestrictFile(String file) {
            options.restrictFile = file;
            return this;
        }

        public Builder setRestrictEnabled(boolean enabled) {
            options.restrictEnabled = enabled;
            return this;
        }

        public Builder setHtmlLocalization(Localization localization) {
            options.htmlLocalization = localization;
            return this;
        }

        public Builder setUiLocalization(UiLocalization localization) {
            options.uiLocalization = localization;
            return this;
        }

        public CoppaOptions build() {
            return options;
        }
    }
}
