/*
 * Resets a password by phone number in two steps. The code button requests an SMS code for the
 * entered number and, once that request delivers an item, starts a 60-second countdown on the
 * button. The OK button checks that phone, code and new password are non-empty, sends the reset,
 * and closes the screen on success. Both network calls and the countdown are added to one
 * CompositeSubscription, which is unsubscribed in onDestroy so callbacks stop once the activity is
 * gone. setupView dereferences mGetCodeButton, so initView must run before it.
 */
package com.branonor.gzdj.app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.http.ExceptionHandler;
import com.branonor.gzdj.app.http.HttpMethods;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Length of the resend wait in seconds, and also the number of values the countdown emits.
     */
    public static final int DEFAULT_WAITING_TIME = 60;
    private Button mGetCodeButton;
    private EditText mMobileEt;
    private EditText mNewPassword;
    private EditText mSmsCode;
    private Observable<Integer> mWaitingTask;
    private CompositeSubscription mCompositeSubscription;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget_password;
    }

    @Override
    protected void setupView() {
        mGetCodeButton.setOnClickListener(this);
        // Null-checked in case the layout lacks the OK button; the code button is used without a
        // check.
        Button okButton = (Button) findViewById(R.id.bt_ok);
        if (okButton != null) {
            okButton.setOnClickListener(this);
        }
    }

    @Override
    protected void initView() {
        mGetCodeButton = (Button) findViewById(R.id.bt_code);
        mMobileEt = (EditText) findViewById(R.id.et_mobile);
        mNewPassword = (EditText) findViewById(R.id.et_password);
        mSmsCode = (EditText) findViewById(R.id.et_code);
        mCompositeSubscription = new CompositeSubscription();

        // A cold sequence: each subscribe starts a fresh run of 1..60 on a new thread, where
        // doOnNext sleeps one second before each value is passed on. Values are then delivered on
        // the main thread, so the subscriber may update the button.
        mWaitingTask = Observable.range(1, DEFAULT_WAITING_TIME, Schedulers.newThread())
                .doOnNext(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void onClick(View v) {
        // All three fields are read on every click, whichever button fired, though the code button
        // uses only the phone.
        String mobile = mMobileEt.getText().toString();
        String newPassword = mNewPassword.getText().toString();
        String code = mSmsCode.getText().toString();
        switch (v.getId()) {
            case R.id.bt_code:
                // isEmpty does not trim, so a number made only of spaces is sent as typed.
                if (!mobile.isEmpty()) {
                    mCompositeSubscription.add(HttpMethods.getSmsCode(mobile, new Subscriber<Void>() {
                        @Override
                        public void onCompleted() {
                            Toast.makeText(ForgetPasswordActivity.this, "已发送验证码", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(Throwable e) {
                            ExceptionHandler.handle(e);
                        }

                        @Override
                        public void onNext(Void aVoid) {
                            // The countdown starts only from onNext, so a request that completes
                            // without emitting an item leaves the button enabled and unchanged.
                            mCompositeSubscription.add(mWaitingTask.subscribe(new Subscriber<Integer>() {
                                @Override
                                public void onStart() {
                                    // Disables the button so no second code can be requested
                                    // during the wait, and shows the full 60 at once.
                                    mGetCodeButton.setEnabled(false);
                                    mGetCodeButton.setText(String.valueOf(DEFAULT_WAITING_TIME));
                                }
                                @Override
                                public void onCompleted() {
                                    mGetCodeButton.setEnabled(true);
                                    mGetCodeButton.setText("获取验证码");
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // An error ends the countdown early with the same restore as
                                    // completion.
                                    mGetCodeButton.setEnabled(true);
                                    mGetCodeButton.setText("获取验证码");
                                }

                                @Override
                                public void onNext(Integer integer) {
                                    // Shows the seconds left: value 1 gives 59 and value 60 gives
                                    // 0, after which onCompleted restores the label and re-enables
                                    // the button.
                                    mGetCodeButton.setText(String.valueOf(DEFAULT_WAITING_TIME - integer));
                                }
                            }));
                        }

                    }));
                } else {
                    Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.bt_ok:
                // Checked in the order phone, code, password; the first empty field shows its
                // toast and leaves the switch without sending a request.
                if (mobile.isEmpty()) {
                    Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (code.isEmpty()) {
                    Toast.makeText(this, "短信验证码不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (newPassword.isEmpty()) {
                    Toast.makeText(this, "新密码不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                mCompositeSubscription.add(HttpMethods.resetPassword(mobile, newPassword, code, new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                        // Success is acted on at completion rather than in onNext, so the screen
                        // closes only after the reset call has finished without error.
                        Toast.makeText(ForgetPasswordActivity.this, "密码重置成功，请牢记新密码！", Toast.LENGTH_SHORT).show();
                        ForgetPasswordActivity.this.finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ExceptionHandler.handle(e);
                    }

                    @Override
                    public void onNext(Void aVoid) {

                    }
                }));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCompositeSubscription.unsubscribe();
    }
}
