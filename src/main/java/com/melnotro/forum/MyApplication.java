package com.melnotro.forum;

/** The app's switch for the column edit feature, off until the app turns it on. */
public class MyApplication {

    /**
     * Static: one switch for the whole process, false until set.
     */
    private static boolean hasColumnEdit;

    public static boolean isHasColumnEdit() {
        return hasColumnEdit;
    }

    public static void setHasColumnEdit(boolean hasColumnEdit) {
        MyApplication.hasColumnEdit = hasColumnEdit;
    }
}
