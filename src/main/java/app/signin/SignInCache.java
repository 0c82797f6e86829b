package app.signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.concurrent.GuardedBy;

import org.json.JSONException;

/**
 * Keeps one process-wide instance that reads from the "com.google.android.gms.signin" preferences
 * file.
 */
public class SignInCache {
    @GuardedBy("sLk")
    private static SignInCache instance;

    private static final Lock instanceLock = new ReentrantLock();

    private final Lock lock = new ReentrantLock();

    @GuardedBy("mLk")
    private final SharedPreferences prefs;
    SignInCache(Context context) {
        this.prefs =
                context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }
    /**
     * Get (and create if necessary) the shared instance of SignInCache.
     */
    public static SignInCache getInstance(Context context) {
        Preconditions.checkNotNull(context);
        // The static lock makes lazy creation atomic, so concurrent first callers all get the same
        // instance.
        instanceLock.lock();
        try {
            if (instance == null) {
                // The application context is kept so the singleton never pins a caller's Activity.
                // Contexts passed on later calls are ignored.
                instance = new SignInCache(context.getApplicationContext());
            }
            return instance;
        } finally {
            instanceLock.unlock();
        }
    }
    /**
     * Example: buildKey("googleSignInAccount", "abc") gives "googleSignInAccount:abc".
     */
    private static final String buildKey(String keyStem, String accountKey) {
        return keyStem + ":" + accountKey;
    }
    /**
     * Returns null when no default id is stored, when the id is empty, when the per-account entry
     * is missing, or when that entry fails to parse.
     */
    public GoogleSignInAccount getSignedInAccount() {
        String defaultGoogleSignInAccx = this.readString("defaultGoogleSignInAccount");
        GoogleSignInAccount account = null;
        if (!TextUtils.isEmpty(defaultGoogleSignInAccx)) {
            String googleSignInAccount = this.readString(buildKey("googleSignInAccount", defaultGoogleSignInAccx));
            if (googleSignInAccount != null) {
                try {
                    account = GoogleSignInAccount.v(googleSignInAccount);
                } catch (JSONException e) {
                    // an unparsable stored account is treated as absent
                }
            }
        }

        return account;
    }
    /**
     * Returns null for a missing key. The instance lock serialises reads.
     */
    protected final String readString(String key) {
        lock.lock();

        try {
            String value = prefs.getString(key, null);
            return value;
        } finally {
            lock.unlock();
        }
    }

}
