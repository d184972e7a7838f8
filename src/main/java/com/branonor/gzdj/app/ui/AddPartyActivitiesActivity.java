/*
 * Collects a new party activity and submits it through HttpMethods: a type from a server list, a
 * date and time from two chained pickers, a place from MapActivity, participants from
 * SelectPersonActivity and an uploaded image. Picked values live in fields shared between the
 * listeners and the result handlers, and checkAndSubmit reads them back together with the visible
 * texts. A picked image goes from the crop helper's callback to the upload presenter, and
 * setImageUrl stores the URL that submission requires. Every network call joins one
 * CompositeSubscription, which onDestroy cancels; after a successful submit the screen sets result
 * code 1 and finishes.
 */
package com.branonor.gzdj.app.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.adapter.ActTypeAdapter;
import com.branonor.gzdj.app.bean.PartyActType;
import com.branonor.gzdj.app.bean.User;
import com.branonor.gzdj.app.http.ExceptionHandler;
import com.branonor.gzdj.app.http.HttpMethods;
import com.branonor.gzdj.app.presenter.UpLoadImagePresenter;
import com.branonor.gzdj.app.presenter.UpLoadImagePresenterImpl;
import com.branonor.gzdj.app.util.CropImageHelper;
import com.branonor.gzdj.app.util.DateTimeUtils;
import com.branonor.gzdj.app.view.CropImageView;
import com.branonor.gzdj.app.view.UploadImageView;
import com.branonor.gzdj.app.widget.MySpinner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

@SuppressWarnings("ALL")
public class AddPartyActivitiesActivity extends BaseActivity implements View.OnClickListener, CropImageView, UploadImageView {

    /**
     * Shows the image source dialog and reports the picked image through onGetImageResult. It is
     * created in setupView and is given every activity result.
     */
    private CropImageHelper mCropImageHelper;
    /**
     * Holds every network subscription of this screen so onDestroy can cancel them together; it is
     * also handed out through getCompositeSubscription.
     */
    private CompositeSubscription mCompositeSubscription;

    /**
     * Request code for MapActivity, whose address and coordinates are read back in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_4LOCATION = 13;
    public static final int REQCODE_SELECT_PERSON = 10;//选择参会人员
    /**
     * Extra key used both to send the current selection to SelectPersonActivity and to read the
     * chosen users back.
     */
    public static final String BUNDLE_SELECT_PERSON = "SELECT_USER";
    public static final String BUNDLE_SELECT_PERSON_CODE = "SELECT_CODE";
    public static final String BUNDLE_SELECT_PERSON_NAME = "SELECT_NAME";

    private MySpinner mSpinner;
    private ImageView ivActImg;
    private TextView addTitle;//添加按钮
    private TextView tvActTime;//活动时间
    private TextView tvActPersons;//参会人员

    private TextView getLocation;//获取位置
    private EditText locAddress;//位置信息

    private TextView actTitle;//活动名称
    private TextView actContent;//活动内容
    private Button commit;
    private TextView editContent;//内容修改
    private TextView editTitle;//标题修改

    private ActTypeAdapter actTypeAdapter;
    /**
     * Index of the chosen type in mActTypeList, or -1 after the form is cleared through the
     * title's icon.
     */
    private int mSelectedPosition;//选择活动类型序号

    private LinearLayout llActTime;//活动时间布局
    private LinearLayout llSelectPerson;

    /**
     * Replaced as a whole by the server list, so spinner positions index into the same list the
     * adapter shows.
     */
    private List<PartyActType> mActTypeList = new ArrayList<>();//活动类型list
    private String mActType;//活动类型
    private String mActTime;//活动时间
    private String lng;//经度
    private String lat;//纬度
    private String mActAddr;//活动地址
    private String mActContent;//活动内容
    private String mActTitle;//活动名称
    /**
     * URL of the uploaded image; checkAndSubmit refuses to submit while it is empty.
     */
    private String imgUrl;

