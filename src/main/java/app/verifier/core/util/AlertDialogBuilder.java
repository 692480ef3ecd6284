/*
 * Shows a confirmation dialog for a scanned code: create wraps an activity, onPositive stores what
 * OK should run, and show builds and displays the dialog. The OK handler reads the stored consumer
 * when it is clicked, not when show is called.
 */
package app.verifier.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import java.util.function.Consumer;

import la.sbg.laokycverifier.R;

/** Asks the user to confirm a scanned code before it is handled. */
public class AlertDialogBuilder {
    private final Activity activity;
    /**
     * Starts as a no-op, so OK only closes the dialog when no action was set.
     */
    private Consumer<Dialog> onPositive = dialog -> { };

    private AlertDialogBuilder(Activity activity) {
        this.activity = activity;
    }

    public static AlertDialogBuilder create(Activity activity) {
        return new AlertDialogBuilder(activity);
    }

    public AlertDialogBuilder onPositive(Consumer<Dialog> onPositive) {
        this.onPositive = onPositive;
        return this;
    }

    public AlertDialog show() {
        return new AlertDialog.Builder(activity)
                .setMessage(R.string.confirm_scanned_code)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onPositive.accept((Dialog) dialog))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
