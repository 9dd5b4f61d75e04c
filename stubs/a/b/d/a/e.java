package a.b.d.a;

import android.os.Bundle;
import android.util.SparseArray;

import java.util.List;

/**
 * Stand-in for the obfuscated support-library helper that files the actions' extras by action
 * index (NotificationCompatJellybean).
 */
public class e {
    public static SparseArray<Bundle> a(List<Bundle> actionExtras) {
        SparseArray<Bundle> result = null;
        for (int i = 0; i < actionExtras.size(); i++) {
            Bundle extras = actionExtras.get(i);
            if (extras != null) {
                if (result == null) {
                    result = new SparseArray<>();
                }
                result.put(i, extras);
            }
        }
        return result;
    }
}
