/*
 * Shows read-only details of one Pairing passed in the intent under "pairing". The details form
 * two parallel groups, JG and ZB, each with a name, type, secretary, member count, contact, phone
 * and remark. initView reads the extra and finds the fourteen TextViews. setupView fills them, so
 * it relies on initView having run first. The toolbar's home item acts as back.
 */
package com.branonor.gzdj.app.ui;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.bean.Pairing;

public class PairingDetailActivity extends BaseActivity {

    private TextView mNameJG;
    private TextView mTypeJG;
    private TextView mSecretaryJG;
    private TextView mCountJG;
    private TextView mContactJG;
    private TextView mPhoneJG;
    private TextView mRemarkJG;
    private TextView mNameZB;
    private TextView mTypeZB;
    private TextView mSecretaryZB;
    private TextView mCountZB;
    private TextView mContactZB;
    private TextView mPhoneZB;
    private TextView mRemarkZB;
    private Pairing mPairing;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pairing_detail;
    }

    @Override
    protected void setupView() {

        // The Toolbar is set as the support action bar so that its home item reaches
        // onOptionsItemSelected.
        setSupportActionBar((Toolbar) findViewById(R.id.title_bar));

        // Without the extra, mPairing is null and every field keeps the text from its layout.
        if (mPairing != null) {
            mNameJG.setText(mPairing.getJgName());
            mTypeJG.setText(mPairing.getJgOrganProp());
            mSecretaryJG.setText(mPairing.getJgSecretary());
            // Counts are turned into strings because TextView.setText(int) treats an int as a
            // string resource id.
            mCountJG.setText(String.valueOf(mPairing.getJgMemberCount()));
            mContactJG.setText(mPairing.getJgContactName());
            mPhoneJG.setText(mPairing.getJgContactPhone());
            mRemarkJG.setText(mPairing.getJgDesc());
            mNameZB.setText(mPairing.getZbName());
            mTypeZB.setText(mPairing.getZbOrganProp());
            mSecretaryZB.setText(mPairing.getZbSecretary());
            mCountZB.setText(String.valueOf(mPairing.getZbMemberCount()));
            mContactZB.setText(mPairing.getZbContactName());
            mPhoneZB.setText(mPairing.getZbContactPhone());
            mRemarkZB.setText(mPairing.getZbDesc());
        }
    }

    @Override
    protected void initView() {
        // The extra must be a Serializable Pairing; a missing extra gives null.
        mPairing = (Pairing) getIntent().getSerializableExtra("pairing");
        mNameJG = (TextView) findViewById(R.id.tv_name_jg);
        mTypeJG = (TextView) findViewById(R.id.tv_type_jg);
        mSecretaryJG = (TextView) findViewById(R.id.tv_secretary_jg);
        mCountJG = (TextView) findViewById(R.id.tv_count_jg);
        mContactJG = (TextView) findViewById(R.id.tv_contact_jg);
        mPhoneJG = (TextView) findViewById(R.id.tv_phone_jg);
        mRemarkJG = (TextView) findViewById(R.id.tv_remark_jg);
        mNameZB = (TextView) findViewById(R.id.tv_name_zb);
        mTypeZB = (TextView) findViewById(R.id.tv_type_zb);
        mSecretaryZB = (TextView) findViewById(R.id.tv_secretary_zb);
        mCountZB = (TextView) findViewById(R.id.tv_count_zb);
        mContactZB = (TextView) findViewById(R.id.tv_contact_zb);
        mPhoneZB = (TextView) findViewById(R.id.tv_phone_zb);
        mRemarkZB = (TextView) findViewById(R.id.tv_remark_zb);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The home arrow behaves like the back button; every other item goes to the default
            // handling.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
