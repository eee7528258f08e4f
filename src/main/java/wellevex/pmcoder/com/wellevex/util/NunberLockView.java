/*
 * Builds a PIN keypad in code: a centered text line showing one dot per entered digit, above four
 * rows of three buttons made from KEYS. Every button shares one click handler that edits the
 * buffered digits according to the button's label. The confirm key hands the digits to the
 * listener and empties the buffer before the callback runs.
 */
package wellevex.pmcoder.com.wellevex.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 数字密码键盘：0-9 数字键、删除键和确定键。已输入的数字以圆点显示，
 * 点击确定后把输入的数字交给 OnCompleteListener，并清空输入。
 */
public class NunberLockView extends LinearLayout implements View.OnClickListener {

    /**
     * The order fixes the layout: every third key starts a new row, so delete and confirm sit on
     * either side of 0 on the bottom row.
     */
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "删除", "0", "确定"};
    private TextView passwordText;
    private StringBuilder password = new StringBuilder();
    private OnCompleteListener onCompleteListener;

    public interface OnCompleteListener {
        void onComplete(String pass);
    }

    public NunberLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        passwordText = new TextView(context);
        passwordText.setGravity(Gravity.CENTER);
        passwordText.setTextSize(24);
        addView(passwordText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length; i++) {
            // Index 0 always opens a row, so row is set before the first addView.
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row);
            }
            Button key = new Button(context);
            key.setText(KEYS[i]);
            key.setOnClickListener(this);
            // Zero width with weight 1 splits each row into three equal columns.
            row.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }

    @Override
    public void onClick(View v) {
        // Keys are told apart by their text, so the labels in KEYS and the checks below must
        // match.
        String key = ((Button) v).getText().toString();
        if (key.equals("删除")) {
            if (password.length() > 0) {
                password.deleteCharAt(password.length() - 1);
            }
        } else if (key.equals("确定")) {
            String pass = password.toString();
            // The buffer is cleared first, so the listener gets the finished PIN while the view is
            // already empty and ready for a new entry.
            password.setLength(0);
            if (onCompleteListener != null) {
                onCompleteListener.onComplete(pass);
            }
        } else {
            password.append(key);
        }
        // Runs after every key, so the dots stay in step: buffer 123 shows three dots, and after
        // confirm the line goes blank.
        passwordText.setText(password.toString().replaceAll(".", "●"));
    }
}
