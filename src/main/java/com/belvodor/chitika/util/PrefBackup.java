package com.belvodor.chitika.util;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

/**
 * Backs up and restores the shared preferences file through the Android backup service.
 */
public class PrefBackup extends BackupAgentHelper {

    // The name of file in internal storage
    static final String PREFS = "chitika";

    // A key to uniquely identify the set of backup data
    static final String PREFS_BACKUP_KEY = "chitika";

    // Allocate a helper and add it to the backup agent
    @Override
    public void onCreate() {
        // PREFS must stay equal to PrefManager.PREF_NAME, or the backup covers a different file
        // from the one PrefManager reads and writes.
        SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, PREFS);
        addHelper(PREFS_BACKUP_KEY, helper);
    }
}
