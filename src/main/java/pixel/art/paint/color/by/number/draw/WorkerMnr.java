/*
 * Background work that starts MyNotification as a foreground service on Android 12 (API 31) and
 * later, and does nothing on older versions. It reports success every time, even when the start
 * throws, so WorkManager does not retry it.
 */
package pixel.art.paint.color.by.number.draw;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class WorkerMnr extends Worker {

    private Context mContext;

    public WorkerMnr(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        mContext = context;
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                Intent intent = new Intent(mContext, MyNotification.class);
                intent.setAction("start_activity");
                mContext.startForegroundService(intent);
            }
        } catch (Throwable e) {e.printStackTrace();}

        return Result.success();
    }

}
