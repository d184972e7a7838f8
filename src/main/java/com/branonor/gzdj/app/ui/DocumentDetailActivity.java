/*
 * Shows one document's details, its attachments and their downloads. initView reads the "doc_id"
 * extra, looks up the views, builds the download notification and calls the presenter's
 * loadContent. When setContent and setAttachFileList are called they fill the views, store the
 * stat, reply and ack URLs that the click handlers read later, and build one row per attachment.
 * Download progress comes back through onStartDownload, showDownloadNotification and
 * onFinishDownload. The two row callbacks find a row by the file's index in mAttachFiles, so they
 * only work for elements of the list last passed to setAttachFileList. Permission results and
 * onDestroy are passed on to the presenter.
 */
package com.branonor.gzdj.app.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.bean.AttachFile;
import com.branonor.gzdj.app.bean.Document;
import com.branonor.gzdj.app.presenter.DocumentDetailPresenter;
import com.branonor.gzdj.app.presenter.DocumentDetailPresenterImpl;
import com.branonor.gzdj.app.util.DateTimeUtils;
import com.branonor.gzdj.app.util.FileUtils;
import com.branonor.gzdj.app.util.TitleBarHelper;
import com.branonor.gzdj.app.view.DocumentDetailView;
import com.branonor.gzdj.app.widget.TitleBar;

import java.util.List;

public class DocumentDetailActivity extends BaseActivity implements DocumentDetailView {
    /**
     * Every download notification uses this one id, so each progress update replaces the same
     * entry and cancel removes it.
     */
    public static final int DOWNLOAD_ID = 1;
    /**
     * Set in setContent and handed to HandInActivity when the receipt action is tapped; it is
     * still null if the action is tapped before setContent has run.
     */
    private String     ackUrl;
    private TextView   mTitle;
    private TextView   mDate;
    private TextView   mStat;
    private TextView   mReply;
    private TextView   mContent;
    private String     statUrl;
    private String     replyUrl;
    private String     mDocId;
    private LinearLayout       attachLayout;
    private View               attachLayoutLine;
    private int                attachNum;
    private NotificationManager  mNotifyManager;
    private DocumentDetailPresenter mPresenter;
    private NotificationCompat.Builder mBuilder;

