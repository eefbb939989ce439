package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows short toasts; a call from a worker thread is handed to the main thread, where a Toast can
 * be made.
 */
public class ToastUtil {

    public static void show(final Context context, final String text) {
        // Always posts, even from the main thread, so the toast appears after the current message
        // has run.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * showSuccess and showInfo look the same: both are plain short toasts.
     */
    public static void showSuccess(Context context, String text) {
        show(context, text);
    }

    public static void showInfo(Context context, String text) {
        show(context, text);
    }
}
