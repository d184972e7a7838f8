/*
 * Shows a record entry form over a translucent status bar, with a close button that leaves with a
 * fade.
 */
package com.branonor.gzdj.app.ui;

import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.branonor.gzdj.app.R;

@SuppressWarnings("ALL")
public class AddRecordActivity extends BaseActivity {

    private EditText content;
    private ImageView close;
    private Button commit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_record;
    }

    @Override
    protected void initView() {
        // Keeps the soft keyboard hidden when the screen opens, even though it has a text field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Translucent status bars exist only from KitKat on, so older versions skip the flag.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        close = (ImageView) findViewById(R.id.close);
        commit = (Button) findViewById(R.id.commit);
        content = (EditText) findViewById(R.id.content);

        close.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                        // Replaces the default exit animation with a fade, and must follow finish.
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                }
        );
    }

    @Override
    protected void setupView() {
    }
}
