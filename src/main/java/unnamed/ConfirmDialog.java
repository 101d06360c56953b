/*
 * Wraps an AlertDialog.Builder whose OK and Cancel buttons forward to a ConfirmDialogListener.
 * setMessage and setListener return this for chaining, and show displays the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;

public class ConfirmDialog {
    public interface ConfirmDialogListener {
        void onCommit();

        void onCancel();
    }

    private final AlertDialog.Builder builder;
    private ConfirmDialogListener listener;

    public ConfirmDialog(Context context) {
        builder = new AlertDialog.Builder(context)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onCommit())
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> listener.onCancel());
    }

    public ConfirmDialog setMessage(String message) {
        builder.setMessage(message);
        return this;
    }

    public ConfirmDialog setListener(ConfirmDialogListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        builder.show();
    }
}
