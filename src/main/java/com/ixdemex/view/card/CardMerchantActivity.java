/*
 * Shows a pull-to-refresh, pageable list of the cards offered by one business, using the business
 * id and name passed in the launching intent. initView wires up the list and calls initData. The
 * first load, refresh and load-more all go through updateDataFromService, which requests ten rows
 * for mPageNo; its callback lets updateView append the parsed cards to dataList and then notifies
 * the adapter. The adapter renders each card and opens a detail screen with both the card and the
 * businessInfo from the latest page. mPageNo is shared between each request and its callback.
 */
package com.ixdemex.view.card;

import android.content.Intent;
import android.graphics.Paint;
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
import com.ixdemex.utils.PullDownListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardMerchantActivity extends XetBaseActivity {

    /**
     * Read from the launching intent's "id" extra in initView and sent as businessId with every
     * page request.
     */
    String businessId = "";
    String businessName = "";

    /**
     * Business entry taken from the first element of the response's card array. Each successful
     * page overwrites it, and it is passed to the detail screen when a card is tapped.
     */
    JSONObject          businessInfo = null;
    /**
     * Cards shown by the adapter, in server order across all loaded pages; cleared only when a
     * page-1 response arrives.
     */
    ArrayList<JSONObject> dataList = new ArrayList<JSONObject>();

    PullDownListView pullList;
    CardAdapter      mAdapter = new CardAdapter();

    /**
     * Page of the request in flight; 1 means a first load or refresh, and larger values mean
     * load-more.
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

        businessId = getIntent().getStringExtra("id");
        businessName = getIntent().getStringExtra("name");
        setContentView(R.layout.activity_card_merchant);

        ((TextView) findViewById(R.id.title)).setText(businessName + "卡券");

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMyCard();
            }
        });

        pullList = (PullDownListView) findViewById(R.id.list);
        pullList.setDividerHeight(0);
        pullList.setOnRefreshListener(onRefresh);
        pullList.setOnLoadListener(onLoad);
        pullList.setCanRefresh(true);
        // Load-more starts disabled and is turned on by updateView only after a page returns at
        // least ten cards.
        pullList.setCanLoadMore(false);
        pullList.setAdapter(mAdapter);

        initData();
    }
    /**
     * The first load shows the blocking loading indicator; refreshData sends the same page-1
     * request with the lighter indicator.
     */
    private void initData(){
        mPageNo = 1;
        updateDataFromService(true);
    }
    private void refreshData() {
        mPageNo = 1;
        updateDataFromService(false);
    }
    /**
     * The page is advanced before the request, and the callback steps it back on failure, so a
     * failed page 3 leaves mPageNo at 2 and the next load-more asks for page 3 again.
     */
    private void loadData() {
        mPageNo++;
        updateDataFromService(false);
    }
    /**
     * needLoadShow chooses between showLoading and showNoLoading; in both cases the empty layout
     * stays hidden until the response decides.
     */
    private void updateDataFromService(Boolean needLoadShow) {
        if (needLoadShow) {
            showLoading("正在加载...");
        }else {
            showNoLoading();
        }
        showNoneLayout(false);
        // A row count of 10 matches the threshold updateView uses to decide whether more pages
        // exist.
        new AsyHttpReqPackage() {
            @Override
            public void onResponse(AsyHttpMessage msg) {
                hiddenLoading();

                // Clearing in the callback rather than before the request keeps the old rows
                // visible until the refresh answers.
                if (mPageNo == 1) {
                    dataList.clear();
                }

                // Only a zero code is parsed; with any other code, a page-1 request ends with an
                // empty list and the empty layout.
                if (msg.getCode() == 0){
                    updateView(msg.getData());
                }

                if (dataList.size() == 0) {
                    showNoneLayout(true);
                }
                mAdapter.notifyDataSetChanged();

                // The completion to signal depends on mPageNo when the callback runs, so the page
                // must not change between commit and response.
                if (mPageNo == 1) {
                    pullList.onRefreshComplete();
                }else {
                    pullList.onLoadMoreComplete();
                    if (msg.getCode() != 0) {
                        mPageNo--;
                    }
                }
            }
        }.setUrl("/v2/client.do?getCardsByBusinessId")
                .addParam("businessId", businessId)
                .addParam("page", String.valueOf(mPageNo))
                .addParam("row", "10")
                .commit();
    }
    /**
     * Expects JSON with a success flag and a card array whose first element holds the business and
     * its nested cards array. If any part is missing, or parsing throws, dataList is left
     * unchanged.
     */
    private void updateView(String data){
        if (data == null || data.length() == 0){
            return ;
        }
        try{
            JSONObject jRoot = new JSONObject(data);
            JSONArray jCardArray = jRoot.optJSONArray("card");
            if (!jRoot.optBoolean("success")
                    || jCardArray == null
                    || jCardArray.length() == 0){
                return ;
            }
            businessInfo = jCardArray.getJSONObject(0);
            JSONArray jCards = businessInfo.optJSONArray("cards");
            for (int i = 0; i < jCards.length(); ++i) {
                JSONObject item = jCards.optJSONObject(i);
                dataList.add(item);
            }

            // A page with fewer than ten cards is taken as the last one and switches load-more
            // off; a full page of ten keeps it on.
            pullList.setCanLoadMore(jCards.length() >= 10);
        }catch (Exception ex) {

        }
    }

    private void openMyCard(){
        Intent intent = new Intent(this, CardMineActivity.class);
        startActivity(intent);
    }


    /**
     * Adapter over dataList; rows are recycled through a CardView holder kept as the view tag.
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
                convertView = LayoutInflater.from(CardMerchantActivity.this).inflate(R.layout.cell_card, null);

                cell.image = (ImageView) convertView.findViewById(R.id.image);
                cell.title = (TextView) convertView.findViewById(R.id.title);
                cell.count = (TextView) convertView.findViewById(R.id.count);
                cell.price = (TextView) convertView.findViewById(R.id.price);
                cell.oldPrice = (TextView) convertView.findViewById(R.id.old_price);
                cell.sellCount = (TextView) convertView.findViewById(R.id.sell_count);
                // Set once at inflation; the strike-through persists through recycling because the
                // same TextView is reused.
                cell.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                convertView.setTag(cell);
            }else {
                cell = (CardView) convertView.getTag();
            }

            JSONObject item = (JSONObject) getItem(i);
            // Storing the item on the holder lets the click listener, which reads the tag, open
            // the card currently bound to a recycled row.
            cell.item = item;
            String picId = item.optString("picId");
            // When there is no picture id the drawable is cleared, so a recycled row does not keep
            // another card's image.
            if (picId != null && !picId.isEmpty()) {
                XetApplication.getInstance().loadImageDP(cell.image, picId, 90, 90);
            } else {
                cell.image.setImageDrawable(null);
            }
            cell.title.setText(item.optString("title"));
            cell.count.setText(String.format("仅剩%d张", item.optInt("unSaledAmount")));

            // cardType 0 shows a discount and 1 shows the real and original prices; other values
            // set neither.
            int type = item.optInt("cardType");
            if (type == 0){
                int idiscount = item.optInt("discount");
                double fdiscount = item.optDouble("discount");
                // Whole discounts print without decimals: 8 gives idiscount 8, equal to 8.0, and
                // shows "8折"; 8.5 gives idiscount 8, which is not equal, and shows "8.5折".
                if (idiscount == fdiscount){
                    cell.price.setText(String.format("%d折", idiscount));
                }else {
                    cell.price.setText(String.format("%.1f折", fdiscount));
                }
                // Cleared so that a row recycled from a type-1 card does not keep its
                // struck-through original price.
                cell.oldPrice.setText("");
                cell.sellCount.setText(String.format("已领取：%d", item.optInt("saledAmount")));
            }else if (type == 1){
                cell.price.setText(String.format("%s元", item.optString("realPrice")));
                cell.oldPrice.setText(String.format("原价：%s元", item.optString("price")));
                cell.sellCount.setText(String.format("已售：%d", item.optInt("saledAmount")));
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CardView cell = (CardView) view.getTag();
                    Intent intent = new Intent(CardMerchantActivity.this, CardDetailActivity.class);
                    intent.putExtra("business", businessInfo.toString());
                    intent.putExtra("card", cell.item.toString());
                    startActivity(intent);
                }
            });

            return convertView;
        }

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
