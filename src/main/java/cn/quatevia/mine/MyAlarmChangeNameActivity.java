/*
 * Lets the user edit an alarm's name and hands it back to the caller as an activity result. onInit
 * fills the field from the "label" extra, falling back to Constant.ALARM_LABEL_CUSTOM, and only
 * then attaches the text watcher. The watcher saves the text in beforeTextChanged. When an insert
 * of two or more chars holds a char outside the accepted ranges, it puts that saved text back.
 * Saving returns the text under "selLabel" with RESULT_OK, while the back button finishes with no
 * result.
 */
package cn.quatevia.mine;

import android.content.Intent;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.quatevia.BaseActivity;
import cn.quatevia.R;
import cn.quatevia.component.NaviBar;
import cn.quatevia.component.NaviBarCallback;
import cn.quatevia.object.Constant;
import cn.quatevia.prefs.UserPref_;
import cn.quatevia.util.BgTransitionUtil;
import cn.quatevia.util.MyStringUtils;
import cn.quatevia.util.Util;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_setting_alarm_name)
public class MyAlarmChangeNameActivity extends BaseActivity implements NaviBarCallback {
    /**
     * Assigned to activityName in initActivityName, so it identifies this screen to BaseActivity.
     */
    static String TAG = MyAlarmChangeNameActivity.class.getName();

    @ViewById(R.id.navi)
    NaviBar naviBar;
    @ViewById(R.id.main_layout)
    LinearLayout mainPage;
    @ViewById(R.id.alarm_name)
    EditText edAlarmName;

    @Pref
    UserPref_ userPref;

    @Extra("label")
    String label;

    private String selLabel;

    @Override
    public void onLeftBtnClick() {
        finish();
    }

    @Override
    public void onRightBtnClick() {

    }

    @AfterViews
    void onInit() {
        naviBar.setCallback(this);
        // A null extra means no name was passed, so the field starts with the custom-label default
        // instead of staying blank.
        if (label != null) {
            edAlarmName.setText(label);
        } else {
            edAlarmName.setText(Constant.ALARM_LABEL_CUSTOM);
        }
        // Attached after the initial setText so the prefilled label is not run through the emoji
        // check.
        edAlarmName.addTextChangedListener(watcher);
    }

    @Override
    protected void initActivityName() {
        this.activityName = TAG;
    }

    @Override
    protected void setActivityBg() {
        if (BgTransitionUtil.bgDrawable != null) {
            this.mainPage.setBackgroundDrawable(BgTransitionUtil.bgDrawable);
        }
    }

    @Click(R.id.btn_save)
    void onSaveClick() {
        // The current field text, not the incoming label extra, is what gets returned.
        String alarmName = edAlarmName.getText().toString();
        // When MyStringUtils.isNotNullAndEmpty rejects the text, the screen stays open and shows a
        // toast asking for a name. Otherwise the name is returned under "selLabel" and the screen
        // closes.
        if (MyStringUtils.isNotNullAndEmpty(alarmName)) {
            Intent data = new Intent();
            data.putExtra("selLabel", alarmName);
            setResult(RESULT_OK, data);
            finish();
        } else {
            Util.showToast(MyAlarmChangeNameActivity.this, "请输入名称");
        }
    }

    /**
     * Set just before the watcher rewrites the field itself, so the nested callbacks from that
     * setText are skipped. The nested onTextChanged clears it again.
     */
    private boolean resetText;
    private int cursorPos;
    /**
     * Field content as it was before the latest edit, kept as a String copy so later edits to the
     * live text do not change it.
     */
    private String inputAfterText;

    /**
     * 判断字符是否为普通字符（非表情符号）
     **/
    private static boolean isEmojiCharacter(char codePoint) {
        // Despite its name, returns true for chars that are allowed: NUL, tab, LF, CR and the
        // listed ranges. Surrogate halves (0xD800 to 0xDFFF), other control chars below 0x20, and
        // 0xFFFE and 0xFFFF return false.
        return (codePoint == 0x0) ||
                (codePoint == 0x9) ||
                (codePoint == 0xA) ||
                (codePoint == 0xD) ||
                ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }

    public static boolean containsEmoji(String source) {
        // Scans char by char and stops at the first rejected one, and an empty string returns
        // false. For example, a pictograph above U+FFFF arrives as two surrogate chars, and the
        // first of them already fails isEmojiCharacter.
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isEmojiCharacter(codePoint)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Undoes an insert that contains a rejected char by writing back the text captured in
     * beforeTextChanged. For each edit the callbacks run in the order before, on, after.
     */
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!resetText) {
                // Only insertions of two or more chars are checked. An emoji above U+FFFF is a
                // surrogate pair, so it always adds at least two chars. The inserted span is
                // [start, start + count).
                if (count >= 2) {
                    //处理表情符号
                    CharSequence input = s.subSequence(start, start + count);
                    if (containsEmoji(input.toString())) {
                        // Must be set before the setText below, because setText calls this watcher
                        // again before it returns.
                        resetText = true;
                        Toast.makeText(MyAlarmChangeNameActivity.this, "不支持输入Emoji表情符号", Toast.LENGTH_SHORT).show();
                        //是表情符号就将文本还原为输入表情符号之前的内容
                        edAlarmName.setText(inputAfterText);
                        // After the restore, the cursor is placed at the end of the restored text.
                        CharSequence text = edAlarmName.getText();
                        if (text instanceof Spannable) {
                            Spannable spanText = (Spannable) text;
                            Selection.setSelection(spanText, text.length());
                        }
                    }
                }
            } else {
                // This branch runs for the watcher's own restore edit. Clearing the flag here
                // turns checking back on for the next user edit.
                resetText = false;
            }
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // Skipped during the restore edit so the saved text keeps the content from before the
            // rejected insert.
            if (!resetText) {
                cursorPos = edAlarmName.getSelectionEnd();
                // 这里用s.toString()而不直接用s是因为如果用s，
                // 那么，inputAfterText和s在内存中指向的是同一个地址，s改变了，
                // inputAfterText也就改变了，那么表情符号就累加了
                inputAfterText = s.toString();
            }
        }


        @Override
        public void afterTextChanged(Editable s) {


        }

    };

}
