/*
 * An Android screen where an organisation fills in and publishes a volunteer activity. initView
 * builds three date-then-time picker pairs, binds the form views and starts loading the base,
 * class and project choices from the server into the three spinners. setupView wires the clicks.
 * Dates, the map-chosen place and the uploaded image URL are written into fields. addActivity
 * checks those fields in a fixed order and posts them. The three picker pairs share mCalendar and
 * the mYear/mMonthOfYear/mDayOfMonth fields. Every network call is added to
 * mCompositeSubscription, which onDestroy unsubscribes.
 */
package com.branonor.gzdj.app.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.adapter.BaseInfoAdapter;
import com.branonor.gzdj.app.adapter.ClassInfoAdapter;
import com.branonor.gzdj.app.adapter.ProjectInfoAdapter;
import com.branonor.gzdj.app.bean.AttrInfo;
import com.branonor.gzdj.app.http.ExceptionHandler;
import com.branonor.gzdj.app.http.HttpMethods;
import com.branonor.gzdj.app.presenter.UpLoadImagePresenter;
import com.branonor.gzdj.app.presenter.UpLoadImagePresenterImpl;
import com.branonor.gzdj.app.util.CropImageHelper;
import com.branonor.gzdj.app.util.DateTimeUtils;
import com.branonor.gzdj.app.view.BaseExtendView;
import com.branonor.gzdj.app.view.CropImageView;
import com.branonor.gzdj.app.view.UploadImageView;
import com.branonor.gzdj.app.widget.BaseSpinner;
import com.branonor.gzdj.app.widget.ClassSpinner;
import com.branonor.gzdj.app.widget.ProjectSpinner;

import java.util.Calendar;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

/**
 * 机构发布志愿者活动
 */
public class CreateVolunteer4PublishActivity extends BaseActivity implements View.OnClickListener, BaseExtendView, CropImageView , UploadImageView{
	
	/**
	 * Request code for the MapActivity launch; onActivityResult matches it to read the place name
	 * and coordinates.
	 */
	private final static int REQUEST_CODE_4LOCATION = 13;
	private CompositeSubscription mCompositeSubscription;
	private CropImageHelper mCropImageHelper;
	private UpLoadImagePresenter mUpLoadImagePresenter;
	private EditText etTitle,etContent, etDetail, tvPersonCt;
	private TextView tvPlace, tvStartTm, tvEndTm, tvSignEndTm,tvData;
	/**
	 * Scratch state for the attribute response: the whole response re-serialised as JSON text, and
	 * the raw JSON array text of each list. lng and lat come only from the map result.
	 */
	JSONObject jsonObject;
	private String jsonStr, classStr, projectStr, baseStr, lng, lat;
	private ProjectSpinner msProject;
	private ClassSpinner msClass;
	private BaseSpinner msBase;
	private ProjectInfoAdapter projectAdapter;
	private ClassInfoAdapter classAdapter;
	private BaseInfoAdapter baseAdapter;
	private ImageView ivImage;
	private Button btnCommit;
	/**
	 * The first three hold the tag of the type_text view in the chosen spinner row. imgUrl is set
	 * by setImageUrl after an upload; while it is empty, addActivity refuses to submit.
	 */
	private String selectedProject, selectedBase, selectedClass, imgUrl;
	private ProgressDialog mProgressDialog;
	
