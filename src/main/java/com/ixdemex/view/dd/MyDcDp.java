/*
 * A fragment that shows the current user's orders as a paged list with pull-to-refresh and
 * load-more, fetched from the server as JSON. Each "orderInfo" element is wrapped in a DdData and
 * appended to a list that DdAdapter reads directly. DdAdapter renders each row through a
 * DdDataView holder, and each row embeds a DdDcJj showing the store and the first ordered item.
 * The shared pageNo drives paging: initData and refreshData reset it to 1, loadData advances it,
 * and the response callback clears the list on page 1 and steps pageNo back when a load-more
 * fails. init must run after rootView is inflated, and the host activity must be a DdHome because
 * every loading call casts to it.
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

public class MyDcDp extends Fragment {

    /**
     * The host activity's loading indicator is hidden here, but initData immediately shows it
     * again while the first page is requested.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dd_case_home_layout, container, false);
        ((DdHome)getActivity()).hiddenLoading();
        init();
        return rootView;
    }

    /**
     * The adapter is given the same ArrayList that the response callback fills, so appending to
     * ddDataArray and calling notifyDataSetChanged is enough to update the list. Both listeners
     * are attached before initData sends the first request.
     */
    private void init() {
        ddDataArray = new ArrayList<DdData>();
        adapter = new DdAdapter(ddDataArray);
        pullList = (PullDownListView) rootView.findViewById(R.id.pull_list);
        pullList.setDividerHeight(0);
        pullList.setCanLoadMore(true);
        pullList.setCanRefresh(true);
        pullList.setOnRefreshListener(onRefresh);
        pullList.setOnLoadListener(onLoad);
        pullList.setAdapter(adapter);
        initData();
    }

    /**
     * A pull-down reloads from page one without the full-screen loading indicator.
     */
    PullDownListView.OnRefreshListener onRefresh = new PullDownListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshData();
        }
    };

    /**
     * Reaching the end of the list asks for the next page.
     */
    PullDownListView.OnLoadMoreListener onLoad = new PullDownListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadData();
        }
    };

    /**
     * First load: page one, with the loading indicator and its message shown.
     */
    private void initData() {
        pageNo = 1;
        updateDataFromService(true);
    }

    /**
     * Same as initData, except the pull-down header shows progress instead of the loading
     * indicator.
     */
    private void refreshData() {
        pageNo = 1;
        updateDataFromService(false);
    }

    /**
     * pageNo is advanced before the request. If the response fails, the callback steps it back: a
     * failed load of page 3 returns pageNo to 2, so the next load-more asks for page 3 again.
     */
    private void loadData() {
        ++pageNo;
        updateDataFromService(false);
    }

    /**
     * needLoadShow chooses between the message-bearing loading indicator and showNoLoading. The
     * empty-state layout is hidden for the whole request and comes back only if the list is still
     * empty afterwards.
     */
    private void updateDataFromService(Boolean needLoadShow) {
        if (needLoadShow) {
            ((DdHome) getActivity()).showLoading("正在加载...");
        } else {
            ((DdHome) getActivity()).showNoLoading();
        }
        ((DdHome)getActivity()).showNoneLayout(false);
        AsyHttpReqPackage reqPack = new AsyHttpReqPackage() {
            @Override
            public void onResponse(AsyHttpMessage msg) {
                // Once the fragment is detached, getActivity returns null and the DdHome casts
                // below would fail, so the whole callback is skipped, including finishing the
                // pull-down or load-more state.
                if (getActivity() == null)
                    return;
                // A page-one response replaces the list. The clear happens before the success
                // check, so a failed refresh leaves the list empty and the empty-state layout
                // shown.
                if (pageNo == 1)
                    ddDataArray.clear();
                // Rows are appended only when the code is 0 and data is present. Any other
                // response adds nothing.
                if (msg.getData() != null && msg.getCode() == 0) {
                    updateViewData(msg.getData());
                }
                ((DdHome)getActivity()).hiddenLoading();
                if (ddDataArray.size() == 0) {
                    ((DdHome)getActivity()).showNoneLayout(true);
                }
                adapter.notifyDataSetChanged();
                // Page one ends the refresh animation, even when it came from initData, and later
                // pages end the load-more footer.
                if (pageNo == 1) {
                    pullList.onRefreshComplete();
                } else {
                    pullList.onLoadMoreComplete();
                    if (msg.getData() == null || msg.getCode() != 0)
                        --pageNo;
                }
            }
        };
        // Sends the user id from AccountService, the current page and a fixed status value of 3.
        reqPack.setUrl("/orderInfoController.do?getOrderByUserId")
                .addParam("userId", AccountService.getUserId())
                .addParam("pageNo", String.valueOf(pageNo)) 
                .addParam("status", String.valueOf(3)) 
                .commit();
    }

    /**
     * Appends one DdData per element of the "orderInfo" array, in array order. A missing array
     * adds nothing. A body that is not a JSON object throws in the JSONObject constructor, and the
     * catch leaves the list unchanged.
     */
    private void updateViewData(String data) {
        try {
            JSONObject json = new JSONObject(data);
            JSONArray jsonArray = json.optJSONArray("orderInfo");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); ++i) {
                    ddDataArray.add(new DdData(jsonArray.optJSONObject(i)));
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Holds one order's JSON and binds it to a recycled row. The click listeners are fields of
     * this object, so a button always acts on the order last bound to its row.
     */
    private class DdData {
        JSONObject mJDd;
        String mId;
        DdDataView mView;
        public DdData(JSONObject json) {
            mJDd = json;
        }

        /**
         * Rows are recycled, so all four buttons are first hidden and re-bound to this order's
         * listeners before the state turns some back on. Otherwise a row would keep the previous
         * order's buttons.
         */
        public void setView(DdDataView view) {
            view.setData(this);
            view.ddNoText.setText("订单号："+mJDd.optString("orderCode"));
            view.ddTimeText.setText("创建时间："+mJDd.optString("createTime"));
            view.countText.setText(mJDd.optString("orderCount")+"份");
            view.hjText.setText(mJDd.optString("orderPay") + "元");
            // The status comes from the "stats" key. A missing or unlisted value gives a state
            // that matches no case, so every button stays hidden and the state text is not set in
            // this method.
            int state = mJDd.optInt("stats");
            view.ptPlButton.setVisibility(View.GONE);
            view.fhDpButton.setVisibility(View.GONE);
            view.fxButton.setVisibility(View.GONE);
            view.zfButton.setVisibility(View.GONE);
            view.ptPlButton.setOnClickListener(onPtPl);
            view.fhDpButton.setOnClickListener(onFhDp);
            view.fxButton.setOnClickListener(onFx);
            view.zfButton.setOnClickListener(onZf);
            // State 1 offers comment, share and cancel. States 3 and 4 offer the after-meal review
            // and share. State -1 offers no actions.
            switch (state) {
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
                case -1:
                    view.ddStateText.setText("已取消");
                    break;
            }
            // The reservation block is always hidden, and two blocks are made INVISIBLE so they
            // keep their space. infoLayout is emptied before a fresh DdDcJj is added, so a
            // recycled row does not stack store summaries.
            view.ydInfoLayout.setVisibility(View.GONE);
            view.zhpLayout.setVisibility(View.INVISIBLE);
            view.zfLayout.setVisibility(View.INVISIBLE);
            view.infoLayout.setVisibility(View.VISIBLE);
            view.infoLayout.removeAllViews();
            view.infoLayout.addView(new DdDcJj(getActivity(), mJDd));
            view.detailLayout.setOnClickListener(onDetail);
        }

        View.OnClickListener onDetail = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the whole order to DdDetaile as a JSON string under "detail".
                Intent intent = new Intent(getActivity(), DdDetaile.class);
                intent.putExtra("detail", mJDd.toString());
                startActivity(intent);
            }
        };

        View.OnClickListener onPtPl = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onPtPl and onFhDp build the same Bundle for CommentEditHome, differing only in
                // commentType: "0" here and "1" for the after-meal review.
                Bundle bundle = new Bundle();
                bundle.putString("businessId", mJDd.optString("businessId"));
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
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("businessId", mJDd.optString("businessId"));
                bundle.putString("businessType", "1");
                bundle.putString("commentType", "1");
                bundle.putString("inputType", "0");
                Intent intent = new Intent(getActivity(), CommentEditHome.class);
                intent.putExtra("bundle", bundle);
                startActivity(intent);
            }
        };

        /**
         * Opens the Umeng share panel for this order's business. The target URL is the server host
         * plus a shareSubject path with the businessId, and the share text is the business name
         * followed by that URL.
         */
        View.OnClickListener onFx = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String businessId = mJDd.optString("businessId");
                String businessName = mJDd.optString("businessName");
                final UMSocialService mController;
                // The service is fetched and its handlers registered again on every click, so each
                // share uses the current order's URL.
                mController = UMServiceFactory.getUMSocialService("com.umeng.share");
                mController.getConfig().enableSIMCheck(false);
                SinaSsoHandler ssoHandler = new SinaSsoHandler();
                ssoHandler.setTargetUrl(AsyHttpCaseManager.getHost()+"/shareSubject.do?shareBusiness&businessId="+businessId);
                mController.getConfig().setSsoHandler(ssoHandler);
                String appId = "YOUR_WX_APP_ID"; // 微信分享
                UMWXHandler umwxHandler = new UMWXHandler(getActivity(), appId);
                umwxHandler.setTargetUrl(AsyHttpCaseManager.getHost()+"/shareSubject.do?shareBusiness&businessId="+businessId);
                mController.getConfig().setSsoHandler(umwxHandler);
                UMWXHandler wxCircleHandler = new UMWXHandler(getActivity(), appId); // 微信分享朋友圈
                wxCircleHandler.setToCircle(true);
                wxCircleHandler.setTargetUrl(AsyHttpCaseManager.getHost()+"/shareSubject.do?shareBusiness&businessId="+businessId);
                wxCircleHandler.setTitle(businessName+":"+AsyHttpCaseManager.getHost()+"/shareSubject.do?shareBusiness&businessId="+businessId);
                mController.getConfig().setSsoHandler(wxCircleHandler);
                String qqAppId = "YOUR_QQ_APP_ID"; // qq
                String qqAppKey = "YOUR_QQ_APP_KEY";
                UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(getActivity(), qqAppId, qqAppKey);
                qqSsoHandler.setTargetUrl(AsyHttpCaseManager.getHost()+"/shareSubject.do?shareBusiness&businessId="+businessId);
                mController.getConfig().setSsoHandler(qqSsoHandler);
                // QZone and Tencent are removed from the panel. Sina, WeChat, WeChat moments and
                // QQ, registered above, remain.
                mController.getConfig().removePlatform(SHARE_MEDIA.QZONE, SHARE_MEDIA.TENCENT);
                mController.setShareContent(businessName+":"+AsyHttpCaseManager.getHost()+"/shareSubject.do?shareBusiness&businessId="+businessId); // 分享内容
                // The launcher icon is the image attached to every share.
                mController.setShareMedia(new UMImage(getActivity(), R.drawable.ic_launcher)); // 设置分享图片
                mController.openShare(getActivity(), false);
            }
        };

        /**
         * Sends a cancel request with the order id and its current status. On success the list
         * reloads from page one through initData, which also shows the loading indicator again. On
         * failure only the indicator is hidden.
         */
        View.OnClickListener onZf = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((DdHome) getActivity()).showLoading("取消中...");
                AsyHttpReqPackage reqPack = new AsyHttpReqPackage() {
                    @Override
                    public void onResponse(AsyHttpMessage msg) {
                        ((DdHome) getActivity()).hiddenLoading();
                        if (msg.getData() != null && msg.getCode() == 0) {
                            initData();
                        }
                    }
                };
                reqPack.setUrl("/orderInfoController.do?cancelDishesOrder")
                        .addParam("orderId", mJDd.optString("orderId"))
                        .addParam("orderStatus", mJDd.optString("stats")) // 订单状态
                        .commit();
            }
        };
    }

    /**
     * View holder for one row. setData links both ways, so the holder knows its order and the
     * order knows its current holder.
     */
    private class DdDataView {
        DdData mData;
        public void setData(DdData data) {
            mData = data;
            mData.mView = this;
        }

        TextView ddNoText;
        TextView ddStateText;//1：已点菜；3：商家已确认；4：已饭后评价；-1：已取消
        TextView ddTimeText;//创建时间

        LinearLayout infoLayout;//餐厅信息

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

        Button ptPlButton;//评论
        Button fhDpButton;//评价
        Button fxButton;//分享
        Button zfButton;//取消订单
    }

    /**
     * Reads straight from the fragment's shared list. The item id is simply the position.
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
        public Object getItem(int i) {
            return mArray.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * A new row inflates the layout once, looks up every child view and stores the holder in
         * the view's tag. A recycled row takes the holder back from the tag. Either way, the order
         * at position i then binds itself.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            DdDataView cell = null;
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.dd_dc_cell_top_layout, null);
                cell = new DdDataView();
                cell.ddNoText = (TextView) view.findViewById(R.id.dd_no);
                cell.ddTimeText = (TextView) view.findViewById(R.id.dd_time);
                cell.infoLayout = (LinearLayout) view.findViewById(R.id.info_layout);
                cell.ydInfoLayout = (LinearLayout) view.findViewById(R.id.yd_info_layout);
                cell.ydTimeText = (TextView) view.findViewById(R.id.yd_time);
                cell.ydEndTimeText = (TextView) view.findViewById(R.id.yd_end_time);
                cell.ydTypeText = (TextView) view.findViewById(R.id.yd_type);
                cell.ydCountText = (TextView) view.findViewById(R.id.yd_person_count);
                cell.detailLayout = (LinearLayout) view.findViewById(R.id.detail_layout);
                cell.zhpLayout = (LinearLayout) view.findViewById(R.id.zp_layout);
                cell.zpText = (TextView) view.findViewById(R.id.zp_name);
                cell.countLayout = (LinearLayout) view.findViewById(R.id.count_layout);
                cell.countText = (TextView) view.findViewById(R.id.count_name);
                cell.zfLayout = (LinearLayout) view.findViewById(R.id.zf_layout);
                cell.zfText = (TextView) view.findViewById(R.id.zf_name);
                cell.hjLayout = (LinearLayout) view.findViewById(R.id.hj_layout);
                cell.hjText = (TextView) view.findViewById(R.id.hj_name);
                cell.ddStateText = (TextView) view.findViewById(R.id.dd_state);
                cell.ptPlButton = (Button) view.findViewById(R.id.pt_pl);
                cell.fhDpButton = (Button) view.findViewById(R.id.fh_dp);
                cell.fxButton = (Button) view.findViewById(R.id.fx);
                cell.zfButton = (Button) view.findViewById(R.id.zf);
                view.setTag(cell);
            } else {
                cell = (DdDataView) view.getTag();
            }
            mArray.get(i).setView(cell);
            return view;
        }
    }

    /**
     * Row insert that inflates the store-summary layout into itself. It shows the store name, a
     * phone button, the first entry of the order's "detail" array and the store picture.
     */
    private class DdDcJj extends LinearLayout {
        RoundImageView storeImg;
        JSONObject mJd;
        String mBusinessId;
        String mStorePicId;
        String phoneStr;
        public DdDcJj(Context context, JSONObject jDd) {
            super(context);
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.dc_dd_cn_layout, this);
            mJd = jDd;
            init();
        }

        private void init() {
            mBusinessId = mJd.optString("businessId");
            mStorePicId = mJd.optString("picId");
            phoneStr = mJd.optString("phoneNo");
            storeImg = (RoundImageView) findViewById(R.id.store_pic);
            TextView tv = (TextView) findViewById(R.id.store_name);
            tv.setText(mJd.optString("businessName"));
            findViewById(R.id.phone).setOnClickListener(onPhone);

            JSONArray goodArray = mJd.optJSONArray("detail");
            JSONObject jGoodInfo = null;
            // Only the first entry of "detail" is shown. An absent or empty array hides the goods
            // block.
            if (goodArray != null && goodArray.length() > 0) {
                jGoodInfo = goodArray.optJSONObject(0);
            }

            if (jGoodInfo == null) {
                findViewById(R.id.goods_layout).setVisibility(View.GONE);
            } else {
                findViewById(R.id.goods_layout).setVisibility(View.VISIBLE);
                // The displayed total is amount times price, with price defaulting to 0. For
                // example, 3 × 12.5 shows "¥37.5". The pattern keeps at most one decimal and
                // groups thousands, so 1234.56 shows "1,234.6" and 37.0 shows "37".
                int count = jGoodInfo.optInt("amount");
                double price = jGoodInfo.optDouble("price",0);
                DecimalFormat df=new DecimalFormat("###,###,###.#");
                tv = (TextView) findViewById(R.id.goods_name);
                tv.setText(jGoodInfo.optString("productName"));
                tv = (TextView) findViewById(R.id.goods_count);
                tv.setText("X" + jGoodInfo.optString("amount"));
                tv = (TextView) findViewById(R.id.goods_rmb);
                tv.setText("¥" + df.format(count * price));
            }
            loadImage();
        }

        View.OnClickListener onPhone = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the dialer with the number filled in rather than placing a call. An empty
                // phone string does nothing.
                if (phoneStr != null && phoneStr.length() > 0) {
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:"+phoneStr));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        };

        /**
         * Tries the local cache under "/scDdImgCache", keyed by picId, first. Only when loadBitmap
         * reports failure is the picture downloaded. Without a picId no image is loaded.
         */
        private void loadImage() {
            if (mStorePicId == null || mStorePicId.length() == 0)
                return;
            // Download the store picture only when it is not cached yet
            if (SystemUtil.loadBitmap(storeImg,
                    LocalPath.getLocalDir("/scDdImgCache"),
                    mStorePicId)) {

            } else {
                String pix = "";
                DisplayMetrics dm = new DisplayMetrics();
                ((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
                // The requested size is 60dp in pixels on each side. At density 2.0 this gives w =
                // h = 120, so dpi is sent as "120*120".
                float density = getResources().getDisplayMetrics().density;
                int w = (int)(60 * density);
                int h = (int)(60 * density);
                pix = String.valueOf(w)+"*"+String.valueOf(h);

                // The file is written into the same cache directory under picId, so on code 0 the
                // cache lookup is simply repeated to show it.
                FileHttpPackage pack = new FileHttpPackage() {
                    @Override
                    public void onResponse(FileHttpMessage msg) {
                        if (msg.getCode() == 0) {
                            SystemUtil.loadBitmap(storeImg,
                                    LocalPath.getLocalDir("/scDdImgCache"),
                                    mStorePicId);
                        }
                    }

                    // Download progress is ignored.
                    @Override
                    public void onProgress(FileHttpMessage msg) {

                    }
                };
                pack.setUrl("/homeController.do?getPicByIdAndDpi")
                        .addParam("picId", mStorePicId)
                        .addParam("dpi", pix)
                        .setLocalDir(LocalPath.getLocalDir("/scDdImgCache/"))
                        .setLocalName(mStorePicId)
                        .commit();
            }
        }
    }

    /**
     * Set in onCreateView and used by init to find the list.
     */
    View rootView;
    /**
     * One-based page number, shared by the three load entry points and the response callback.
     */
    int pageNo;
    PullDownListView pullList;
    DdAdapter adapter;
    /**
     * Also used as the adapter's backing list, so its order is the displayed order.
     */
    ArrayList<DdData> ddDataArray;
}
