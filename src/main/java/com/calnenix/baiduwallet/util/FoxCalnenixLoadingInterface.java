/*
 * Shows a loading dialog that cannot be cancelled, with three dots, and moves the highlighted dot
 * every 500 ms through a Handler task that reposts itself. startProgressBar builds the dialog,
 * finds the dots and starts the task. stopProgressBar removes the task and dismisses the dialog,
 * so it must come after a start, or dialog is still null. The highlighted dot is the disabled one.
 */
package com.calnenix.baiduwallet.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calnenix.baiduwallet.activity.R;

public class FoxCalnenixLoadingInterface {
    private Dialog dialog;
    private RotateAnimation rotateAnimation;
    private boolean isRotating = false;
    private ImageView wallet_bind_image;
    ImageView[] dots;

    /**
     * The Handler is bound to the looper of the thread that builds this object, so the dot updates
     * run on that thread.
     */
    final Handler writehandler = new Handler();
    Runnable runnableRecharge = new Runnable() {
        @Override
        public void run() {

            int postion;


            // Trace from currentIndex 0: position 2 enables dot 2 and disables dot 0. Next,
            // position 0 enables dot 0 and disables dot 1. Then dot 2 is disabled, so the disabled
            // dot cycles 0, 1, 2.
            if (currentIndex == 0) {
                postion = 2;
            } else {
                postion = currentIndex - 1;

            }


            setCurDot(postion);
            currentIndex++;
            if (currentIndex > 2) {

                currentIndex = 0;
            }
            writehandler.postDelayed(this, 500);


        }

    };
    int currentIndex = 0;

    public FoxCalnenixLoadingInterface() {


    }

    //显示进度
    public void startProgressBar(Context context) {
        this.dialog = new Dialog(context, R.style.myprocessstyle);
        dialog.setContentView(R.layout.calnenix_popupwindow_alert);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setCancelable(false);
        // Errors from show() are swallowed, and the dots and the task are still set up afterwards.
        try {
            dialog.show();
        } catch (Exception e) {

        }
        wallet_bind_image = (ImageView) dialog.findViewById(R.id.wallet_bind_image);
        initDots(dialog);
        startWaiting();


    }

    public void stopProgressBar() {

        stopWaiting();

        // The callbacks are removed first, so no later tick touches the dots of a dismissed
        // dialog.
        dialog.dismiss();
    }

    private void startWaiting() {
        writehandler.post(runnableRecharge);
    }


    private void stopWaiting() {
        if (writehandler != null) {
            writehandler.removeCallbacks(runnableRecharge);
        }
    }

    /**
     * 初始化底部点
     */
    private void initDots(Dialog activity) {
        LinearLayout layout1 = (LinearLayout) activity.findViewById(R.id.ll);
        dots = new ImageView[3];
        dots[0] = (ImageView) activity.findViewById(R.id.dot1);
        dots[1] = (ImageView) activity.findViewById(R.id.dot2);
        dots[2] = (ImageView) activity.findViewById(R.id.dot3);
        for (int i = 0; i < dots.length; i++) {
            dots[i].setEnabled(true);//都设为未选中
            dots[i].setTag(Integer.valueOf(i));//设置位置tag，方便取出与当前位置对应
        }
        currentIndex = 0;
        dots[currentIndex].setEnabled(false);//设为选中状态

    }

    /**
     * 设置当前的引导点
     */
    private void setCurDot(int positon) {
        if (positon < 0 || positon > 2 || currentIndex == positon) {
            return;
        }

        dots[positon].setEnabled(true);
        dots[currentIndex].setEnabled(false);

    }

}
