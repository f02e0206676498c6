/*
 * Runs an unbound background loop that checks every 22 seconds, starting at creation. Each check
 * looks at the first 20 running tasks and asks whether the app's package holds both the top and
 * the base activity of any of them. If none does, it starts ServerOtherActivity in a new task.
 * onCreate sends the first message, and each handled message schedules the next, so a single
 * message keeps the loop going.
 */
package cn.quatevia.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import cn.quatevia.ui.main.ServerOtherActivity;

import java.util.List;

public class OpenServer extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means bind requests get no interface; the loop is driven only from
        // onCreate.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mhandler.sendEmptyMessage(111);
    }

    /**
     * Created without a Looper argument, so it uses the looper of the thread that constructs the
     * service, which is the main thread.
     */
    Handler mhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 111:
                    if(!isRun(OpenServer.this)){
                        openOther();
                    }
                    mhandler.sendEmptyMessageDelayed(111,22000);
                    break;
                default:
                    break;
            }
        }
    };

    void openOther(){
        new Thread(){
            @Override
            public void run() {
                Intent in = new Intent(OpenServer.this, ServerOtherActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);
            }
        }.start();
    }



    /**
     * Returns true only when some task among the first 20 has both its top and base activity in
     * the cn.quatevia package. A task that started in the app but now shows another app's activity
     * does not count.
     */
    public boolean isRun(Context context){
        boolean isAppRunning = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(20);
        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.topActivity.getPackageName().equals("cn.quatevia")
                    && info.baseActivity.getPackageName().equals("cn.quatevia")) {
                isAppRunning = true;
                break;
            }
        }
        return isAppRunning;
    }
}
