/*
 * Fixed defaults: four pages in the coppa asset folder, which matches the base URL CoppaDialog
 * loads them with, and a restrict page that is always on.
 */
package games.my.mrgs.coppa.internal;

import games.my.mrgs.coppa.MRGSCOPPAParameters;

final class COPPAParameters implements MRGSCOPPAParameters {
    @Override
    public String getBirthdayFile() {
        return "coppa/birthday.html";
    }

    @Override
    public String getEmailFile() {
        return "coppa/email.html";
    }

    @Override
    public String getCheckFile() {
        return "coppa/check.html";
    }

    @Override
    public String getRestrictFile() {
        return "coppa/restrict.html";
    }

    @Override
    public boolean isRestrictEnabled() {
        return true;
    }
}
