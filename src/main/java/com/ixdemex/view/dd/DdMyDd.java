/*
 * Shows the signed-in user's mall orders as a paged list with pull-to-refresh and load-more, and
 * runs the per-order actions. The first load, a refresh or load-more calls updateDataFromService
 * for pageNo, and its reply clears the shared ddDataArray on page 1, appends the parsed orders and
 * notifies DdAdapter. DdAdapter reuses DdDataView holders, and DdData.setView fills each one,
 * showing only the action buttons that match the order's state. The action listeners send order
 * requests, then either reload from page 1 or pass the reply to commitToWx, which may open
 * PaymentHome. DdPic shows the first product of an order, loading its picture from a local cache
 * or downloading it into that cache.
 */
package com.ixdemex.view.dd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.ixdemex.R;
import com.ixdemex.net.asyn.AsyHttpCaseManager;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.net.file.FileHttpMessage;
import com.ixdemex.net.file.FileHttpPackage;
import com.ixdemex.service.AccountService;
import com.ixdemex.utils.LocalPath;
import com.ixdemex.utils.PullDownListView;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.payment.PaymentHome;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The host activity must be a DdHome, because every loading-indicator and empty-layout call casts
 * getActivity() to it, and any other host throws ClassCastException.
 */
public class DdMyDd extends Fragment {
    
    View rootView;
    
