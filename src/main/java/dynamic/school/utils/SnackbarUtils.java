/*
 * Shows a long Snackbar attached through the given layout. AttendanceExample waits for it to
 * appear as a child of that layout.
 */
package dynamic.school.utils;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

public class SnackbarUtils {

    public static void showMessage(CoordinatorLayout layout, String message) {
        Snackbar.make(layout, message, Snackbar.LENGTH_LONG).show();
    }
}
