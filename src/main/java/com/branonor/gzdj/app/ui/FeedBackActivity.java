/*
 * Collects a theme, a contact phone and the feedback text from three fields. On submit it checks
 * them in that order and shows a toast for the first blank one. Once all three are filled it shows
 * an acknowledgement toast and closes the screen; this class sends the text nowhere. The toolbar's
 * home button acts as back.
 */
package com.branonor.gzdj.app.ui;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.branonor.gzdj.app.R;

public class FeedBackActivity extends BaseActivity {

    private EditText etTheme;
    private EditText etPhone;
    private EditText etContent;
    private Button btnSubmit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initView() {
        Toolbar titleBar = (Toolbar) findViewById(R.id.title_bar);
        setSupportActionBar(titleBar);

        etTheme = (EditText) findViewById(R.id.et_theme);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etContent = (EditText) findViewById(R.id.et_content);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
    }

    @Override
    protected void setupView() {
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String theme = etTheme.getText().toString();
                String phone = etPhone.getText().toString();
                String content = etContent.getText().toString();
                // Checking stops at the first failing field, so each tap shows one message, in the
                // order theme, phone, content.
                if(!validParam(theme)){
                    Toast.makeText(FeedBackActivity.this,"请填写主题!", Toast.LENGTH_LONG).show();
                }else if(!validParam(phone)){
                    Toast.makeText(FeedBackActivity.this,"请填写联系电话!", Toast.LENGTH_LONG).show();
                }else if(!validParam(content)){
                    Toast.makeText(FeedBackActivity.this,"请填写意见内容!", Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(FeedBackActivity.this,"我们已收到您的反馈内容", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });
    }

    /**
     * Null counts as empty and the text is trimmed before its length is measured, so input of only
     * spaces counts as missing, while "  a " passes with length 1.
     */
    private boolean validParam(String param){
        if (param == null) {
            param = "";
        } else {
            param = param.trim();
        }
        return param.length() > 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandle = false;
        int id = item.getItemId();
        // The up arrow is consumed here and behaves like the back key; every other item goes to
        // the superclass.
        if (id == android.R.id.home) {
            onBackPressed();
            isHandle = true;
        } else {
            isHandle = super.onOptionsItemSelected(item);
        }
        return isHandle;
    }
}
