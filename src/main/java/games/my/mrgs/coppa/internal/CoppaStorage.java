/*
 * Persists COPPA progress in a private preferences file: an adult flag and two email sets, pending
 * and accepted. CoppaDialog adds an email as pending after sending it and moves it out when the
 * parent answers. Any pending email therefore makes the next show open the check page.
 */
package games.my.mrgs.coppa.internal;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * What the flow learned on this device: an adult's birthday, parent emails sent and answered.
 */
public final class CoppaStorage {
    private static final String KEY_ADULT = "adult";
    private static final String KEY_PENDING = "pending_emails";
    private static final String KEY_ACCEPTED = "accepted_emails";

    private final SharedPreferences prefs;

    public CoppaStorage(Context context) {
        prefs = context.getSharedPreferences("games.my.mrgs.coppa", Context.MODE_PRIVATE);
    }

    public boolean wasAcceptedAdultUser() {
        return prefs.getBoolean(KEY_ADULT, false);
    }

    public void setAcceptedAdultUser() {
        prefs.edit().putBoolean(KEY_ADULT, true).apply();
    }

    public boolean hasSavedPendingEmails() {
        return !getPendingEmails().isEmpty();
    }

    public boolean hasAtLeastOneAcceptedEmail() {
        return !prefs.getStringSet(KEY_ACCEPTED, Set.of()).isEmpty();
    }

    public List<String> getPendingEmails() {
        return new ArrayList<>(prefs.getStringSet(KEY_PENDING, Set.of()));
    }

    public void addPendingEmail(String email) {
        update(KEY_PENDING, email, true);
    }

    /**
     * The parent answered: the email is no longer pending, and is kept if accepted.
     */
    public void setEmailAnswer(String email, boolean accepted) {
        // Example: with pending {a, b}, an accepted answer for a gives pending {b} and accepted
        // {a}; a declined email is simply dropped.
        update(KEY_PENDING, email, false);
        if (accepted) {
            update(KEY_ACCEPTED, email, true);
        }
    }

    public void clear() {
        // Removes the adult flag as well as both email sets.
        prefs.edit().clear().apply();
    }

    private void update(String key, String email, boolean add) {
        // Copied because the set returned by preferences must not be changed in place; since it is
        // a set, adding an email already there changes nothing.
        Set<String> emails = new HashSet<>(prefs.getStringSet(key, Set.of()));
        if (add) {
            emails.add(email);
        } else {
            emails.remove(email);
        }
        prefs.edit().putStringSet(key, emails).apply();
    }
}
