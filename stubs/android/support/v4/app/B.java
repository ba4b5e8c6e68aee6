// Replacement for the support library's minified NotificationCompat.Builder, over the
// framework's android.app.Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public final class B {
    private final Notification.Builder builder;

    public B(Context context) {
        builder = new Notification.Builder(context);
    }

    /** Ticker text. */
    public B c(CharSequence ticker) {
        builder.setTicker(ticker);
        return this;
    }

    /** Title. */
    public B a(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    /** Text. */
    public B b(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    /** Small icon. */
    public B a(int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    public B a(boolean autoCancel) {
        builder.setAutoCancel(autoCancel);
        return this;
    }

    public B a(int max, int progress, boolean indeterminate) {
        builder.setProgress(max, progress, indeterminate);
        return this;
    }

    /** Content intent, sent on a tap. */
    public B a(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }

    public Notification a() {
        return builder.build();
    }
}
