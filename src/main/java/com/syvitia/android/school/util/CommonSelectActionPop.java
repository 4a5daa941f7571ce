/*
 * Builds its content in code as a full-window dimmed FrameLayout, with a white sheet at the bottom
 * that holds a hint, a quit row and a continue row. Every button and the backdrop route through
 * answer, which dismisses the popup first and then reports the choice to the CallBack given to
 * setCallBack. With no callback set, a choice only closes the popup.
 */
package com.syvitia.android.school.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvitia.android.kindgarten.util.ScreenUtils;

/**
 * Bottom sheet asking whether to leave the homework being written. "退出" answers true,
 * "继续编辑" and a tap on the dimmed area answer false; every answer closes the sheet.
 */
public class CommonSelectActionPop extends PopupWindow {

    private Activity activity;
    private CallBack callBack;

    public CommonSelectActionPop(Activity activity) {
        super(activity);
        this.activity = activity;
        init();
    }

    private void init() {
        FrameLayout rootView = new FrameLayout(activity);
        rootView.setBackgroundColor(0x66000000);

        LinearLayout sheet = new LinearLayout(activity);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(Color.WHITE);
        // The sheet is clickable so that taps inside it but between rows stop here. Otherwise they
        // would reach rootView, whose listener answers false.
        sheet.setClickable(true);

        TextView tips = createItem("退出后，已填写的内容将不会保存", Color.GRAY);
        TextView quitBtn = createItem("退出", Color.RED);
        TextView cancelBtn = createItem("继续编辑", Color.BLACK);
        sheet.addView(tips);
        sheet.addView(createLine());
        sheet.addView(quitBtn);
        sheet.addView(createLine());
        sheet.addView(cancelBtn);

        rootView.addView(sheet, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(rootView);

        // Filling the window lets rootView catch every tap outside the sheet, which is how a tap
        // on the dim area answers false.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(false);
        // A background drawable is what lets PopupWindow close itself on the back key. That close
        // skips answer, so no callback runs.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        quitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answer(true);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answer(false);
            }
        });
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answer(false);
            }
        });
    }

    private void answer(boolean finish) {
        // Dismissing before the callback means the sheet is already gone if the callback finishes
        // the activity.
        dismiss();
        if (callBack != null) {
            callBack.callBack(finish);
        }
    }

    private TextView createItem(String text, int color) {
        TextView item = new TextView(activity);
        item.setText(text);
        item.setTextColor(color);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        item.setGravity(Gravity.CENTER);
        item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenUtils.dp2px(activity, 50)));
        return item;
    }

    private View createLine() {
        View line = new View(activity);
        line.setBackgroundColor(0xFFE5E5E5);
        // The height is one raw pixel, not dp, so the divider stays hairline thin at every
        // density.
        line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return line;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public interface CallBack {
        void callBack(boolean finish);
    }
}
