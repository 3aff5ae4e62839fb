/*
 * Keeps game settings in a libGDX Preferences file. In direct mode each change is written at once
 * and flushed; otherwise values sit in in-memory maps that commit writes out together. Ints are
 * stored multiplied by 17 under the key plus a suffix, with the save time and a hash of both under
 * two more suffixed keys, and reads reject a value whose hash no longer matches. The object is its
 * own HashGenerator. In cached mode reads fill the maps lazily from the file, and nothing persists
 * until commit is called.
 */
package app.counter;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public class SettingsStore implements HashGenerator {

    /**
     * Hash source used both to write and to check ints; the constructor sets it to this object, so
     * computeHash below is the one used.
     */
    private HashGenerator hasher;
    private Preferences storage;

    private Map<String, String> stringCache;
    private Map<String, Integer> intCache;
    private Map<String, Boolean> boolCache;
    private Map<String, int[]> arrayCache;

    /**
     * true writes each put to the file at once; false routes puts into the caches until commit.
     */
    private boolean useDirectStorage = true;

    /**
     * Suffixes appended to a key to form the three preference keys of a stored int, e.g.
     * "unlocked" gives "unlockedq", "unlockedw" and "unlockede".
     */
    private String intSuffix = "q";
    private String timeSuffix = "w";
    private String hashSuffix = "e";
    /**
     * Joins the array elements in the string that commit writes for arrayCache entries.
     */
    private String separator = "_";

    public SettingsStore(String filename, boolean directStorage) {
        storage = Gdx.app.getPreferences(filename);
        hasher = this;

        useDirectStorage = directStorage;

        // The caches exist only in cached mode; in direct mode they stay null, and every method
        // checks useDirectStorage before touching them.
        if (!useDirectStorage) {
            // Alloc space for caches
            stringCache = new HashMap<>();
            intCache = new HashMap<>();
            boolCache = new HashMap<>();
            arrayCache = new HashMap<>();
        }
    }

    public static String md5(String s) {
        if (s == null) {
            return null;
        }
        String result = null;
        try {
            MessageDigest mdEnc;
            mdEnc = MessageDigest.getInstance("MD5");
            mdEnc.update(s.getBytes(), 0, s.length());
            // Signum 1 reads the digest as a positive number; toString(16) drops leading zeros, so
            // the hex string can be shorter than 32 characters.
            result = new BigInteger(1, mdEnc.digest()).toString(16);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public String computeHash(int val, long time) {
        // Adds val and time as longs, so the sum cannot overflow int, subtracts a fixed offset and
        // hashes the decimal string; e.g. val 34 and time 2000000 hash the string "765911".
        return md5(String.valueOf((long) val + time - 1234123L));
    }

    // Ints are stored times 17 together with a save time and a hash of both;
    // a hash mismatch falls back to the default value.
    private int readIntOrDefault(String key, int defaultValue) {
        // A missing int key means nothing was saved, so the default comes back without reading the
        // time or the hash.
        if (!storage.contains(key + intSuffix))
            return defaultValue;

        int saved = storage.getInteger(key + intSuffix);
        long saveTime = storage.getLong(key + timeSuffix);
        String saveHash = storage.getString(key + hashSuffix);
        String actualHash = hasher.computeHash(saved, saveTime);

        // The hash covers the stored multiplied value, so a match returns it divided by 17; e.g. a
        // stored 34 gives 2.
        if (actualHash.equals(saveHash)) {
            return saved / 17;
        } else {
            // In cached mode the default is written back over the mismatched entry, replacing all
            // three keys; direct mode leaves the file as it is.
            if (!useDirectStorage)
                writeInt(key, defaultValue);

            return defaultValue;
        }
    }

    private void writeInt(String key, int value) {
        String intKey = key + intSuffix;
        String timeKey = key + timeSuffix;
        String hashKey = key + hashSuffix;

        // E.g. value 2 is stored as 34, together with the current millisecond time and the hash of
        // 34 and that time.
        int saved = value * 17;
        long time = new Date().getTime();
        String hash = hasher.computeHash(saved, time);

        storage.putInteger(intKey, saved);
        storage.putLong(timeKey, time);
        storage.putString(hashKey, hash);

        // Each write flushes, so committing many cached ints flushes once per int and then once
        // more at the end.
        storage.flush();
    }

    public void putInt(String key, int value) {
        if (!useDirectStorage) {
            // Cached mode only updates the map; the file is untouched until commit.
            intCache.put(key, value);
        } else {
            writeInt(key, value);
        }
    }

    public int getInt(String key, int def) {
        if (!useDirectStorage) {
            // The first read of a key loads and verifies it from the file and caches the result,
            // default included, so later reads return the cached value.
            if (!intCache.containsKey(key)) {
                int v = readIntOrDefault(key, def);
                intCache.put(key, v);
                return v;
            } else {
                return intCache.get(key);
            }
        } else {
            return readIntOrDefault(key, def);
        }
    }

    public void putBoolean(String key, boolean value) {
        if (!useDirectStorage) {
            boolCache.put(key, value);
        } else {
            storage.putBoolean(key, value);
            storage.flush();
        }
    }

    public boolean getBoolean(String key, boolean def) {
        if (!useDirectStorage) {
            if (!boolCache.containsKey(key)) {
                // Booleans are stored as they are, without hash or scaling.
                boolean b = storage.getBoolean(key, def);
                boolCache.put(key, b);
                return b;
            } else {
                return boolCache.get(key);
            }
        } else {
            return storage.getBoolean(key, def);
        }
    }

    /**
     * The game's progress, kept as hashed ints: the stars of each level under "stars" plus the
     * level number (0 when none are saved), the highest unlocked level under "unlocked" (1 when
     * none is saved) and the language under "language" (-1 when none is saved).
     */
    public int getStars(int level) {
        return getInt("stars" + level, 0);
    }

    public int getUnlockedLevel() {
        return getInt("unlocked", 1);
    }

    public int getLanguage() {
        return getInt("language", -1);
    }

    public void setLanguage(int language) {
        putInt("language", language);
    }

    // Keeps the best star count of the level; a lower count leaves it as it is.
    public void saveStars(int level, int stars) {
        // getStars gives 0 for an unsaved level, so any positive count is saved the first time.
        if (stars > getStars(level)) {
            putInt("stars" + level, stars);
        }
    }

    // Unlocks the level; a level below the highest unlocked one changes nothing.
    public void unlockLevel(int level) {
        // With nothing saved, getUnlockedLevel is 1, so unlocking level 1 writes nothing.
        if (level > getUnlockedLevel()) {
            putInt("unlocked", level);
        }
    }

    public void commit() {
        // Direct mode has already written everything, so there is nothing to commit.
        if (useDirectStorage)
            return;

        for (Map.Entry<String, String> entry : stringCache.entrySet()) {
            // Null strings are skipped rather than written.
            if (entry.getValue() != null)
                storage.putString(entry.getKey(), entry.getValue());
        }

        for (Map.Entry<String, Integer> entry : intCache.entrySet()) {
            // Every cached int is rewritten with a fresh time and hash, even one that was only
            // read and never changed.
            writeInt(entry.getKey(), entry.getValue());
        }

        for (Map.Entry<String, Boolean> entry : boolCache.entrySet()) {
            storage.putBoolean(entry.getKey(), entry.getValue());
        }

        for (Map.Entry<String, int[]> entry : arrayCache.entrySet()) {
            int[] value = entry.getValue();
            // A null array is written as an empty string.
            if (value == null) {
                value = new int[0];
            }

            String valueStr = "";

            // Builds e.g. [3, 0, 7] as "3_0_7", with the separator only between elements.
            for (int i = 0; i < value.length; ++i) {
                if (i == value.length - 1) {
                    valueStr = valueStr + value[i];
                } else {
                    valueStr = valueStr + value[i] + separator;
                }
            }

            storage.putString(entry.getKey(), valueStr);
        }

        // One final flush persists the string, boolean and array entries, which are put without
        // flushing.
        storage.flush();
    }
}
