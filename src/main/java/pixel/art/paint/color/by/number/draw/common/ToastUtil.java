package pixel.art.paint.color.by.number.draw.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Shows one toast at a time, from any thread; a new one replaces the one showing. */
public class ToastUtil {
    private static final ToastUtil INSTANCE = new ToastUtil();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Toast current;

    public static ToastUtil getInstance() {
        return INSTANCE;
    }

    /** Shows text; ms above 2000 gives the long duration, else the short one. */
    public void show(final Context context, final CharSequence text, final int ms) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (current != null) {
                    current.cancel();
                }
                current = Toast.makeText(context.getApplicationContext(), text,
                        ms > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                current.show();
            }
        });
    }
}
