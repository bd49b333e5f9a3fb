/*
 * Lists the platforms; ANDROID is the only value defined.
 */
package games.my.mrgs;

public enum MRGSPlatform {
    ANDROID
}
