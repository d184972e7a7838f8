/*
 * Collects an activity record (name, date, place, service content and service duration) and sends
 * it to the server. initView wires a date row that opens a DatePickerDialog seeded from mCalendar;
 * the picked date is written back to mCalendar and shown as year-month-day text in mActTime. The
 * commit button runs checkAndSubmit, which checks the five fields in order and toasts the first
 * empty one. Only when all five are filled does addRegisterTime pass their text to HttpMethods,
 * whose subscriber toasts the server's message and closes the screen.
 */
package com.branonor.gzdj.app.ui;

import android.app.DatePickerDialog;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.http.ExceptionHandler;
import com.branonor.gzdj.app.http.HttpMethods;
import com.branonor.gzdj.app.http.HttpResult;
import com.branonor.gzdj.app.util.DateTimeUtils;
import com.branonor.gzdj.app.util.TitleBarHelper;
import com.branonor.gzdj.app.widget.TitleBar;

import java.util.Calendar;

import rx.Subscriber;

public class RegisterMakeupActivity extends BaseActivity {

    private TitleBar titleBar;
    private EditText mActName;
    private TextView mActTime;
    private EditText mActAddr;
    private EditText mActContent;
    private EditText mActTimeLength;
    private Button mCommit;
    private LinearLayout mDate;

    /**
     * Starts at the current time and keeps the chosen date between dialog openings, so reopening
     * the picker shows the last pick.
     */
    private Calendar mCalendar = Calendar.getInstance();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_makeup;
    }

    @Override
    protected void initView() {

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        TitleBarHelper.initTitleBar(this, titleBar, "补签");
        // On KitKat and later the status bar is made translucent and the title bar immersive so it
        // draws beneath it; older versions keep the default bar.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            titleBar.setImmersive(true);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        mActName = (EditText) findViewById(R.id.act_name);
        mActTime = (TextView) findViewById(R.id.act_time);
        mActAddr = (EditText) findViewById(R.id.act_addr);
        mActContent = (EditText) findViewById(R.id.act_content);
        mActTimeLength = (EditText) findViewById(R.id.act_time_length);
        mCommit = (Button) findViewById(R.id.commit);
        mDate = (LinearLayout) findViewById(R.id.layout_date);
        mDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        RegisterMakeupActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // monthOfYear is zero-based like Calendar.MONTH, so it is passed
                                // straight through; the time-of-day fields keep their starting
                                // values.
                                mCalendar.set(year, monthOfYear, dayOfMonth);
                                setDateTextView();
                            }
                        },
                        mCalendar.get(Calendar.YEAR),
                        mCalendar.get(Calendar.MONTH),
                        mCalendar.get(Calendar.DAY_OF_MONTH)
                );
                datePickerDialog.show();
            }
        });
        mCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAndSubmit();
            }
        });
    }

    @Override
    protected void setupView() {

    }

    private void setDateTextView() {
        // Until a date is picked, mActTime keeps whatever the layout set, and that is what
        // checkAndSubmit tests for emptiness.
        mActTime.setText(DateTimeUtils.adjustOriginalDateToYMD(mCalendar.getTime()));
    }

    private void checkAndSubmit() {

        // The else-if chain reports only the first empty field: with a name filled and no date,
        // only the date message appears. TextUtils.isEmpty treats null and zero length as empty,
        // so text made only of spaces passes.
        if(TextUtils.isEmpty(mActName.getText())) {
            showMsg("请输入活动名称！");
        }else if(TextUtils.isEmpty(mActTime.getText())) {
            showMsg("请输入活动时间！");
        }else if(TextUtils.isEmpty(mActAddr.getText())) {
            showMsg("请输入活动地点！");
        }else if(TextUtils.isEmpty(mActContent.getText())) {
            showMsg("请输入服务内容！");
        }else if(TextUtils.isEmpty(mActTimeLength.getText())) {
            showMsg("请输入服务时长！");
        }else {
            addRegisterTime(mActName.getText().toString(), mActTime.getText().toString(), mActAddr.getText().toString(), mActContent.getText().toString(), mActTimeLength.getText().toString());
        }
    }

    private void addRegisterTime(String actName, String actTime, String actAddr, String actContent, String actTimeLength) {

        // The five strings go out exactly as typed, with no trimming and no parsing of the
        // duration.
        HttpMethods.addRegisterTime(actName, actTime, actAddr, actContent, actTimeLength,new Subscriber<HttpResult<Void>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Failures go to ExceptionHandler and the screen stays open, so the user can
                // correct the input and commit again.
                ExceptionHandler.handle(e);
            }

            @Override
            public void onNext(HttpResult<Void> voidHttpResult) {
                // Each onNext shows the server's retmsg and closes the activity; the message
                // content is not inspected.
                showMsg(voidHttpResult.getRetmsg());
                finish();
            }
        });
    }

    private void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