    /**
     * Starts at the current time, which seeds both pickers. It holds the picked date and time once
     * the time picker is confirmed, and checkAndSubmit formats it.
     */
    private Calendar mCalendar = Calendar.getInstance();
    private UpLoadImagePresenter mUpLoadImagePresenter;
    private ProgressDialog mProgressDialog;
    DatePickerDialog datePickerDialog;
    TimePickerDialog timePickerDialog;
    /**
     * Date parts kept by the date picker until the time picker is confirmed, because Calendar.set
     * needs them together with hour and minute.
     */
    int mYear;
    int mMonthOfYear;
    int mDayOfMonth;

    /**
     * Users chosen in SelectPersonActivity; they are also sent back into it as the starting
     * selection.
     */
    ArrayList<User> users;
    /**
     * Cached comma-joined names and codes, rebuilt lazily from users after onClick clears them.
     */
    StringBuilder userNames;
    StringBuilder userCodes;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_party_activities;
    }

    @Override
    protected void initView() {
        // Picking a date only stores it and opens the time picker, so the calendar and the time
        // text change only when both steps are done. Cancelling the time dialog keeps the earlier
        // values.
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mYear = year;
                mMonthOfYear = monthOfYear;
                mDayOfMonth = dayOfMonth;
                timePickerDialog.show();
            }
        }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));

        // false shows a 12-hour clock, but hourOfDay still arrives as 0 to 23.
        timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // DatePicker's month is zero-based like Calendar's, so it goes in unchanged.
                mCalendar.set(mYear, mMonthOfYear, mDayOfMonth, hourOfDay, minute);
                setDateTextView();
            }
        }, mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), false);

        // Created before getActivityType below adds its request to it.
        mCompositeSubscription = new CompositeSubscription();
        Toolbar mTitleBar = (Toolbar) findViewById(R.id.title_bar);
        setSupportActionBar(mTitleBar);

        llSelectPerson = (LinearLayout) findViewById(R.id.ll_act_persons);
        llSelectPerson.setOnClickListener(this);
        tvActTime = (TextView) findViewById(R.id.tv_act_time);
        tvActPersons = (TextView)findViewById(R.id.tv_act_persons);

        ivActImg = (ImageView) findViewById(R.id.act_image);
        ivActImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addImage();
            }
        });

        llActTime = (LinearLayout) findViewById(R.id.ll_act_time);
        llActTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.show();
            }
        });

        getLocation = (TextView) findViewById(R.id.get_location);
        getLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(AddPartyActivitiesActivity.this,MapActivity.class), REQUEST_CODE_4LOCATION);
            }
        });

        locAddress = (EditText) findViewById(R.id.loc_address);
        actTitle = (TextView) findViewById(R.id.act_title);
        actContent = (TextView) findViewById(R.id.act_content);

        mSpinner = (MySpinner)findViewById(R.id.spinner);
        commit = (Button) findViewById(R.id.commit);
        // The type id stored in mActType is what gets submitted. checkAndSubmit refuses to submit
        // while it is still null.
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                mSpinner.dismissPop();
                mSelectedPosition = pos;
                mActType = mActTypeList.get(pos).getTypeId();
                mSpinner.setText(mActTypeList.get(pos).getTypeName());
            }
        });

        addTitle = (TextView) findViewById(R.id.add_title);
        // A touch near the right edge, over the right-hand compound drawable plus a 36 px margin,
        // clears the form. For example, with a width of 600 and a 48 px drawable, any x above 516
        // counts. Other touches are not consumed. The time, persons and image are not reset.
        addTitle.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        boolean flag = false;
                        Drawable[] drawable = addTitle.getCompoundDrawables();
                        if (drawable.length != 0) {
                            if (motionEvent.getX() > addTitle.getWidth() - drawable[2].getBounds().width() - 36) {
                                mSelectedPosition = -1;
                                mSpinner.setHint("");
                                actTitle.setText("");
                                actContent.setText("");
                                locAddress.setText("");
                                flag = true;
                            }
                        }
                        return flag;
                    }
                }
        );

        // Loads the type list as soon as the views exist; the spinner has no adapter until the
        // list arrives.
        getActivityType();

        commit.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        checkAndSubmit();
                    }
                }
        );
    }

    private void setDateTextView() {
        // A non-empty text here is what checkAndSubmit treats as a chosen time.
        tvActTime.setText(DateTimeUtils.adjustDateToYMDHM(mCalendar.getTime()));
    }

    @Override
    protected void setupView() {
        mCropImageHelper = new CropImageHelper(this, true);
        mUpLoadImagePresenter = new UpLoadImagePresenterImpl(this);
    }

    //获取活动类型
    private void getActivityType() {
        mCompositeSubscription.add(
                HttpMethods.getActivityTypeList(
                        new Subscriber<List<PartyActType>>() {
                            @Override
                            public void onCompleted() {
                            }
                            @Override
                            public void onError(Throwable e) {
                                ExceptionHandler.handle(e);
                            }
                            @Override
                            public void onNext(List<PartyActType> partyActTypes) {
                                // On error ExceptionHandler handles it, and the spinner keeps no
                                // adapter, so no type can be chosen.
                                mActTypeList = partyActTypes;
                                actTypeAdapter = new ActTypeAdapter(AddPartyActivitiesActivity.this, mActTypeList);
                                mSpinner.setAdapter(actTypeAdapter);
                            }
                        }
                )
        );
    }

    /**
     * Checks the fields in a fixed order and shows only the first missing one; for example, an
     * empty title hides every later message. Only when all checks pass are the values copied into
     * fields and sent.
     */
    private void checkAndSubmit() {
        SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = mCalendar.getTime();

        if (TextUtils.isEmpty(actTitle.getText())) {
            showMsg("请输入活动名称！");
        } else if (TextUtils.isEmpty(actContent.getText())) {
            showMsg("请输入活动内容！");
        } else if (TextUtils.isEmpty(locAddress.getText())) {
            showMsg("请输入活动地址！");
        } else if (mActType == null) {
            showMsg("请选择活动类型！");
        } else if (TextUtils.isEmpty(tvActTime.getText())) {
            showMsg("活动时间不为空！");
        } else if (TextUtils.isEmpty(tvActPersons.getText())) {
            showMsg("参会人员不为空！");
        } else if (mActType == null) {
            showMsg("请选择活动类型！");
        } else if (TextUtils.isEmpty(imgUrl)) {
            showMsg("请上传活动图片！");
        } else {
            mActTitle = actTitle.getText().toString();
            mActContent = actContent.getText().toString();
            mActAddr = locAddress.getText().toString();
            // Uses a 24-hour pattern regardless of the 12-hour picker, so a pick of 2:05 PM gives
            // text ending in 14:05.
            mActTime = mFormat.format(date);
            addActivity();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The crop helper sees every result, including ones with null data, before this screen
        // handles its own request codes.
        mCropImageHelper.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker may return null data, which leaves the address, coordinates and
        // persons as they were.
        if (data != null) {
            switch (requestCode) {
                case REQUEST_CODE_4LOCATION:
                    locAddress.setText(data.getStringExtra("locResult"));
                    // Coordinates stay null until a map result arrives and are submitted as they
                    // are.
                    lng = data.getStringExtra("lngResult");
                    lat = data.getStringExtra("latResult");
                    break;
                case REQCODE_SELECT_PERSON:
                    // A null list in the result leaves users null, so the persons text becomes
                    // empty and submission is refused.
                    users = data.getParcelableArrayListExtra(BUNDLE_SELECT_PERSON);
                    tvActPersons.setText(getUserNames());
                    break;
            }
        }
    }

    /**
     * Returns the cached string when it is not blank. Otherwise it appends each user's code
     * followed by a comma, so codes A and B give "A,B," with a trailing comma. With no users it
     * returns "" and caches nothing.
     */
    private String getUserCodes() {
        if (userCodes != null && userCodes.toString().trim().length() > 0) {
            return userCodes.toString();
        }

        if (users == null || users.size() == 0) return "";

        userCodes = new StringBuilder();
        for (User user : users) {
            userCodes = userCodes.append(user.getUserCode()).append(",");
        }
        return userCodes.toString();
    }

    /**
     * Same caching and joining as getUserCodes but with names; the result fills the persons text.
     */
    private String getUserNames() {
        if (userNames != null && userNames.toString().trim().length() > 0) {
            return userNames.toString();
        }

        if (users == null || users.size() == 0) return "";

        userNames = new StringBuilder();
        for (User user : users) {
            userNames = userNames.append(user.getUserName()).append(",");
        }
        return userNames.toString();
    }

    /**
     * Sends all collected values; lng and lat may be null. The success toast shows on completion,
     * while a delivered value sets result code 1 and closes the screen. Errors go to
     * ExceptionHandler and leave the form as it is.
     */
    private void addActivity() {
        mCompositeSubscription.add(
                HttpMethods.addPartyActivity(
                        imgUrl, mActTitle, mActType, mActAddr, lng,
                        lat, mActContent, mActTime, getUserCodes(),
                        new Subscriber<Void>() {
                            @Override
                            public void onCompleted() {
                                showMsg("添加活动成功！");
                            }
                            @Override
                            public void onError(Throwable e) {
                                ExceptionHandler.handle(e);
                            }
                            @Override
                            public void onNext(Void aVoid) {
                                setResult(1);
                                finish();
                            }
                        }
                )
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending type and submit requests so their callbacks do not reach a destroyed
        // screen.
        mCompositeSubscription.unsubscribe();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_act_persons:
                // The current selection is passed in so the picker can start from it. The cached
                // strings are cleared right after launch, so they are rebuilt from the returned
                // list, or from the kept one when the picker is left without choosing.
                Intent intent = new Intent(this, SelectPersonActivity.class);
                intent.putParcelableArrayListExtra(BUNDLE_SELECT_PERSON, users);
                startActivityForResult(intent, REQCODE_SELECT_PERSON);
                userNames = null;
                userCodes = null;
                break;
        }
    }

    @Override
    public void showProgress() {
        // Built once and reused; it is not cancellable, so it stays until hideProgress.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getContext());
            mProgressDialog.setMessage("请稍后");
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.show();
    }

    @Override
    public void hideProgress() {
        // Does nothing if showProgress was never called.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public CompositeSubscription getCompositeSubscription() {
        return mCompositeSubscription;
    }

    /**
     * Opens the image source dialog; the picked image comes back through onGetImageResult.
     */
    public void addImage() {
        mCropImageHelper.showSelectImageDialog(this, this.getSupportFragmentManager());
    }

    @Override
    public void onGetImageResult(Uri imageUri) {
        // Hands the picked image to the presenter created in setupView, which starts the upload.
        mUpLoadImagePresenter.uploadImage(imageUri, null);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public String getUploadUrl() {
        // Relative endpoint for the activity image upload, reported to the upload presenter.
        return "activity.module?method=addActivityImg";
    }

    @Override
    public void onUploadSuccess(String resp) {

    }

    @Override
    public void onUploadFail() {

    }

    @Override
    public void setImageUrl(@Nullable String imageUrl) {
        // trimToEmpty turns null into "", so an upload that yields no URL keeps checkAndSubmit's
        // image check blocking submission.
        imgUrl = StringUtils.trimToEmpty(imageUrl);
    }

    @Override
    public void setNativeImageUrl(@Nullable String nativeImageUrl) {
        // Shows the local copy as the preview; decodeFile returns null for an unreadable path,
        // which clears the image.
        ivActImg.setImageBitmap(BitmapFactory.decodeFile(nativeImageUrl));
    }
}
