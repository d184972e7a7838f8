/*
 * Lists questionnaires with keyword search, pull-to-refresh and pull-up paging. The presenter's
 * loadList fetches a first page that arrives in setListView, and loadListAdditionally fetches a
 * numbered page that arrives in addListView. mPageHasLoad counts pages held, and hasNoMoreItem
 * records an empty page. hideProgress passes that flag on to the list view. The search key is kept
 * in mSearchKey so refresh and paging keep the same filter.
 */
package com.branonor.gzdj.app.ui;

import android.content.Intent;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.adapter.QuestionnaireAdapter;
import com.branonor.gzdj.app.bean.Question;
import com.branonor.gzdj.app.presenter.QuestionPresenter;
import com.branonor.gzdj.app.presenter.QuestionPresenterImpl;
import com.branonor.gzdj.app.util.TitleBarHelper;
import com.branonor.gzdj.app.view.QuestionnaireView;
import com.branonor.gzdj.app.widget.PullUpLoadListView;
import com.branonor.gzdj.app.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class QuestionnaireActivity extends BaseActivity implements QuestionnaireView, SwipeRefreshLayout.OnRefreshListener {

    private TitleBar titleBar;
    private SwipeRefreshLayout mRefreshLayout;
    private QuestionnaireAdapter adapter;
    private EditText mSearchEditText;
    private View mSearchButton;
    private String mSearchKey;
    private QuestionPresenter mPresenter;
    private PullUpLoadListView questionListView;
    private List<Question> mQuestList;
    /**
     * Set by an empty additional page, cleared by a fresh first page, and passed to the list view
     * in hideProgress.
     */
    private boolean hasNoMoreItem = false;
    private int mPageHasLoad = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_questionnaire;
    }

    @Override
    protected void initView() {
        mPresenter = new QuestionPresenterImpl(this);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        TitleBarHelper.initTitleBar(this, titleBar, "调查问卷");

        // From KitKat on, the status bar is made translucent and the title bar is set to
        // immersive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            titleBar.setImmersive(true);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        mSearchButton = findViewById(R.id.bt_search);
        mSearchEditText = (EditText) findViewById(R.id.et_search);
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the box re-runs the search with the empty text, so the list reloads
                // without a filter.
                if (s.length() == 0) {
                    mSearchButton.performClick();
                }
            }
        });

        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                // The keyboard's search action acts like the search button and is reported as
                // handled; other actions are left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mSearchButton.performClick();
                    result = true;
                }
                return result;
            }
        });

        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchKey = mSearchEditText.getText().toString();
                mPresenter.loadList(mSearchKey,false);
            }
        });


        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
        if (mRefreshLayout != null) {
            mRefreshLayout.setOnRefreshListener(this);
        }

        questionListView = (PullUpLoadListView) findViewById(R.id.study_list);
        adapter = new QuestionnaireAdapter(this,R.layout.item_questionnaire, new ArrayList<Question>());
        questionListView.setAdapter(adapter);
        questionListView.setOnPullUpLoadListener(new PullUpLoadListView.pullUpLoadListener() {
            @Override
            public void pullUpLoading() {
                // For example, after setListView sets mPageHasLoad to 1, a pull-up asks for page 2
                // with the current key, which is null until a search runs.
                mPresenter.loadListAdditionally(mPageHasLoad+1, mSearchKey,false);
            }
        });

        questionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(QuestionnaireActivity.this,StudyDetailActivity.class);
                // The tapped row is looked up in mQuestList, the list given to the adapter, and
                // its quest id is passed to StudyDetailActivity as "doc_id".
                intent.putExtra("doc_id",mQuestList.get(position).getQuestId());
                startActivity(intent);
            }
        });
        // The first load uses a null key, which means no search filter.
        mPresenter.loadList(null,false);

    }

    @Override
    protected void setupView() {
        // Keeps the soft keyboard hidden when the screen opens, even though the search box is
        // present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onRefresh() {
        // Refresh reloads the first page with whatever key the last search used.
        mPresenter.loadList(mSearchKey,false);
    }

    @Override
    public void showProgress() {
        mRefreshLayout.setRefreshing(true);
    }

    @Override
    public void hideProgress() {
        mRefreshLayout.setRefreshing(false);
        // Also ends the pull-up state, telling the list view whether the list has run out.
        questionListView.onPullUpLoadFinished(hasNoMoreItem);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.onDestroy();
    }

    @Override
    public void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setListView(List<Question> studyList) {
        mQuestList = studyList;
        adapter.setData(studyList);
        // One page is now held, so the next pull-up requests page 2, and the list may go on.
        mPageHasLoad = 1;
        hasNoMoreItem = false;
    }

    @Override
    public void addListView(List<Question> studyList) {
        // An empty page marks the end and leaves the page count unchanged; for example, with pages
        // 1 to 3 held, an empty page 4 keeps mPageHasLoad at 3 and sets hasNoMoreItem.
        if(studyList.isEmpty()){
            hasNoMoreItem = true;
        }else{
            mQuestList.addAll(studyList);
            adapter.addData(studyList);
            mPageHasLoad++;
        }
    }
}
