package android.support.v4.app;

import android.os.Bundle;
import android.util.SparseArray;

import java.util.List;

/**
 * Stand-in for the support library's helper that files the actions' extras by action index.
 */
public class NotificationCompatJellybean {
    public static SparseArray<Bundle> buildActionExtrasMap(List<Bundle> actionExtrasList) {
        SparseArray<Bundle> actionExtrasMap = null;
        for (int i = 0; i < actionExtrasList.size(); i++) {
            Bundle extras = actionExtrasList.get(i);
            if (extras != null) {
                if (actionExtrasMap == null) {
                    actionExtrasMap = new SparseArray<>();
                }
                actionExtrasMap.put(i, extras);
            }
        }
        return actionExtrasMap;
    }
}
