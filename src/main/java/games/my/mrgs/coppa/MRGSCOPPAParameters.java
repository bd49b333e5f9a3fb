/*
 * Configuration read by the COPPA dialog, including whether the restrict page is used.
 */
package games.my.mrgs.coppa;

/**
 * The flow's pages, as asset paths.
 */
public interface MRGSCOPPAParameters {
    String getBirthdayFile();

    String getEmailFile();

    String getCheckFile();

    String getRestrictFile();

    boolean isRestrictEnabled();
}