    /**
     * The adapter holds this same list instance. The reply callback clears and appends to it in
     * place and then notifies the adapter, so it must never be swapped for a new list.
     */
    ArrayList<DdData> ddDataArray;
    PullDownListView pullList;
    DdAdapter adapter;
    /**
     * A one-based page index sent with each request. The reply callback reads it again to decide
     * whether to clear the list, which completion method to call and whether to roll back.
     */
    int pageNo;
    
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.dd_case_home_layout, container, false);
        
        ((DdHome)getActivity()).hiddenLoading();
        
        // init looks up views inside rootView, so it must run after the inflation above.
        this.init();
        
        return rootView;
    }
    
    private void init() {
        
        ddDataArray = new ArrayList<DdData>();
        adapter = new DdAdapter(ddDataArray);
        
        pullList = (PullDownListView)rootView.findViewById(R.id.pull_list);
        pullList.setDividerHeight(0);
        pullList.setCanLoadMore(true);
        pullList.setCanRefresh(true);
        // These listener fields are built by field initializers when the fragment is constructed,
        // so they are already non-null here, before onCreateView runs.
        pullList.setOnRefreshListener(onRefresh);
        pullList.setOnLoadListener(onLoad);
        pullList.setAdapter(adapter);
        
        // Only this first load asks for the blocking loading indicator; refresh and load-more rely
        // on the list's own pull indicators.
        this.initData();
        
    }
    
    private void initData() {
        // Also called after a cancel, confirm, return or failed payment, so any of these reloads
        // the list from the first page with the blocking indicator.
        pageNo = 1;
        this.updateDataFromService(true);
    }
    
    /**
     * A pull-down gesture lands here and restarts paging from page 1.
     */
    PullDownListView.OnRefreshListener onRefresh = new PullDownListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            DdMyDd.this.refreshData();
        }
    };
    
    /**
     * Scrolling past the last row lands here and asks for the next page.
     */
    PullDownListView.OnLoadMoreListener onLoad = new PullDownListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            DdMyDd.this.loadData();
        }
    };
    
    private void refreshData() {
        // The list is not cleared here. It is cleared when the page-1 reply arrives, so the old
        // rows stay on screen while the refresh is in flight.
        pageNo = 1;
        this.updateDataFromService(false);
    }
    
    /**
     * The page number moves forward before the request. A failed page is rolled back when its
     * reply arrives, so the next load asks for it again.
     */
    private void loadData() {
        // Example: after pages 1 and 2 have loaded, this requests 3; if that reply has a non-zero
        // code, pageNo goes back to 2 and the next scroll asks for 3 again.
        pageNo = pageNo + 1;
        this.updateDataFromService(false);
    }
    
    /**
     * The request captures pageNo when it is built, but the reply callback reads the field again
     * when the reply arrives, so the field's value at that moment decides how the reply is
     * applied.
     */
    private void updateDataFromService(Boolean needLoadShow) {
        if (needLoadShow) {
            ((DdHome)this.getActivity()).showLoading("正在加载");
        } else {
            ((DdHome)this.getActivity()).showNoLoading();
        }
        
        ((DdHome)this.getActivity()).showNoneLayout(false);

        new AsyHttpReqPackage() {
            @Override
            public void onResponse(AsyHttpMessage msg) {
                
                // A reply can arrive after the fragment has left its activity. Without an activity
                // the DdHome casts below would fail, so the reply is dropped.
                if (DdMyDd.this.getActivity() == null) {
                    return;
                }
                // On page 1 even a failed reply empties the list, which then shows the empty
                // layout.
                if (DdMyDd.this.pageNo == 1) {
                    DdMyDd.this.ddDataArray.clear();
                }
                ((DdHome)DdMyDd.this.getActivity()).hiddenLoading();
                // Only a zero code is parsed; any other code adds no rows.
                if (msg.getCode() == 0) {
                    DdMyDd.this.updateViewData(msg.getData());
                }
                
                if (DdMyDd.this.ddDataArray.size() == 0) {
                    ((DdHome)DdMyDd.this.getActivity()).showNoneLayout(true);
                }
                // The adapter reads the same list, so this one call is enough to redraw all the
                // changes made above.
                DdMyDd.this.adapter.notifyDataSetChanged();
                // Page 1 means the request came from the first load or a refresh, so the refresh
                // indicator is ended; any later page ends the load-more indicator.
                if (DdMyDd.this.pageNo == 1) {
                    DdMyDd.this.pullList.onRefreshComplete();
                } else {
                    DdMyDd.this.pullList.onLoadMoreComplete();
                }
                // This rollback happens only after a failed reply and never below page 1.
                if (msg.getCode() != 0 && DdMyDd.this.pageNo > 1) {
                    DdMyDd.this.pageNo = DdMyDd.this.pageNo - 1;
                }

            }}.setUrl("/mallInfoController.do?getMallOrderByUserId")
              .addParam("userId", AccountService.getUserId())
              .addParam("pageNo", String.valueOf(pageNo))
              .commit();
    }

    /**
     * Appends one DdData per entry of "orderInfo" and leaves the raw JSON for setView to read at
     * bind time. A missing array adds nothing, and a parse failure is swallowed, so the list keeps
     * whatever it held.
     */
    private void updateViewData(String data) {
        
        try {
            JSONObject json = new JSONObject(data);
            JSONArray jsonArray = json.optJSONArray("orderInfo");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    ddDataArray.add(new DdData(jsonArray.optJSONObject(i)));
                }
            }
        } catch(Exception e) {}
    }
    
    
    /**
     * Reads the fragment's list by reference, so appends and clears made elsewhere show after
     * notifyDataSetChanged without handing over a new list.
     */
    private class DdAdapter extends BaseAdapter {
        
        private ArrayList<DdData> mArray;
        
        public DdAdapter(ArrayList<DdData> array) {
            mArray = array;
        }
        
        @Override
        public int getCount() {
            return mArray.size();
        }

        @Override
        public Object getItem(int position) {
            return mArray.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is the id, so an id names a row slot, not a particular order.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DdDataView cell = null;
            // A row is inflated and its views looked up only when the list offers no recycled
            // view; later binds reuse the holder stored in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(DdMyDd.this.getActivity()).inflate(R.layout.dd_cell_top_layout, null);
                cell = new DdDataView();
                cell.ddNoText = (TextView)convertView.findViewById(R.id.dd_no);
                cell.ddTimeText = (TextView)convertView.findViewById(R.id.dd_time);
                cell.infoLayout = (LinearLayout)convertView.findViewById(R.id.info_layout);
                cell.ydInfoLayout = (LinearLayout)convertView.findViewById(R.id.yd_info_layout);
                cell.ydTimeText = (TextView)convertView.findViewById(R.id.yd_time);
                cell.ydEndTimeText = (TextView)convertView.findViewById(R.id.yd_end_time);
                cell.ydTypeText = (TextView)convertView.findViewById(R.id.yd_type);
                cell.ydCountText = (TextView)convertView.findViewById(R.id.yd_person_count);
                cell.detailLayout = (LinearLayout)convertView.findViewById(R.id.detail_layout);
                cell.zhpLayout = (LinearLayout)convertView.findViewById(R.id.zp_layout);
                cell.zpText = (TextView)convertView.findViewById(R.id.zp_name);
                cell.countLayout = (LinearLayout)convertView.findViewById(R.id.count_layout);
                cell.countText = (TextView)convertView.findViewById(R.id.count_name);
                cell.zfLayout = (LinearLayout)convertView.findViewById(R.id.zf_layout);
                cell.zfText = (TextView)convertView.findViewById(R.id.zf_name);
                cell.hjLayout = (LinearLayout)convertView.findViewById(R.id.hj_layout);
                cell.hjText = (TextView)convertView.findViewById(R.id.hj_name);
                cell.ddStateText = (TextView)convertView.findViewById(R.id.dd_state);
                cell.plButton = (Button)convertView.findViewById(R.id.pl);
                cell.fxButton = (Button)convertView.findViewById(R.id.fx);
                cell.fkButton = (Button)convertView.findViewById(R.id.fk);
                cell.tkButton = (Button)convertView.findViewById(R.id.tk);
                cell.qxButton = (Button)convertView.findViewById(R.id.qx);
                cell.shButton = (Button)convertView.findViewById(R.id.sh);
                cell.thButton = (Button)convertView.findViewById(R.id.th);
                
                // The tag carries the holder so that the else branch can get it back from a
                // recycled view.
                convertView.setTag(cell);
            } else {
                cell = (DdDataView)convertView.getTag();
            }
            
            DdData data = mArray.get(position);
            // The cell may still show an earlier order, so setView has to reset every text,
            // visibility and listener it touches.
            data.setView(cell);
            
            return convertView;
        }
    }
    
    /**
     * Holds the looked-up views of one row and the order currently bound to it.
     */
    private class DdDataView {
        LinearLayout ydInfoLayout;
        TextView ydTimeText;
        TextView ydEndTimeText;
        TextView ydTypeText;
        TextView ydCountText;
        LinearLayout detailLayout;
        LinearLayout zhpLayout;
        TextView zpText;
        LinearLayout countLayout;
        TextView countText;
        LinearLayout zfLayout;
        TextView zfText;
        LinearLayout hjLayout;
        TextView hjText;
        TextView ddStateText;
        TextView ddNoText;
        TextView ddTimeText;
        LinearLayout infoLayout;
        Button plButton;
        Button fxButton;
        Button fkButton;
        Button tkButton;
        Button qxButton;
        Button shButton;
        Button thButton;
        
        DdData mData;
        
        /**
         * Links both ways: the holder points at this order, and the order points back at the
         * holder.
         */
        public void setData(DdData data) {
            mData = data;
            mData.mView = this;
        }
        
    }
    
    /**
     * Wraps one order's raw JSON. Its click listeners are fields of this object and read its own
     * mJDd, so each listener acts on the order it was created with.
     */
    private class DdData {
        
        String mId;
        JSONObject mJDd;
        DdDataView mView;
        
        public DdData(JSONObject json) {
            mJDd = json;
            
        }
        
        /**
         * Fills a recycled or new cell from mJDd; every call sets the header texts, payment label,
         * total, state buttons and section visibility.
         */
        public void setView(DdDataView view) {
            view.setData(this);
            
            JSONArray jDetailArray = mJDd.optJSONArray("detail");
            // With no "detail" entries the picture area is hidden. Otherwise only the first entry
            // is shown, and removeAllViews drops any DdPic left by an earlier order in this cell.
            if (jDetailArray == null || (jDetailArray != null && jDetailArray.length() == 0)) {
                view.infoLayout.setVisibility(View.GONE);
            } else {
                view.infoLayout.setVisibility(View.VISIBLE);
                view.infoLayout.removeAllViews();
                view.infoLayout.addView(new DdPic(DdMyDd.this.getActivity(), jDetailArray.optJSONObject(0).optString("picId"), jDetailArray.optJSONObject(0).optString("productName"), jDetailArray.optJSONObject(0).optString("unit"), jDetailArray.optJSONObject(0).optString("amount"), jDetailArray.optJSONObject(0).optString("price")));
            }
            
            view.ddNoText.setText("订单编号：" + mJDd.optString("orderCode"));
            view.ddTimeText.setText("购买时间：" + mJDd.optString("createTime"));
            view.zpText.setText("快递");
            
            // optInt yields 0 when the key is missing, and 0, 3 or any other unmapped code clears
            // the label, so a recycled cell never keeps another order's payment type.
            int orderPaytype = mJDd.optInt("orderPaytype");
            if (orderPaytype == 1) {
                view.zfText.setText("微信支付");
            } else if (orderPaytype == 2) {
                view.zfText.setText("支付宝支付");
            } else if (orderPaytype == 4) {
                view.zfText.setText("货到付款");
            } else if (orderPaytype == 5) {
                view.zfText.setText("积分兑换");
            } else {
                view.zfText.setText("");
            }
            view.countText.setText(mJDd.optString("orderCount") + "份");
            
            view.hjText.setText(mJDd.optString("orderPay") + "元");
            // optDouble yields NaN for a missing or non-numeric value, and NaN > 0 is false.
            // Example: orderPay 12.5 with orderPayScore 100 shows "12.5元 + 100积分"; orderPay 0 with
            // orderPayScore 30 shows "30积分"; both zero leave the text blank.
            double orderPay = mJDd.optDouble("orderPay");
            int orderPayScore = mJDd.optInt("orderPayScore");
            if (orderPay > 0 && orderPayScore > 0) {
                view.hjText.setText(String.format("%.1f元 + %d积分", orderPay, orderPayScore));
            } else if (orderPay > 0) {
                view.hjText.setText(String.format("%.1f元", orderPay));
            } else if (orderPayScore > 0) {
                view.hjText.setText(String.format("%d积分", orderPayScore));
            } else {
                view.hjText.setText("");
            }
            
            
            // The status is read from the key "stats". A missing key gives 0, which matches no
            // case, so no state text is set for it.
            int state = mJDd.optInt("stats");
            // Every button is hidden first so that buttons from the order last shown in this cell
            // disappear; the switch then reveals only those for this state.
            view.plButton.setVisibility(View.GONE);
            view.fxButton.setVisibility(View.GONE);
            view.fkButton.setVisibility(View.GONE);
            view.tkButton.setVisibility(View.GONE);
            view.qxButton.setVisibility(View.GONE);
            view.shButton.setVisibility(View.GONE);
            view.thButton.setVisibility(View.GONE);
            
            // Listeners are attached again on every bind, so a recycled button acts on the order
            // now shown rather than on the one it showed before.
            view.fxButton.setOnClickListener(onFx);
            view.fkButton.setOnClickListener(onFk);
            view.tkButton.setOnClickListener(onTk);
            view.qxButton.setOnClickListener(onQx);
            view.shButton.setOnClickListener(onSh);
            view.thButton.setOnClickListener(onTh);
            switch (state) {
            // State 1 shows share, pay and cancel; state 2 shows share and refund; state 3 shows
            // share, return and confirm receipt. Every other listed state only sets its label.
            case 1:
                view.ddStateText.setText("未付款");
                view.fxButton.setVisibility(View.VISIBLE);
                view.fkButton.setVisibility(View.VISIBLE);
                view.qxButton.setVisibility(View.VISIBLE);
                break;
            case 2:
                view.ddStateText.setText("已付款");
                view.fxButton.setVisibility(View.VISIBLE);
                view.tkButton.setVisibility(View.VISIBLE);
                break;
            case 3:
                view.ddStateText.setText("已发货");
                view.fxButton.setVisibility(View.VISIBLE);
                view.thButton.setVisibility(View.VISIBLE);
                view.shButton.setVisibility(View.VISIBLE);
                break;
            case 4:
                view.ddStateText.setText("已收货");
                break;
            case -1:
                view.ddStateText.setText("已取消");
                break;
            case -2:
                view.ddStateText.setText("已退款");
                break;
            case -3:
                view.ddStateText.setText("已退货");
                break;
            case -22:
                view.ddStateText.setText("退款中");
                break;
            case -33:
                view.ddStateText.setText("退货中");
                break;
            default:
                break;
            }
            
            // These two sections are hidden on every bind, so this list never shows them.
            view.ydInfoLayout.setVisibility(View.GONE);
            view.detailLayout.setVisibility(View.GONE);
            
        }
        
        /**
         * Shares the first product of the order and does nothing when "detail" is missing or
         * empty. Each click sets up the share configuration again before opening the share panel.
         */
        View.OnClickListener onFx = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONArray jsonArray = mJDd.optJSONArray("detail");
                if (jsonArray != null && jsonArray.length() > 0) {
                    JSONObject jGoods = jsonArray.optJSONObject(0);
                    String goodsId = jGoods.optString("productId");
                    String goodsName = jGoods.optString("productName");

                    final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
                    mController.getConfig().enableSIMCheck(false);
                    //设置新浪SSO handler
                    SinaSsoHandler ssoHandler = new SinaSsoHandler();
                    // Every platform handler and the share text use the same product link, built
                    // from the server host and the product id.
                    ssoHandler.setTargetUrl(AsyHttpCaseManager.getHost() + "/shareSubject.do?shareProduct&productId=" + goodsId);
                    mController.getConfig().setSsoHandler(ssoHandler);
              
                    //添加微信平台
                    UMWXHandler umwxHandler = new UMWXHandler(DdMyDd.this.getActivity(),"YOUR_WECHAT_APP_ID");
                    umwxHandler.setTargetUrl(AsyHttpCaseManager.getHost() + "/shareSubject.do?shareProduct&productId=" + goodsId);
                    mController.getConfig().setSsoHandler(umwxHandler);
                    
                    //微信朋友圈
                    UMWXHandler wxCircleHandler = new UMWXHandler(DdMyDd.this.getActivity(),"YOUR_WECHAT_APP_ID");
                    wxCircleHandler.setToCircle(true);
                    wxCircleHandler.setTargetUrl(AsyHttpCaseManager.getHost() + "/shareSubject.do?shareProduct&productId=" + goodsId);
                    wxCircleHandler.setTitle(goodsName + ":" + AsyHttpCaseManager.getHost() + "/shareSubject.do?shareProduct&productId=" + goodsId);
                    // Each platform handler is registered on the controller's config in turn
                    // before the panel opens.
                    mController.getConfig().setSsoHandler(wxCircleHandler);
              
                    //添加QQ平台
                    UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(DdMyDd.this.getActivity(), "YOUR_QQ_APP_ID",
                            "YOUR_QQ_APP_KEY");
                    qqSsoHandler.setTargetUrl(AsyHttpCaseManager.getHost() + "/shareSubject.do?shareProduct&productId=" + goodsId);
                    mController.getConfig().setSsoHandler(qqSsoHandler);
                    //移除腾讯和空间
                    mController.getConfig().removePlatform(SHARE_MEDIA.QZONE, SHARE_MEDIA.TENCENT);
                    //设置分享内容
                    mController.setShareContent(goodsName + ":" + AsyHttpCaseManager.getHost() + "/shareSubject.do?shareProduct&productId=" + goodsId);
                    // The image attached to the share is the app's launcher icon, not the product
                    // picture.
                    mController.setShareMedia(new UMImage(DdMyDd.this.getActivity(), R.drawable.ic_launcher));
              
                    // Opens the platform chooser over the host activity; the outcome of the share
                    // is not observed here.
                    mController.openShare(DdMyDd.this.getActivity(), false);
                }
            }};
        
        /**
         * Sends a payOrder request with the order id, its current status and payment type "1". A
         * zero code passes the reply data to commitToWx, and any other code shows the server's
         * message.
         */
        View.OnClickListener onFk = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                (((DdHome)DdMyDd.this.getActivity())).showLoading("正在付款...");
                new AsyHttpReqPackage() {
                    @Override
                    public void onResponse(AsyHttpMessage msg) {
                        ((DdHome)DdMyDd.this.getActivity()).hiddenLoading();
                        if (msg.getCode() == 0) {
                            DdData.this.commitToWx(msg.getData());
                        } else {
                            Toast.makeText(DdMyDd.this.getActivity(), msg.getMsg(), 1000).show();
                        }
                    }
                }.setUrl("/mallInfoController.do?payOrder")
                 .addParam("orderId", mJDd.optString("orderId"))
                 .addParam("orderStatus", mJDd.optString("stats"))
                 .addParam("orderPaytype", "1")
                 .commit();
                
            }};
            
        /**
         * Sends a refundOrder request with the same parameters as payment, and its reply follows
         * the same path through commitToWx.
         */
        View.OnClickListener onTk = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                (((DdHome)DdMyDd.this.getActivity())).showLoading("正在付款...");
                new AsyHttpReqPackage() {
                    @Override
                    public void onResponse(AsyHttpMessage msg) {
                        ((DdHome)DdMyDd.this.getActivity()).hiddenLoading();
                        if (msg.getCode() == 0) {
                            DdData.this.commitToWx(msg.getData());
                        } else {
                            Toast.makeText(DdMyDd.this.getActivity(), msg.getMsg(), 1000).show();
                        }
                    }
                }.setUrl("/mallInfoController.do?refundOrder")
                 .addParam("orderId", mJDd.optString("orderId"))
                 .addParam("orderStatus", mJDd.optString("stats"))
                 .addParam("orderPaytype", "1")
                 .commit();
                
            }};

            /**
             * Sends a confirmMallOrder request. It reloads from page 1 only when the reply has
             * data and a zero code; on any other reply it just hides the indicator.
             */
            View.OnClickListener onSh = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                (((DdHome)DdMyDd.this.getActivity())).showLoading("操作中...");
                new AsyHttpReqPackage() {
                    @Override
                    public void onResponse(AsyHttpMessage msg) {
                        ((DdHome)DdMyDd.this.getActivity()).hiddenLoading();
                        if (msg.getData() != null && msg.getCode() == 0) {
                            DdMyDd.this.initData();
                        }
                    }
                }.setUrl("/mallInfoController.do?confirmMallOrder")
                 .addParam("orderId", mJDd.optString("orderId"))
                 .addParam("orderStatus", mJDd.optString("stats"))
                 .commit();
                
            }};

            /**
             * Sends a cancelMallOrder request and reloads from page 1 only on a reply with data
             * and a zero code.
             */
            View.OnClickListener onQx = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                (((DdHome)DdMyDd.this.getActivity())).showLoading("取消中...");
                new AsyHttpReqPackage() {
                    @Override
                    public void onResponse(AsyHttpMessage msg) {
                        ((DdHome)DdMyDd.this.getActivity()).hiddenLoading();
                        if (msg.getData() != null && msg.getCode() == 0) {
                            DdMyDd.this.initData();
                        }
                    }
                }.setUrl("/mallInfoController.do?cancelMallOrder")
                 .addParam("orderId", mJDd.optString("orderId"))
                 .addParam("orderStatus", mJDd.optString("stats"))
                 .commit();
                
            }};

            /**
             * Sends a returnOrder request with payment type "1" and reloads from page 1 only on a
             * reply with data and a zero code.
             */
            View.OnClickListener onTh = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                (((DdHome)DdMyDd.this.getActivity())).showLoading("退货中...");
                new AsyHttpReqPackage() {
                    @Override
                    public void onResponse(AsyHttpMessage msg) {
                        ((DdHome)DdMyDd.this.getActivity()).hiddenLoading();
                        if (msg.getData() != null && msg.getCode() == 0) {
                            DdMyDd.this.initData();
                        }
                    }
                }.setUrl("/mallInfoController.do?returnOrder")
                 .addParam("orderId", mJDd.optString("orderId"))
                 .addParam("orderStatus", mJDd.optString("stats"))
                 .addParam("orderPaytype", "1")
                 .commit();
                
            }};
        
        /**
         * Turns a payment reply into the payment screen. Empty data or "success" false reloads the
         * list and shows a retry toast. A missing or empty "credential" only shows the toast, and
         * a parse error reloads the list without a message.
         */
        private void commitToWx(String data) {
            if (data == null || data.length() == 0) {
                DdMyDd.this.initData();
                Toast.makeText(DdMyDd.this.getActivity(), "订单提交失败，请重试！", 1000).show();
            } else {
                try {
                    JSONObject json = new JSONObject(data);
                    // optBoolean yields false when "success" is missing, so a reply without it
                    // counts as a failure.
                    if (json.optBoolean("success") == false) {
                        DdMyDd.this.initData();

                        Toast.makeText(DdMyDd.this.getActivity(), "订单提交失败，请重试！", 1000).show();                        
                    } else {

                        JSONObject jCredential = json.optJSONObject("credential");
                        String credential = null;
                        if (jCredential != null) {
                            // The credential object goes to the payment screen as its JSON text,
                            // not as a parsed object.
                            credential = jCredential.toString();
                        }
                        if (credential == null || credential.length() <= 0) {
                            Toast.makeText(DdMyDd.this.getActivity(), "订单提交失败，请重试！", 1000).show();
                        } else {
                            Intent intent = new Intent(DdMyDd.this.getActivity(), PaymentHome.class);
                            intent.putExtra("credential", credential);
                            intent.putExtra("orderType", 1);
                            // The address and order code come from this order's JSON and are shown
                            // only on the payment screen.
                            intent.putExtra("orderContent", "你已成功提交订单，并保持电话畅通，送货地址：" +mJDd.optString("outerAddress"));
                            intent.putExtra("orderTitle", mJDd.optString("orderCode"));
                            intent.putExtra("orderTip", "");
                            intent.putExtra("orderTime", "24小时之内");
                            DdMyDd.this.startActivity(intent);

                            // The host activity is finished after the payment screen starts, so
                            // leaving that screen does not come back to this list.
                            DdMyDd.this.getActivity().finish();
                            
                        }
                        
                        if (json.optBoolean("success") == false) {
                            DdMyDd.this.initData();
                        }
                    }
                    
                } catch (Exception e) {
                    // A malformed reply refreshes the list from page 1, so its rows show the
                    // server's current states.
                    DdMyDd.this.initData();
                }
            }
        }
        
    }

    /**
     * One product row: it inflates its layout into itself, fills in the name, unit, count and
     * price, and then loads the picture.
     */
    private class DdPic extends LinearLayout {
        
        ImageView img;
        String picId;
        
        /**
         * The text arguments arrive as raw strings from the order detail JSON, and the labels and
         * units are added here.
         */
        public DdPic(Context context, String picId, String name, String unit, String count, String price) {
            super(context);
            
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.sc_dd_pic_layout, this);
            
            ((TextView)this.findViewById(R.id.goods_name)).setText(name);
            ((TextView)this.findViewById(R.id.goods_unit)).setText("规格" + unit);
            ((TextView)this.findViewById(R.id.goods_count)).setText(count + "份");
            ((TextView)this.findViewById(R.id.goods_price)).setText(price + "元");
            
            img = (ImageView)this.findViewById(R.id.pic);
            this.picId = picId;
            this.loadImage();
        }
        
        /**
         * A null or empty picId leaves the image unset. Otherwise it tries the local cache first
         * and downloads only on a miss, saving the file under picId in the same directory.
         */
        private void loadImage() {
            if (picId != null && picId.length() != 0) {
                String path = LocalPath.getLocalDir("/scDdImgCache");
                // 本地缓存没有图片时从服务器下载
                if (!SystemUtil.loadBitmap(img, path, picId)) {

                    DisplayMetrics dm = new DisplayMetrics();  
                    ((Activity) this.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
                    // The requested size is a 60dp square in device pixels. Example: density 2.0
                    // gives 120 by 120 and sends "120*120"; density 1.5 gives "90*90".
                    float scale = getResources().getDisplayMetrics().density;

                    int height = (int) (60 * scale);
                    int width = (int) (60 * scale);

                    String pix = String.valueOf(width) + "*" + String.valueOf(height);
                    new FileHttpPackage() {
                        @Override
                        public void onResponse(FileHttpMessage msg) {
                            // The download writes a file rather than returning a bitmap, so
                            // success reloads the picture from the cache; a failure leaves the
                            // image empty.
                            if (msg.getCode() == 0) {
                                String path = LocalPath.getLocalDir("/scDdImgCache");
                                SystemUtil.loadBitmap(img, path, picId);
                            }
                        }

                        @Override
                        public void onProgress(FileHttpMessage msg) {
                            
                        }}.setUrl("/homeController.do?getPicByIdAndDpi")
                         .addParam("picId", picId)
                         .addParam("dpi", pix)
                         .setLocalDir(LocalPath.getLocalDir("/scDdImgCache/"))
                         .setLocalName(picId)
                         .commit();
                }
            }
        }
    }
    

}
