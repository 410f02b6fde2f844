/*
 * Lists the signed-in user's own cards in a pull-to-refresh, pageable list, sending the account id
 * and the current longitude and latitude with each request. initData, refreshData and loadData set
 * mPageNo and call updateDataFromService. Its callback feeds updateView, which fills dataList
 * before the adapter is notified. Tapping a row opens the apply screen in review mode for a
 * result. onActivityResult reloads from page one when that screen returns the expected result
 * code.
 */
package com.ixdemex.view.card;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.app.XetApplication;
import com.ixdemex.controll.XetBaseActivity;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.service.AccountService;
import com.ixdemex.utils.PullDownListView;
import com.ixdemex.utils.SystemUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardMineActivity extends XetBaseActivity {

    /**
     * Cards in server order across all loaded pages; cleared only when a page-1 response arrives.
     */
    ArrayList<JSONObject> dataList = new ArrayList<JSONObject>();

    PullDownListView pullList;
    CardAdapter      mAdapter = new CardAdapter();

    /**
     * Current page; 1 for the first load or refresh, incremented by load-more and decremented
     * again if that request fails.
     */
    int mPageNo;

    PullDownListView.OnRefreshListener onRefresh = new PullDownListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshData();
        }
    };
    PullDownListView.OnLoadMoreListener onLoad = new PullDownListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadData();
        }
    };

    @Override
    public void initView() {
        super.initView();

        setContentView(R.layout.activity_card_mine);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        pullList = (PullDownListView) findViewById(R.id.list);
        pullList.setDividerHeight(0);
        pullList.setOnRefreshListener(onRefresh);
        pullList.setOnLoadListener(onLoad);
        pullList.setCanRefresh(true);
        // Stays off until a response returns a full page of ten cards.
        pullList.setCanLoadMore(false);
        pullList.setAdapter(mAdapter);

        initData();
    }
    private void initData(){
        mPageNo = 1;
        updateDataFromService(true);
    }
    private void refreshData() {
        mPageNo = 1;
        updateDataFromService(false);
    }
    /**
     * Example: with page 2 loaded, load-more requests page 3; on a nonzero code the callback steps
     * back to 2, so the next pull retries page 3.
     */
    private void loadData() {
        mPageNo++;
        updateDataFromService(false);
    }
    private void updateDataFromService(Boolean needLoadShow) {
        if (needLoadShow) {
            showLoading("正在加载...");
        }else {
            showNoLoading();
        }
        showNoneLayout(false);
        // The page parameter is named pageNo here, and a row count of 10 matches the full-page
        // check in updateView.
        new AsyHttpReqPackage() {
            @Override
            public void onResponse(AsyHttpMessage msg) {
                hiddenLoading();

                // Clearing happens when the answer arrives, so existing rows stay visible during a
                // refresh.
                if (mPageNo == 1) {
                    dataList.clear();
                }

                if (msg.getCode() == 0){
                    updateView(msg.getData());
                }

                if (dataList.size() == 0) {
                    showNoneLayout(true);
                }
                mAdapter.notifyDataSetChanged();

                // Signals whichever completion matches the request type; only a failed load-more
                // rolls the page back.
                if (mPageNo == 1) {
                    pullList.onRefreshComplete();
                }else {
                    pullList.onLoadMoreComplete();
                    if (msg.getCode() != 0) {
                        mPageNo--;
                    }
                }
            }
        }.setUrl("/v2/client.do?getMyCards")
                .addParam("userId", AccountService.getUserId())
                .addParam("longitude", String.valueOf(SystemUtil.getLongitude()))
                .addParam("latitude", String.valueOf(SystemUtil.getLatitude()))
                .addParam("pageNo", String.valueOf(mPageNo))
                .addParam("row", "10")
                .commit();
    }
    /**
     * Expects a success flag and a top-level cards array with no business wrapper. If data is
     * missing, or parsing throws, nothing is added.
     */
    private void updateView(String data){
        if (data == null || data.length() == 0){
            return ;
        }
        try{
            JSONObject jRoot = new JSONObject(data);
            JSONArray jCards = jRoot.optJSONArray("cards");
            if (!jRoot.optBoolean("success")
                    || jCards == null
                    || jCards.length() == 0){
                return ;
            }
            for (int i = 0; i < jCards.length(); ++i) {
                JSONObject item = jCards.optJSONObject(i);
                dataList.add(item);
            }

            // Fewer than ten cards marks the last page and disables load-more.
            pullList.setCanLoadMore(jCards.length() >= 10);
        }catch (Exception ex) {

        }
    }

    /**
     * Only request code 0x05, used when opening the apply screen, together with result 0x13
     * triggers a reload from page one with the full loading indicator.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0x05 && resultCode == 0x13){
            initData();
        }
    }

    /**
     * Adapter over dataList, reusing the shared cell layout with some fields repurposed; rows are
     * recycled through the CardView tag.
     */
    class CardAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int i) {
            return dataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            CardView cell;
            if (convertView == null) {
                cell = new CardView();
                convertView = LayoutInflater.from(CardMineActivity.this).inflate(R.layout.cell_card, null);

                cell.image = (ImageView) convertView.findViewById(R.id.image);
                cell.title = (TextView) convertView.findViewById(R.id.title);
                cell.count = (TextView) convertView.findViewById(R.id.count);
                cell.price = (TextView) convertView.findViewById(R.id.price);
                cell.oldPrice = (TextView) convertView.findViewById(R.id.old_price);
                cell.sellCount = (TextView) convertView.findViewById(R.id.sell_count);

                convertView.setTag(cell);
            }else {
                cell = (CardView) convertView.getTag();
            }

            JSONObject item = (JSONObject) getItem(i);
            cell.item = item;
            String picId = item.optString("picId");
            // When there is no picture id the drawable is cleared, so a recycled row does not show
            // another card's image.
            if (picId != null && !picId.isEmpty()) {
                XetApplication.getInstance().loadImageDP(cell.image, picId, 90, 90);
            }else {
                cell.image.setImageDrawable(null);
            }
            cell.title.setText(item.optString("title"));
            // The count field shows the expiry description, followed by the valid time in
            // parentheses.
            cell.count.setText(String.format("%s后过期（%s）", item.optString("validTimeDesc"), item.optString("validTime")));
            // The price view is hidden in this list, and oldPrice is reused to show the order
            // code.
            cell.price.setVisibility(View.GONE);
            cell.oldPrice.setText(String.format("订单号：%s", item.optString("orderCode")));
            // The status is trimmed before the comparisons and picks one of three text colours;
            // the last branch and the fallback set the same colour, so unknown statuses look like
            // the third group.
            String status = item.optString("statusDesc").trim();
            cell.sellCount.setText(status);
            if (status.equalsIgnoreCase("已领取") || status.equalsIgnoreCase("已支付") || status.equalsIgnoreCase("已兑换")){
                cell.sellCount.setTextColor(Color.argb(0xff, 0x47, 0xbc, 0x63));
            }else if (status.equalsIgnoreCase("退款中") || status.equalsIgnoreCase("未支付")){
                cell.sellCount.setTextColor(Color.argb(0xff, 0xff, 0x00, 0x1f));
            }else if (status.equalsIgnoreCase("已退款") || status.equalsIgnoreCase("已过期") || status.equalsIgnoreCase("已取消")){
                cell.sellCount.setTextColor(Color.argb(0xff, 0x9b, 0x9b, 0x9b));
            }else {
                cell.sellCount.setTextColor(Color.argb(0xff, 0x9b, 0x9b, 0x9b));
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CardView cell = (CardView) view.getTag();
                    Intent intent = new Intent(CardMineActivity.this, CardApplyActivity.class);
                    // The card JSON is sent under both extras, and the review flag plus the status
                    // title configure the apply screen; 0x05 is the request code that
                    // onActivityResult checks.
                    intent.putExtra("business", cell.item.toString());
                    intent.putExtra("card", cell.item.toString());
                    intent.putExtra("review", true);
                    intent.putExtra("title", cell.item.optString("statusDesc"));
                    startActivityForResult(intent, 0x05);
                }
            });

            return convertView;
        }

        /**
         * Row holder: the views found once per inflated row, plus the card currently bound to it,
         * which the click listener reads.
         */
        private class CardView {
            ImageView image;
            TextView title;
            TextView count;
            TextView price;
            TextView oldPrice;
            TextView sellCount;

            JSONObject item;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_card_merchant, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
