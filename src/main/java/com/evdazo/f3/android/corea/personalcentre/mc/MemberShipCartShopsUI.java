/*
 * Shows how many stores belong to a membership card. onCreate takes the id from the member_id
 * extra and requests the first page of shops through McNetController.getShops, tagged with this
 * screen. The callback writes the total count into a TextView, and onDestroy cancels pending
 * requests under the same tag.
 */
package com.evdazo.f3.android.corea.personalcentre.mc;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.evdazo.f3.android.corea.entity.Response4Java;
import com.evdazo.f3.android.corea.manager.HttpManager.ResultCallback;
import com.evdazo.f3.android.corea.personalcentre.mc.bean.ShopBean;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.util.EasyToast;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.ec690093.android.R;

public class MemberShipCartShopsUI extends UI {

    private TextView mInfoTv;

    private PreferencesManager mPreferencesManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reuses the manual screen's layout; only its info_tv view is used here.
        setContentView(R.layout.framework_usercentre_membership_manual);
        super.onCreate(savedInstanceState);
        mPreferencesManager = new PreferencesManager(this);
        mInfoTv = findViewById(R.id.info_tv);
        getShopsFromServer();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        McNetController.destroyAllTask(this);
    }

    private String getMemberId() {
        // This value goes out under the cardSetId key, because getShops stores its memberId
        // argument there.
        return getIntent().getStringExtra("member_id");
    }

    private void getShopsFromServer() {
        McNetController.getShops(getMemberId(), mGetShopsCallback, this);
    }

    private ResultCallback<Response4Java<ShopBean>> mGetShopsCallback = new ResultCallback<Response4Java<ShopBean>>() {

        @Override
        public void onError(Request request, Exception e) {
            LogManager.d("UI--->getShopsFromServer fail: " + e.toString());
            EasyToast.showShort(R.string.msg_error_server);
        }

        @Override
        public void onResponse(Response4Java<ShopBean> response) {
            // The server message is toasted whether or not the request succeeded.
            EasyToast.showShort(MemberShipCartShopsUI.this, response.getMessage());
            if (response.success()) {
                // The total count from ShopBean is shown, not the number of shops in the first
                // page, which PAGE_SIZE limits to at most ten.
                mInfoTv.setText("店铺数量为:" + Integer.toString(response.getData().getTotalCount()));
                LogManager.d("UI--->getShopsFromServer success.");
            } else {
                LogManager.d("UI--->getShopsFromServer fail");
            }
        }
    };

    /**
     * Adds nothing to the base class handling; every click still goes to UI.onClick.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

}
