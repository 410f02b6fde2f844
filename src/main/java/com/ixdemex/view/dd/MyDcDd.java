/*
 * Shows the signed-in user's orders as a paged pull-to-refresh list that is fetched from the
 * server one page at a time. The initial load, pull-down refresh and load-more each set pageNo and
 * then call updateDataFromService. Its callback appends the parsed rows to ddDataArray, the same
 * list DdAdapter reads, then notifies the adapter and ends the list gesture. Each row binds a
 * DdData to a recycled DdDataView, picks the visible action buttons from the order's status code
 * and inserts a DdDcJj card. Row buttons open the order detail, open comment screens, open a share
 * panel or send a cancel request that reloads from page one.
 */
package com.ixdemex.view.dd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.ixdemex.utils.RoundImageView;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.mall.comment.CommentEditHome;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyDcDd extends Fragment {
    
    
    View rootView;
    DdAdapter adapter;
    /**
     * DdAdapter keeps this same list object, so clears and adds made here show on screen once
     * notifyDataSetChanged runs. Assigning a new list after init would leave the adapter reading
     * the old one.
     */
    ArrayList<DdData> ddDataArray;
    PullDownListView pullList;
    /**
     * A pull-down restarts at page 1 and uses the lighter showNoLoading state instead of the
     * blocking loading view.
     */
    PullDownListView.OnRefreshListener onRefresh = new PullDownListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshData();
        }
    };
    /**
     * Load-more asks for the page after the last one requested, and its rows are appended below
     * the current ones.
     */
    PullDownListView.OnLoadMoreListener onLoad = new PullDownListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadData();
        }
    };
    /**
     * Page number of the most recent request. It starts at 1, rises by one per load-more and is
     * lowered again when a page above 1 fails.
     */
    int pageNo;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every cast of getActivity() to DdHome in this fragment throws ClassCastException unless
        // the host activity is a DdHome.
        rootView = inflater.inflate(R.layout.dd_case_home_layout, container, false);
        ((DdHome)getActivity()).hiddenLoading();
        init();
        return rootView;
    }

    /**
     * The adapter is built on ddDataArray before it is attached, and both gestures are enabled.
     * initData runs last, so the first request starts as soon as the view exists.
     */
    private void init() {
        ddDataArray = new ArrayList<DdData>();
        adapter = new DdAdapter(ddDataArray);
        pullList = (PullDownListView)rootView.findViewById(R.id.pull_list);
        pullList.setDividerHeight(0);
        pullList.setCanLoadMore(true);
        pullList.setCanRefresh(true);
        pullList.setOnRefreshListener(onRefresh);
        pullList.setOnLoadListener(onLoad);
        pullList.setAdapter(adapter);
        initData();
    }
    
    /**
     * Only this path shows the blocking loading view. It also runs after a successful cancel,
     * which reloads the list from page 1.
     */
    private void initData() {
        pageNo = 1;
        updateDataFromService(true);
    }
    
    private void refreshData() {
        pageNo = 1;
        updateDataFromService(false);
    }
    
    private void loadData() {
        // pageNo is raised before the request and lowered again if that page fails, so the next
        // load-more asks for the same page.
        pageNo++;
        updateDataFromService(false);
    }
    
    /**
     * needLoadShow picks which loading state the host shows. The empty layout is hidden before
     * every request and is shown again in the callback only if the list ends up empty.
     */
    private void updateDataFromService(Boolean needLoadShow) {
        if(needLoadShow) {
            ((DdHome)getActivity()).showLoading("正在加载...");
        } else {
            ((DdHome)getActivity()).showNoLoading();
        }
        ((DdHome)getActivity()).showNoneLayout(false);
        // The page is captured because pageNo can change while a request is in flight. Example:
        // page 3 is loading when the user pulls to refresh, so pageNo becomes 1. The page 3 reply
        // then sees reqPage 3 ≠ 1 and only ends the load-more gesture.
        final int reqPage = pageNo;
        new AsyHttpReqPackage() {

            @Override
            public void onResponse(AsyHttpMessage msg) {
                // A reply that arrives after the fragment has left its activity is dropped, since
                // each step below needs the DdHome host.
                if(getActivity() == null) {
                    return;
                }
                // The callback uses the page this request asked for. A reply for a page that is no
                // longer current only ends its own gesture.
                if(reqPage != pageNo) {
                    if(reqPage == 1) {
                        pullList.onRefreshComplete();
                    } else {
                        pullList.onLoadMoreComplete();
                    }
                    return;
                }
                // Page 1 clears the list only here, so old rows stay on screen until the new first
                // page comes back.
                if(reqPage == 1) {
                    ddDataArray.clear();
                }
                // Failure example: load-more from page 2 sets pageNo to 3, and a non-zero code
                // brings it back to 2. A failed page 1 has already cleared the list, so the empty
                // layout appears.
                if(msg.getCode() == 0) {
                    updateViewData(msg.getData());
                } else if(reqPage > 1) {
                    pageNo--;
                }
                ((DdHome)getActivity()).hiddenLoading();
                // This check runs after both success and failure, so an empty first page or a
                // failed refresh leaves the empty layout showing.
                if(ddDataArray.size() == 0) {
                    ((DdHome)getActivity()).showNoneLayout(true);
                }
                adapter.notifyDataSetChanged();
                // The completion call must match the gesture that started the request. Page 1
                // comes from refresh or initial load, anything else from load-more.
                if(reqPage == 1) {
                    pullList.onRefreshComplete();
                } else {
                    pullList.onLoadMoreComplete();
                }
            }
        }.setUrl("/orderInfoController.do?getOrderByUserId")
        .addParam("userId", AccountService.getUserId())
        .addParam("pageNo", String.valueOf(pageNo))
        .commit();
        
    }
    
    /**
     * Rows from the "orderInfo" array are appended in server order after the existing rows. A
     * missing array adds nothing, and a body that is not valid JSON is swallowed, so the caller
     * still runs its empty check and notify step.
     */
    private void updateViewData(String data) {
        try {
            JSONObject json = new JSONObject(data);
            JSONArray array = json.optJSONArray("orderInfo");
            if(array != null) {
                for (int i = 0; i < array.length(); i++) {
                    ddDataArray.add(new DdData(array.optJSONObject(i)));
                }
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * Plain adapter over the shared order list. Item ids are simply positions.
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
            return position;
        }

        /**
         * Views are looked up only when a row view is first inflated, and the holder is stored in
         * its tag. A recycled view reuses that holder, and DdData.setView then rewrites all of its
         * content.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DdDataView cellView = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.dd_dc_cell_top_layout,
                        null);
                cellView = new DdDataView();

                cellView.ddNoText = (TextView)convertView.findViewById(R.id.dd_no);
                cellView.ddTimeText = (TextView)convertView.findViewById(R.id.dd_time);
                
                cellView.infoLayout = (LinearLayout)convertView.findViewById(R.id.info_layout);
                
                cellView.ydInfoLayout = (LinearLayout)convertView.findViewById(R.id.yd_info_layout);
                cellView.ydTimeText = (TextView)convertView.findViewById(R.id.yd_time);
                cellView.ydEndTimeText = (TextView)convertView.findViewById(R.id.yd_end_time);
                cellView.ydTypeText = (TextView)convertView.findViewById(R.id.yd_type);
                cellView.ydCountText = (TextView)convertView.findViewById(R.id.yd_person_count);
                
                cellView.detailLayout = (LinearLayout)convertView.findViewById(R.id.detail_layout);
                
                cellView.zhpLayout = (LinearLayout)convertView.findViewById(R.id.zp_layout);
                cellView.zpText = (TextView)convertView.findViewById(R.id.zp_name);
                
                cellView.countLayout = (LinearLayout)convertView.findViewById(R.id.count_layout);
                cellView.countText = (TextView)convertView.findViewById(R.id.count_name);
                
                cellView.zfLayout = (LinearLayout)convertView.findViewById(R.id.zf_layout);
                cellView.zfText = (TextView)convertView.findViewById(R.id.zf_name);
                
                cellView.hjLayout = (LinearLayout)convertView.findViewById(R.id.hj_layout);
                cellView.hjText = (TextView)convertView.findViewById(R.id.hj_name);
                
                cellView.ddStateText = (TextView)convertView.findViewById(R.id.dd_state);
                cellView.ptPlButton = (Button)convertView.findViewById(R.id.pt_pl);
                cellView.fhDpButton = (Button)convertView.findViewById(R.id.fh_dp);
                cellView.fxButton = (Button)convertView.findViewById(R.id.fx);
                cellView.zfButton = (Button)convertView.findViewById(R.id.zf);
                
                convertView.setTag(cellView);
            } else {
                cellView = (DdDataView)convertView.getTag();
            }
            mArray.get(position).setView(cellView);
            return convertView;
        }
    }
    
    /**
     * Holder for the widgets of one inflated row. mData points at the order currently bound to it.
     */
    private class DdDataView {
        DdData mData;
        TextView ddNoText;
        TextView ddTimeText;
        
        LinearLayout infoLayout;
        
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
        Button ptPlButton;
        Button fhDpButton;
        Button fxButton;
        Button zfButton;
        
        /**
         * Links the holder and the order both ways. DdData.setView calls it first on every bind.
         */
        public void setData(DdData data) {
            mData = data;
            mData.mView = this;
        }
    }
    
    /**
     * Card inflated into itself that shows the store name, a dial button, the first ordered item
     * and the store picture. setView builds a new one on each bind.
     */
    private class DdDcJj extends LinearLayout {
        JSONObject mJd;
        String mBusinessId;
        String mStorePicId;
        String phoneStr;
        RoundImageView storeImg;
        /**
         * ACTION_DIAL opens the dialer with the number filled in and does not place the call. A
         * missing or empty number does nothing. NEW_TASK lets the start happen from this view's
         * listener.
         */
        View.OnClickListener onPhone = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(phoneStr != null && phoneStr.length() > 0) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneStr));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        };
        
        public DdDcJj(Context context, JSONObject jDd) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.dc_dd_cn_layout, this);
            mJd = jDd;
            init();
        }
        
        /**
         * optString returns an empty string for missing keys, which is why the phone and picture
         * checks test length as well as null.
         */
        private void init() {
            mBusinessId = mJd.optString("businessId");
            mStorePicId = mJd.optString("picId");
            phoneStr = mJd.optString("phoneNo");
            storeImg = (RoundImageView)findViewById(R.id.store_pic);
            ((TextView)findViewById(R.id.store_name)).setText(mJd.optString("businessName"));
            findViewById(R.id.phone).setOnClickListener(onPhone);
            // Only the first entry of "detail" is shown. With no detail array, or an empty one,
            // the whole goods row is hidden.
            JSONArray detailArray = mJd.optJSONArray("detail");
            JSONObject detailObj = null;
            if(detailArray != null && detailArray.length() > 0) {
                detailObj = detailArray.optJSONObject(0);
            }
            if(detailObj == null) {
                findViewById(R.id.goods_layout).setVisibility(View.GONE);
            } else {
                findViewById(R.id.goods_layout).setVisibility(View.VISIBLE);
                // The total is amount × price with at most one decimal and grouping commas.
                // Example: amount 3, price 12.35 gives 37.05, shown as ¥37.0 or ¥37.1 after
                // rounding. Amount 1, price 1234.5 gives ¥1,234.5. A missing price counts as 0.
                int count = detailObj.optInt("amount");
                double price = detailObj.optDouble("price", 0);
                DecimalFormat df = new DecimalFormat("###,###,###.#");
                ((TextView)findViewById(R.id.goods_name)).setText(detailObj.optString("productName"));
                ((TextView)findViewById(R.id.goods_count)).setText("X" + detailObj.optString("amount"));
                ((TextView)findViewById(R.id.goods_rmb)).setText("\u00a5" + df.format(count *price));
            }
            loadImage();
        }
        
        /**
         * The cache is tried first. Only when loadBitmap returns false is the picture downloaded
         * under its picId into the cache directory, and loadBitmap is retried once the download
         * reports code 0. An empty picId skips both steps.
         */
        private void loadImage() {
            if(mStorePicId != null && mStorePicId.length() != 0
                    && !SystemUtil.loadBitmap(storeImg, LocalPath.getLocalDir("/scDdImgCache"), mStorePicId)) {
                DisplayMetrics dm = new DisplayMetrics();  
                ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
                // The requested size is 60 dp in pixels. Example: density 2.0 gives 120, sent as
                // dpi "120*120".
                float scale = getResources().getDisplayMetrics().density;
                int height = (int) (60 * scale);
                int width = (int) (60 * scale);
                String pix = String.valueOf(width) + "*" + String.valueOf(height);
                new FileHttpPackage() {
                    @Override
                    public void onResponse(FileHttpMessage msg) {
                        if(msg.getCode() == 0) {
                            SystemUtil.loadBitmap(storeImg, LocalPath.getLocalDir("/scDdImgCache"), mStorePicId);
                        }
                    }
                    @Override
                    public void onProgress(FileHttpMessage msg) {
                    }
                }.setUrl("/homeController.do?getPicByIdAndDpi").addParam("picId", mStorePicId)
                .addParam("dpi", pix)
                .setLocalDir(LocalPath.getLocalDir("/scDdImgCache/"))
                .setLocalName(mStorePicId)
                .commit();
            }
        }
    }
    
    /**
     * One order row, keeping the raw order JSON that every listener below reads its fields from.
     */
    private class DdData {
        JSONObject mJDd;
        String mId;
        DdDataView mView;
        public DdData(JSONObject jDd) {
            mJDd = jDd;
        }
        
        public void setView(DdDataView view) {
            view.setData(this);
            view.ddNoText.setText("订单号：" + mJDd.optString("orderCode"));
            view.ddTimeText.setText("创建时间：" + mJDd.optString("createTime"));
            view.countText.setText(mJDd.optString("orderCount") + "份");
            view.hjText.setText(mJDd.optString("orderPay") + "元");
            int stats = mJDd.optInt("stats");
            
            // Recycled views keep the previous row's button visibility, so all four buttons are
            // hidden and their listeners reassigned before the status decides what shows.
            view.ptPlButton.setVisibility(View.GONE);
            view.fhDpButton.setVisibility(View.GONE);
            view.fxButton.setVisibility(View.GONE);
            view.zfButton.setVisibility(View.GONE);
            
            view.ptPlButton.setOnClickListener(onPtPl);
            view.fhDpButton.setOnClickListener(onFhDp);
            view.fxButton.setOnClickListener(onFx);
            view.zfButton.setOnClickListener(onZf);
            
            // Status -1 sets only the state text. Status 1 shows the ptPl, fx and zf buttons,
            // while 3 and 4 show fhDp and fx. Any other code shows no buttons and leaves the state
            // text unchanged.
            switch (stats) {
            case -1:
                view.ddStateText.setText("已取消");
                break;
            case 1:
                view.ddStateText.setText("已点菜");
                view.ptPlButton.setVisibility(View.VISIBLE);
                view.fxButton.setVisibility(View.VISIBLE);
                view.zfButton.setVisibility(View.VISIBLE);
                break;
            case 3:
                view.ddStateText.setText("商家已确认");
                view.fhDpButton.setVisibility(View.VISIBLE);
                view.fxButton.setVisibility(View.VISIBLE);
                break;
            case 4:
                view.ddStateText.setText("已饭后评价");
                view.fhDpButton.setVisibility(View.VISIBLE);
                view.fxButton.setVisibility(View.VISIBLE);
                break;
            default:
                break;
            }
            
            // The zhp and zf rows turn INVISIBLE, so they still take up space, while ydInfo turns
            // GONE. infoLayout is emptied before the new card is added, so a recycled row never
            // holds two cards.
            view.ydInfoLayout.setVisibility(View.GONE);
            view.zhpLayout.setVisibility(View.INVISIBLE);
            view.zfLayout.setVisibility(View.INVISIBLE);
            view.infoLayout.setVisibility(View.VISIBLE);
            view.infoLayout.removeAllViews();
            view.infoLayout.addView(new DdDcJj(getActivity(), mJDd));
            view.detailLayout.setOnClickListener(onDetail);
        }
        
        /**
         * The whole order JSON is passed as a string extra named "detail".
         */
        View.OnClickListener onDetail = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DdDetaile.class);
                intent.putExtra("detail", mJDd.toString());
                startActivity(intent);
            }
        };
        
        /**
         * Opens the comment editor for this order's business. It differs from onFhDp only in
         * commentType, which is "0" here and "1" there.
         */
        View.OnClickListener onPtPl = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("businessId",  mJDd.optString("businessId"));
                bundle.putString("businessType", "1");
                bundle.putString("commentType", "0");
                bundle.putString("inputType", "0");
                Intent intent = new Intent(getActivity(), CommentEditHome.class);
                intent.putExtra("bundle", bundle);
                startActivity(intent);
            }
        };
        
        View.OnClickListener onFhDp = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("businessId",  mJDd.optString("businessId"));
                bundle.putString("businessType", "1");
                bundle.putString("commentType", "1");
                bundle.putString("inputType", "0");
                Intent intent = new Intent(getActivity(), CommentEditHome.class);
                intent.putExtra("bundle", bundle);
                startActivity(intent);
            }
        };
        
        /**
         * The share link is the request host plus the shareBusiness path and this order's
         * businessId. Every platform handler gets it as its target, and it is also appended to the
         * share text after the business name.
         */
        View.OnClickListener onFx = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                String businessId = mJDd.optString("businessId");
                String businessName = mJDd.optString("businessName");
                final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

                mController.getConfig().enableSIMCheck(false);
                
                //设置新浪SSO handler
                SinaSsoHandler sinaSsoHandler = new SinaSsoHandler();
                sinaSsoHandler.setTargetUrl(AsyHttpCaseManager.getHost() 
                        + "/shareSubject.do?shareBusiness&businessId=" + businessId);
                mController.getConfig().setSsoHandler(sinaSsoHandler);
                
                //添加微信平台
                UMWXHandler wxHandler = new UMWXHandler(getActivity(),"WECHAT_APP_ID");
                wxHandler.setTargetUrl(AsyHttpCaseManager.getHost() 
                        + "/shareSubject.do?shareBusiness&businessId=" + businessId);
                mController.getConfig().setSsoHandler(wxHandler);

              
                //添加微信朋友圈
                UMWXHandler wxCircleHandler = new UMWXHandler(getActivity(),"WECHAT_APP_ID");
                wxCircleHandler.setToCircle(true);
                wxCircleHandler.setTargetUrl(AsyHttpCaseManager.getHost() 
                        + "/shareSubject.do?shareBusiness&businessId=" + businessId);
                wxCircleHandler.setTitle(businessName + ":" + AsyHttpCaseManager.getHost() 
                  + "/shareSubject.do?shareBusiness&businessId=" + businessId);
                mController.getConfig().setSsoHandler(wxCircleHandler);
              
                //设置QQ平台
                UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(getActivity(),  
                        "QQ_APP_ID","QQ_APP_KEY");
                qqSsoHandler.setTargetUrl(AsyHttpCaseManager.getHost() 
                        + "/shareSubject.do?shareBusiness&businessId=" + businessId);
                mController.getConfig().setSsoHandler(qqSsoHandler);
                // QZONE and TENCENT are removed from the share panel, so they are not offered as
                // targets.
                mController.getConfig().removePlatform( SHARE_MEDIA.QZONE, SHARE_MEDIA.TENCENT);
                mController.setShareContent(businessName + ":" + AsyHttpCaseManager.getHost() 
                        + "/shareSubject.do?shareBusiness&businessId=" + businessId);
                mController.setShareMedia(new UMImage(getActivity(), R.drawable.ic_launcher));

                mController.openShare(getActivity(), false);
            }
        };
        
        /**
         * Sends a cancel request with the order id and its current status code. Only a reply with
         * non-null data and code 0 reloads the list from page 1. Any other reply just hides the
         * loading view.
         */
        View.OnClickListener onZf = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DdHome)getActivity()).showLoading("取消中...");
                new AsyHttpReqPackage() {
                    @Override
                    public void onResponse(AsyHttpMessage msg) {
                        ((DdHome)getActivity()).hiddenLoading();
                        if(msg.getData() != null) {
                            if(msg.getCode() == 0) {
                                initData();
                            }
                        }
                    }
                }.setUrl("/orderInfoController.do?cancelDishesOrder")
                .addParam("orderId", mJDd.optString("orderId"))
                .addParam("orderStatus", mJDd.optString("stats"))
                .commit();
            }
        };
    }

}