	/**
	 * One calendar serves all three time pickers: each one writes the picked date and time into it
	 * and then formats it into a text view. Its value when initView runs also seeds the pickers'
	 * initial date and time.
	 */
	private Calendar mCalendar = Calendar.getInstance();
	DatePickerDialog actStartDt ;//开始
	DatePickerDialog actEndDt ;//结束
	DatePickerDialog actSignEndDt ;//报名截止
	TimePickerDialog actStartTm ;
	TimePickerDialog actEndTm ;
	TimePickerDialog actSignEndTm ;
	/**
	 * Date chosen in whichever date dialog fired last, held until its time dialog completes.
	 * monthOfYear is zero-based in both DatePicker and Calendar, so it is passed to Calendar.set
	 * unchanged.
	 */
	int mYear;
	int mMonthOfYear;
	int mDayOfMonth;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_add_volunteer_4publish;
	}

	@Override
	protected void initView() {
		// Must exist before initSpinnerData runs below, because that call adds its subscription
		// here.
		mCompositeSubscription = new CompositeSubscription();
		// 裁剪有关
		mCropImageHelper = new CropImageHelper(this, true);
		// 图片上传有关
		mUpLoadImagePresenter = new UpLoadImagePresenterImpl(this);
		
		//开始日期监听
		actStartDt = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    mYear = year;
                    mMonthOfYear = monthOfYear;
            	    mDayOfMonth = dayOfMonth;
                    actStartTm.show();
            }
        }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
		
		//结束日期监听
		actEndDt = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    mYear = year;
                    mMonthOfYear = monthOfYear;
                    mDayOfMonth = dayOfMonth;
                    actEndTm.show();
            }
        }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
		
		
		//报名截止日期监听
		actSignEndDt = new DatePickerDialog (this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    mYear = year;
                    mMonthOfYear = monthOfYear;
                    mDayOfMonth = dayOfMonth;
                    actSignEndTm.show();
            }
        }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
		
		//开始时间监听
		actStartTm = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
	            @Override
	            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
	            	    // Merges the stored date with the picked hour and minute. This
	            	    // Calendar.set overload leaves seconds and milliseconds as they were, but
	            	    // the display format shows only up to minutes.
	            	    mCalendar.set(mYear, mMonthOfYear, mDayOfMonth, hourOfDay, minute);
	            	    // 1 selects the start-time text view in setDateTextView.
	            	    setDateTextView(1);
	            }
	        }, mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), false);
	
	    //结束时间监听
		actEndTm = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
		            @Override
		            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		            	   mCalendar.set(mYear, mMonthOfYear, mDayOfMonth, hourOfDay, minute);
		            	   setDateTextView(2);
		            }
		        }, mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), false);
	
	
	    //报名截止监听
        actSignEndTm = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
		            @Override
		            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		            	   mCalendar.set(mYear, mMonthOfYear, mDayOfMonth, hourOfDay, minute);
		            	   setDateTextView(3);
		            }
		          }, mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), false);
	

		Toolbar titleBar = this.findViewById(R.id.title_bar);
		this.setSupportActionBar(titleBar);

		etTitle = this.findViewById(R.id.act_title);
		tvPlace = this.findViewById(R.id.act_place);
		msProject = this.findViewById(R.id.spinner_project);
		tvStartTm = this.findViewById(R.id.act_start_time);
		tvEndTm = this.findViewById(R.id.act_end_time);
		tvSignEndTm = this.findViewById(R.id.act_sign_end_time);
		msBase = this.findViewById(R.id.spinner_base);
		msClass = this.findViewById(R.id.spinner_class);
		tvPersonCt = this.findViewById(R.id.act_person_ct);
		etContent = this.findViewById(R.id.act_content);
		etDetail = this.findViewById(R.id.act_detail);
		ivImage = this.findViewById(R.id.act_image);
		btnCommit = this.findViewById(R.id.commit);

		// Runs after the spinners are found, because the response handler sets adapters on them.
		this.initSpinnerData();
	}

	@Override
	protected void setupView() {
		tvPlace.setOnClickListener(this);
		tvStartTm.setOnClickListener(this);
        tvEndTm.setOnClickListener(this);
        tvSignEndTm.setOnClickListener(this);
		ivImage.setOnClickListener(this);
		btnCommit.setOnClickListener(this);

		// 项目
		msProject.setOnItemSelectedListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				msProject.dismissPop();
				tvData = view.findViewById(R.id.type_text);
				msProject.setText(tvData.getText().toString());
				selectedProject = tvData.getTag().toString();
			}
		});		
		
		// 基地
		msBase.setOnItemSelectedListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				msBase.dismissPop();
				tvData = view.findViewById(R.id.type_text);
				msBase.setText(tvData.getText().toString());
				selectedBase = tvData.getTag().toString();
			}
		});
		
		// 分类
		msClass.setOnItemSelectedListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				msClass.dismissPop();
				tvData = view.findViewById(R.id.type_text);
				msClass.setText(tvData.getText().toString());
				selectedClass = tvData.getTag().toString();
			}
		});

		// This listener replaces the activity-level one set on tvPlace above, so a place click
		// always goes through this listener.
		tvPlace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(CreateVolunteer4PublishActivity.this, MapActivity.class),
						REQUEST_CODE_4LOCATION);
			}
		});

		// Likewise replaces the earlier listener on the commit button. The activity's onClick has
		// no case for this button.
		btnCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addActivity();
			}
		});

	}

	/**
	 * The checks run in form order; the first failing check shows its message and nothing is sent.
	 * Only when every check passes is the request built. Example: with a title and place filled in
	 * but no project chosen, the user sees the project prompt and the later fields are not
	 * checked.
	 */
	private void addActivity() {
		if (TextUtils.isEmpty(etTitle.getText())) {
			showMsg("请输入活动名称！");
		} else if (TextUtils.isEmpty(tvPlace.getText())) {
			showMsg("请选择活动地点！");
		} else if (TextUtils.isEmpty(selectedProject)) {
			showMsg("请选择所属项目！");
		} else if (TextUtils.isEmpty(tvStartTm.getText())) {
			showMsg("请选择开始时间！");
		} else if (TextUtils.isEmpty(tvEndTm.getText())) {
			showMsg("请选择结束时间！");
		} else if (TextUtils.isEmpty(tvSignEndTm.getText())) {
			showMsg("请选择报名截止时间！");
		} else if (TextUtils.isEmpty(selectedBase)) {
			showMsg("请选择所属基地！");
		} else if (TextUtils.isEmpty(selectedClass)) {
			showMsg("请选择所属分类！");
		} else if (TextUtils.isEmpty(tvPersonCt.getText())) {
			showMsg("请填写志愿者名额！");
		} else if (TextUtils.isEmpty(etContent.getText())) {
			showMsg("请填写活动摘要！");
		} else if (TextUtils.isEmpty(etDetail.getText())) {
			showMsg("请填写活动详情！");
		} else if (TextUtils.isEmpty(imgUrl)) {
			showMsg("请上传活动图片！");
		}  else {
			HashMap<String, String> params = new HashMap<>();
			params.put("name", trim(etTitle.getText()));
			// lat and lon are whatever the last map result supplied; they are not checked above.
			params.put("lat", lat);
			params.put("lon", lng);
			params.put("addr", tvPlace.getText().toString());
			params.put("baseId", selectedBase);
			params.put("classId", selectedClass);
			params.put("projectId", selectedProject);
			params.put("abstract", trim(etContent.getText()));
			params.put("content", trim(etDetail.getText()));
			// All three times are sent as the displayed text, in the format produced by
			// DateTimeUtils.adjustDateToYMDHM.
			params.put("beginTime", tvStartTm.getText().toString());
			params.put("endTime", tvEndTm.getText().toString());
			params.put("deadlineTime", tvSignEndTm.getText().toString());
			params.put("limit", trim(tvPersonCt.getText()));
			params.put("img", imgUrl);

			// Kept in the composite so it is cancelled if the screen is destroyed mid-request. The
			// success toast shows on completion, while onNext sets the result and closes the
			// screen.
			mCompositeSubscription.add(HttpMethods.addVolunteerActivity(params, new Subscriber<Void>() {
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
							// Result code 1 tells the launching screen an activity was added.
							setResult(1);
							finish();
						}

					}));
		}
	}

	private String trim(Editable editable) {
		// Leading and trailing whitespace is dropped, so a field holding only spaces is sent as an
		// empty string.
		return StringUtils.trimToEmpty(editable.toString());
	}

	/**
	 * A single request with the "base" argument returns all three lists. fastjson re-serialises
	 * the result to text, then org.json reads the classList, projectList and baseList keys. Each
	 * key is read in its own try, so a missing key only leaves its own string as it was, and the
	 * other lists still load.
	 */
	private void initSpinnerData() {
		mCompositeSubscription.add(HttpMethods.getAllVolunteerAttributes("base",new Subscriber<Object>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						ExceptionHandler.handle(e);
					}

					@Override
					public void onNext(Object object) {
						if (object != null) {
		                    jsonStr=JSON.toJSONString(object);//获取后台返回的Responsebody
                            try {
                            	jsonObject = new JSONObject(jsonStr);
    							classStr = jsonObject.getString("classList");
    						} catch (JSONException e) {
    							Log.e("ERROR", e.getMessage());
    						}
                            
                            try {
								projectStr = jsonObject.getString("projectList");
                            } catch (JSONException e) {
                            	Log.e("ERROR", e.getMessage());
                            }
                            
                            try {
    							baseStr = jsonObject.getString("baseList");
    						} catch (JSONException e) {
    							Log.e("ERROR", e.getMessage());
    						}
                            
                            // A spinner gets an adapter only when its list text is non-blank.
                            // Otherwise it keeps whatever it had, and its selection stays empty,
                            // which blocks submission.
                            if(baseStr != null && baseStr.trim().length()>0 ) {
                                baseAdapter = new BaseInfoAdapter(CreateVolunteer4PublishActivity.this, JSON.parseArray(baseStr, AttrInfo.class));
                                msBase.setAdapter(baseAdapter);
                            }
                            
                            if (classStr != null && classStr.trim().length()>0 ) {
                                classAdapter = new ClassInfoAdapter(CreateVolunteer4PublishActivity.this, JSON.parseArray(classStr, AttrInfo.class));
                                msClass.setAdapter(classAdapter);
							}
                            
                            if (projectStr != null && projectStr.trim().length()>0 ) {
                                projectAdapter = new ProjectInfoAdapter(CreateVolunteer4PublishActivity.this, JSON.parseArray(projectStr, AttrInfo.class));
	                            msProject.setAdapter(projectAdapter);
							}
						}
					}
				}));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels every pending request, so their callbacks no longer arrive.
		mCompositeSubscription.unsubscribe();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		// android.R.id.home is the toolbar's up arrow; it behaves like the back button.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			ret = true;
		} else {
			ret = super.onOptionsItemSelected(item);
		}

		return ret;
	}

	@Override
	public void onClick(View v) {
		// Dispatches the clicks registered in setupView, using the clicked view's id.
		switch (v.getId()) {
		case R.id.act_image:
			addImage();
			break;
		
		case R.id.act_place:
			startActivityForResult(new Intent(this, MapActivity.class), REQUEST_CODE_4LOCATION);
			break;
		
		case R.id.act_start_time:
			// Opens the date dialog; its listener then opens the matching time dialog.
			actStartDt.show();
			break;
			
		case R.id.act_end_time:
			actEndDt.show();
			break;
		
		case R.id.act_sign_end_time:
			actSignEndDt.show();
			break;
		}
	}
	
	/**
	 * 1 writes the start time, 2 the end time and 3 the sign-up deadline. Any other value changes
	 * nothing. All three format the shared mCalendar.
	 */
	private void setDateTextView(int dateType){
        if (dateType == 1) {
            tvStartTm.setText(DateTimeUtils.adjustDateToYMDHM(mCalendar.getTime()));
		}else if (dateType == 2) {
            tvEndTm.setText(DateTimeUtils.adjustDateToYMDHM(mCalendar.getTime()));
		}else if (dateType == 3) {
			tvSignEndTm.setText(DateTimeUtils.adjustDateToYMDHM(mCalendar.getTime()));
		}
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The crop helper sees every result first, so image pick and crop results are handled
		// there. Location results are handled below.
		mCropImageHelper.onActivityResult(requestCode, resultCode, data);
		// With no data, such as a cancelled map screen, the place and coordinates keep their
		// previous values.
		if (data != null) {
			if (requestCode == REQUEST_CODE_4LOCATION) {
				// The extras locResult, lngResult and latResult must match the keys MapActivity
				// puts in its result.
				tvPlace.setText(data.getStringExtra("locResult"));
				lng = data.getStringExtra("lngResult");
				lat = data.getStringExtra("latResult");
			}
		}
	}


	// 活动图片
	public void addImage() {
		// Shows the source-choice dialog. The chosen file comes back to this activity through
		// onGetImageResult.
		mCropImageHelper.showSelectImageDialog(this, getSupportFragmentManager());
	}

	@Override
	public void onGetImageResult(Uri fileUri) {
		// Hands the file to the upload presenter built with this activity as its view. The
		// presenter's callbacks below set the preview and the URL.
		mUpLoadImagePresenter.uploadImage(fileUri, null);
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
	public void setImageUrl(@Nullable String url) {
		// trimToEmpty turns null into an empty string, and addActivity treats that as "no image
		// uploaded".
		imgUrl = StringUtils.trimToEmpty(url);
	}

	@Override
	public void setNativeImageUrl(@Nullable String imagePath) {
		// BitmapFactory.decodeFile returns null for a path it cannot decode, which clears the
		// preview.
		ivImage.setImageBitmap(BitmapFactory.decodeFile(imagePath));
	}

	@Override
	public String getUploadUrl() {
		// Upload endpoint path handed to the presenter, relative to the HTTP layer's base address.
		return "volunteer.module?method=addActivityImg";
	}

	@Override
	public void showProgress() {
		// Created once on first use and reused. Setting it non-cancellable keeps it on screen
		// until hideProgress dismisses it.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(getContext());
			mProgressDialog.setMessage("请稍后");
			mProgressDialog.setCancelable(false);
		}
		mProgressDialog.show();
	}

	@Override
	public void hideProgress() {
		// Safe to call before showProgress; nothing happens until the dialog exists.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onUploadFail() {
		
	}

	@Override
	public void onUploadSuccess(String url) {
		
	}
	
	@Override
	public CompositeSubscription getCompositeSubscription() {
		return mCompositeSubscription;
	}

}