    /**
     * Kept so the download callbacks can map an AttachFile to a row: the child index in
     * attachLayout equals the list index, and indexOf matches files by equals.
     */
    private List<AttachFile> mAttachFiles;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_document_detail;
    }

    @Override
    protected void initView() {
        // The presenter must exist before loadContent is called at the end of this method.
        mPresenter = new DocumentDetailPresenterImpl(this);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        TitleBarHelper.initTitleBar(this, titleBar, "公文详情");
        // From KitKat on, the status bar is made translucent and the title bar is marked immersive
        // so it can lay out beneath it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            titleBar.setImmersive(true);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        Intent intent = getIntent();
        mDocId = intent.getStringExtra("doc_id");
        // The submit-receipt action appears only when the caller puts "report" as true; a missing
        // extra counts as false.
        if (titleBar != null && intent.getBooleanExtra("report", false)) {
            titleBar.setActionTextColor(Color.WHITE);
            titleBar.addAction(new TitleBar.Action() {
                @Override
                public String getText() {
                    return "提交回执";
                }

                @Override
                public int getDrawable() {
                    return 0;
                }

                @Override
                public void performAction(View view) {
                    // ackUrl and mDocId are read when the action is tapped, not when it is added,
                    // so it sends whatever setContent last stored.
                    Intent intent = new Intent(DocumentDetailActivity.this, HandInActivity.class);
                    intent.putExtra("ack_url", ackUrl);
                    intent.putExtra("doc_id",mDocId);
                    startActivity(intent);
                }
            });
        }
        mTitle = (TextView) findViewById(R.id.title);
        mDate = (TextView) findViewById(R.id.date);
        mStat = (TextView) findViewById(R.id.stat);
        mReply = (TextView) findViewById(R.id.reply);
        mContent = (TextView) findViewById(R.id.tv_content);
        attachLayout = (LinearLayout) findViewById(R.id.attach_list);
        attachLayoutLine = findViewById(R.id.attach_list_line);
        // Called only after every view field is assigned, since the content callbacks write into
        // those views.
        mPresenter.loadContent();
        mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // One builder is reused for the whole download; showDownloadNotification only changes its
        // text, progress and content intent before each notify.
        mBuilder = new NotificationCompat.Builder(this)
                .setContentTitle("文档下载")
                .setContentText("下载中...")
                .setSmallIcon(R.mipmap.ic_launcher);
    }


    @Override
    protected void setupView() {
        // The URLs are read at click time, and both links are visible only when setContent got a
        // showStat of 1.
        mStat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DocumentDetailActivity.this, WebViewActivity.class);
                intent.putExtra("title", "下级单位办理统计");
                intent.putExtra("url", statUrl);
                startActivity(intent);
            }
        });
        mReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DocumentDetailActivity.this, WebViewActivity.class);
                intent.putExtra("title", "回执信息");
                intent.putExtra("url", replyUrl);
                startActivity(intent);
            }
        });

    }


    @Override
    public void setAttachFileList(List<AttachFile> data) {
        mAttachFiles = data;
        // Old rows are removed so a repeated call replaces the list instead of appending, keeping
        // child indexes equal to list positions.
        attachLayout.removeAllViews();
        attachLayout.setVisibility(View.VISIBLE);
        attachLayoutLine.setVisibility(View.VISIBLE);
        int i = 0;
        for (final AttachFile file : data) {
            View layout = View.inflate(this, R.layout.item_attach, null);
            TextView attachTitle = (TextView) layout.findViewById(R.id.tv_title);
            TextView preview = (TextView) layout.findViewById(R.id.tv_preview);
            TextView download = (TextView) layout.findViewById(R.id.tv_download);
            attachTitle.setText(file.getAttachName());
            // A non-null save path means the file is already on the device, so the button opens
            // it; otherwise the button asks the presenter to download it.
            if (file.getSavePath() != null) {
                download.setText("打开");
                download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = FileUtils.getFileOpenIntent(DocumentDetailActivity.this, file.getSavePath());
                        PackageManager pm = getPackageManager();
                        // resolveActivity returns null when no installed app handles the intent;
                        // startActivity would then throw, so a toast is shown instead.
                        ComponentName cn = intent.resolveActivity(pm);
                        if (cn != null) {
                            startActivity(intent);
                        } else {
                            showMsg("没有合适的程序打开该文件!");
                        }
                    }
                });
            } else {
                download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPresenter.downloadFile(file);
                    }
                });
            }

            // Inserting at index i keeps child i paired with data.get(i), which onStartDownload
            // and onFinishDownload depend on.
            attachLayout.addView(layout, i);
            preview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(DocumentDetailActivity.this, DocumentPreviewActivity.class);
                    // Preview is given the attachment path, not the local save path, so it works
                    // whether or not the file was downloaded.
                    intent.putExtra("path", file.getAttachPath());
                    intent.putExtra("title", file.getAttachName());
                    startActivity(intent);
                }
            });
            i++;
        }
    }

    @Override
    public String getDocId() {
        return mDocId;
    }

    @Override
    public void setContent(Document document) {
        // A showStat of 1 shows both links; any other value hides them with GONE so they take no
        // space.
        if (document.getShowStat() == 1) {
            mStat.setVisibility(View.VISIBLE);
            // setFlags replaces the paint's flags with the underline flag alone rather than adding
            // it to the existing ones.
            mStat.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            mReply.setVisibility(View.VISIBLE);
            mReply.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        } else {
            mStat.setVisibility(View.GONE);
            mReply.setVisibility(View.GONE);
        }
        statUrl = document.getStatUrl();
        replyUrl = document.getReplyUrl();
        ackUrl = document.getAckUrl();
        // The content is HTML, so Html.fromHtml turns its markup into styled text for the
        // TextView.
        mContent.setText(Html.fromHtml(document.getDocContent()));
        mTitle.setText(document.getTitle());
        mDate.setText(DateTimeUtils.adjustDate(document.getCreateTime()));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The presenter gets the result after the base class, so it can act on the grant outcome
        // for its own request codes.
        mPresenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public Activity getActivity() {
        return this;
    }


    /**
     * The arguments pick one of three cases: a non-null path means the download finished, a
     * progress of zero or more is an update, and anything else cancels the notification.
     */
    @Override
    public void showDownloadNotification(long progress, long max, String path) {
        if (path != null) {
            mBuilder.setContentText("下载完成，文件保存在" + path)
                    .setProgress(0, 0, false);
            // The open intent is built here and also wrapped in the notification below, so the
            // file opens at once if an app can handle it, and again when the notification is
            // tapped.
            Intent intent = FileUtils.getFileOpenIntent(DocumentDetailActivity.this, path);
            PackageManager pm = getPackageManager();
            ComponentName cn = intent.resolveActivity(pm);
            if (cn != null) {
                startActivity(intent);
            }
            PendingIntent pi = PendingIntent.getActivities(this, 0, new Intent[]{intent}, 0);
            mBuilder.setContentIntent(pi);
            mNotifyManager.notify(DOWNLOAD_ID, mBuilder.build());
        } else if (progress >= 0) {
            // The percentage is computed in double to avoid integer division: 2,500 of 10,000
            // bytes gives 0.25 × 100 = 25. With a max of 0 the division gives infinity or NaN,
            // which the int cast turns into Integer.MAX_VALUE or 0.
            mBuilder.setProgress(100, (int) ((double) progress / max * 100), false);
            mNotifyManager.notify(DOWNLOAD_ID, mBuilder.build());
        } else {
            // A null path with a negative progress removes the download notification.
            mNotifyManager.cancel(DOWNLOAD_ID);
        }
    }

    @Override
    public void onStartDownload(AttachFile file) {
        // indexOf returns the file's position in the list given to setAttachFileList, which is
        // also its row index in attachLayout.
        View view = attachLayout.getChildAt(mAttachFiles.indexOf(file));
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        TextView download = (TextView) view.findViewById(R.id.tv_download);
        progressBar.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the button's space, so the row does not shift while the
        // progress bar shows.
        download.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onFinishDownload(final String savePath, AttachFile file) {
        View view = attachLayout.getChildAt(mAttachFiles.indexOf(file));
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        TextView download = (TextView) view.findViewById(R.id.tv_download);
        progressBar.setVisibility(View.GONE);
        // A null savePath is a failed download: the button comes back with its old label and
        // listener, so tapping it starts the download again.
        if (savePath != null) {
            showMsg("下载完成");
            download.setText("打开");
            // On success the listener is swapped for one that opens the saved file, the same as
            // rows built with an existing save path.
            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = FileUtils.getFileOpenIntent(DocumentDetailActivity.this, savePath);
                    PackageManager pm = getPackageManager();
                    ComponentName cn = intent.resolveActivity(pm);
                    if (cn != null) {
                        startActivity(intent);
                    } else {
                        showMsg("没有合适的程序打开该文件!");
                    }
                }
            });
        }
        download.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is told after the base teardown so it can release whatever it holds for
        // this view.
        mPresenter.onDestroy();
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
