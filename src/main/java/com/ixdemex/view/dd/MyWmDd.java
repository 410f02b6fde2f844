/*
 * Shows the signed-in user's take-out orders in a pull-down list, fetched page by page from the
 * order server, and lets the user act on each order. The first load and pull-to-refresh reset
 * pageNo to 1, load-more advances it, and one shared response handler either replaces or extends
 * ddDataArray, which the adapter reads by reference. DdAdapter recycles row views through the
 * DdDataView holder, and DdData.setView fills each row and shows only the action buttons that fit
 * the order's status. The buttons post pay, refund, receive or cancel requests. Receive and cancel
 * reload page 1 on success, while pay and refund go through commitToWx. DdDcJj and CaiDan build
 * the nested store block and item rows, and their pictures are fetched from a local cache or
 * downloaded into it.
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
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.ixdemex.R;
import com.ixdemex.controll.RoundedImageView;
import com.ixdemex.controll.XetBaseActivity;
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
import com.ixdemex.view.payment.PaymentHome;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyWmDd extends Fragment {

    View rootView;
    /**
     * 1-based page index sent as the pageNo request parameter. When it is 1, the response replaces
     * the list instead of appending to it.
     */
    int pageNo;
    /**
     * The same list instance is handed to DdAdapter, so adds and clears here appear in the list
     * once notifyDataSetChanged runs.
     */
    ArrayList<DdData> ddDataArray;
    DdAdapter adapter;
    PullDownListView pullList;

    /**
     * Pull-to-refresh reloads page 1 without the blocking loading overlay that the first load
     * uses.
     */
    PullDownListView.OnRefreshListener onRefresh = new PullDownListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshData();
        }
    };

    /**
     * Load-more asks for the next page, and its results are appended below the rows already shown.
     */
    PullDownListView.OnLoadMoreListener onLoad = new PullDownListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadData();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.dd_case_home_layout, container, false);
        // init reads rootView, so it must run after the inflate above.
        init();
        return rootView;
    }

    /**
     * Clears any loading or empty-state overlay left on the host activity. It then wires the list
     * to the adapter before the first request is sent, so the response always finds pullList and
     * adapter set.
     */
    private void init() {
        ((XetBaseActivity)getActivity()).hiddenLoading();
        ((XetBaseActivity)getActivity()).showNoneLayout(false);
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
     * Used for the first load and for reloads after an order action, and it is the only path that
     * shows the loading overlay with a message.
     */
    private void initData(){
        pageNo = 1;
        updateDataFromService(true);
    }

    /**
     * Resets to page 1 so the response handler clears the list and calls onRefreshComplete instead
     * of onLoadMoreComplete.
     */
    private void refreshData(){
        pageNo = 1;
        updateDataFromService(false);
    }

    private void loadData(){
        // pageNo is advanced before the request is sent. The response handler reads the same field
        // to decide whether to clear the list and which completion callback to fire. It is
        // stepped back when the reply has a non-zero code.
        ++pageNo;
        updateDataFromService(false);
    }

    /**
     * needLoadShow picks between the activity's messaged loading overlay and its silent variant.
     * The request carries the user id and the pageNo value read at the time it is built.
     */
    private void updateDataFromService(Boolean needLoadShow){
        if ( needLoadShow )((XetBaseActivity)getActivity()).showLoading("正在加载...");
        else ((XetBaseActivity)getActivity()).showNoLoading();
        ((XetBaseActivity) getActivity()).showNoneLayout(false);
        new AsyHttpReqPackage(){
            @Override
            public void onResponse(AsyHttpMessage msg) {
                // The reply can arrive after the fragment has been detached. getActivity is then
                // null, and every cast below would fail, so the handler stops here.
                if ( getActivity() == null ) return;
                ((XetBaseActivity)getActivity()).hiddenLoading();
                // The list is cleared before the result code is checked. A failed page-1 request
                // therefore leaves the list empty, and the empty layout is shown below.
                if ( pageNo == 1 ) ddDataArray.clear();
                if ( msg.getCode() == 0 ){
                    updateViewData(msg.getData());
                }
                // The empty layout covers both a first page with no orders and a failed refresh. A
                // failed load-more keeps the earlier rows, so it does not show the empty layout.
                if ( ddDataArray.size() == 0 ){
                    ((XetBaseActivity)getActivity()).showNoneLayout(true);
                }
                adapter.notifyDataSetChanged();
                // pageNo decides which completion callback ends the pull-down or load-more
                // animation, so it must not change before this point.
                if ( pageNo == 1 ) pullList.onRefreshComplete();
                else pullList.onLoadMoreComplete();
                // Example: a load-more moves pageNo from 1 to 2, and the reply has a non-zero
                // code, so pageNo returns to 1 and the next load-more asks for page 2 again. Page
                // 1 is never decremented.
                if ( pageNo > 1 && msg.getCode() != 0 ) --pageNo;
            }
        }.setUrl("/orderInfoController.do?getTakeOrderByUserId").addParam("userId", AccountService.getUserId())
                .addParam("pageNo", String.valueOf(pageNo)).commit();
    }

    /**
     * Appends one DdData per element of the reply's "orderInfo" array. A missing array adds
     * nothing. Any parse exception is swallowed, so a malformed reply counts as no new rows, and
     * the caller still notifies the adapter.
     */
    private void updateViewData(String data){
        try{
            JSONObject json = new JSONObject(data);
            JSONArray jsonArray = json.optJSONArray("orderInfo");
            if ( jsonArray != null ){
                for ( int i = 0; i < jsonArray.length(); ++i){
                    ddDataArray.add(new DdData(jsonArray.optJSONObject(i)));
                }
            }
        }
        catch (Exception ignored){
        }
    }

    /**
     * One order row, built around its raw JSON. The click listeners are fields of each order, so a
     * recycled row view gets the listeners of whichever order it is showing now.
     */
    private class DdData {

        JSONObject mJDd;
        DdDataView mView;
        String mId;

        public DdData(JSONObject json){
            // The JSON object is kept as given and read with opt getters, so missing keys show as
            // empty strings or zero instead of throwing.
            mJDd = json;
        }

        public void setView(DdDataView view){
            // Links the holder and this order both ways before any field is filled.
            view.setData(this);
            view.zpText.setText("送货时间");
            view.ddNoText.setText("订单号："+mJDd.optString("orderCode"));
            view.ddTimeText.setText("创建时间："+mJDd.optString("createTime"));
            view.zpText.setText(mJDd.optString("outerComeEndTime"));
            view.countText.setText(mJDd.optString("orderCount")+"份");
            // This label is replaced only for orderPaytype 1 to 4. optInt yields 0 for a missing
            // key, so such orders keep this label.
            view.zfText.setText("微信");
            view.hjText.setText(mJDd.optString("orderPay")+"元");
            int orderPaytype = mJDd.optInt("orderPaytype");//1微信支付2支付宝支付3到店支付4货到付款
            switch (orderPaytype){
                case 1:
                    view.zfText.setText("微信支付");
                    break;
                case 2:
                    view.zfText.setText("支付宝支付");
                    break;
                case 3:
                    view.zfText.setText("到店支付");
                    break;
                case 4:
                    view.zfText.setText("货到付款");
                    break;
                default:
                    break;
            }
            // 订单状态：-22退款中，-2已退款，-1已取消，1货到付款，2未付款，3已付款，4商家已确认，5已收货，6已点评
            int state = mJDd.optInt("stats");
            // Rows are recycled, so all six buttons are hidden and their listeners rebound on
            // every bind. Otherwise a row that last showed an unpaid order would keep its pay
            // button for the next order.
            view.fxButton.setVisibility(View.GONE);
            view.dpButton.setVisibility(View.GONE);
            view.shButton.setVisibility(View.GONE);
            view.fkButton.setVisibility(View.GONE);
            view.qxButton.setVisibility(View.GONE);
            view.tkButton.setVisibility(View.GONE);
            view.fxButton.setOnClickListener(onFx);
            view.dpButton.setOnClickListener(onDp);
            view.shButton.setOnClickListener(onSh);
            view.fkButton.setOnClickListener(onFk);
            view.qxButton.setOnClickListener(onQx);
            view.tkButton.setOnClickListener(onTk);
            // Example: status 2 shows share, pay and cancel, and status 3 shows share and refund.
            // Statuses -22, -1 and -2 show only text, with no buttons. Any other value, including
            // 0 from a missing "stats", leaves ddStateText untouched and every button hidden.
            switch ( state ){
                case -22: view.ddStateText.setText("退款中"); break;
                case -1: view.ddStateText.setText("已取消"); break;
                case -2: view.ddStateText.setText("已退款"); break;
                case 1:
                    view.ddStateText.setText("货到付款");
                    view.fxButton.setVisibility(View.VISIBLE);
                    view.qxButton.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    view.ddStateText.setText("未付款");
                    view.fxButton.setVisibility(View.VISIBLE);
                    view.fkButton.setVisibility(View.VISIBLE);
                    view.qxButton.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    view.ddStateText.setText("已付款");
                    view.fxButton.setVisibility(View.VISIBLE);
                    view.tkButton.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    view.ddStateText.setText("商家已确认 ");
                    view.fxButton.setVisibility(View.VISIBLE);
                    view.shButton.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    view.ddStateText.setText("已收货");
                    view.fxButton.setVisibility(View.VISIBLE);
                    view.dpButton.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    view.ddStateText.setText("已经点评");
                    view.fxButton.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

            // Take-out rows hide the reservation and detail sections and show the payment and item
            // sections.
            view.ydInfoLayout.setVisibility(View.GONE);
            view.detailLayout.setVisibility(View.GONE);
            view.zhpLayout.setVisibility(View.VISIBLE);
            view.zfLayout.setVisibility(View.VISIBLE);
            view.infoLayout.setVisibility(View.VISIBLE);
            // infoLayout is emptied before adding the new block, so a recycled row does not
            // collect one store block per bind.
            view.infoLayout.removeAllViews();
            // A new DdDcJj is built on every bind, which also repeats its picture lookup. That
            // lookup reads the disk cache first, so a repeat normally needs no download.
            view.infoLayout.addView(new DdDcJj(getActivity(), mJDd));
        }

        /**
         * Builds one share target URL from the server host and this order's businessId and
         * registers it on every platform handler. The handlers are registered again on each click,
         * so the share panel always points at the business of the row that was tapped.
         */
        View.OnClickListener onFx = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String businessId = mJDd.optString("businessId");
                final String businessName = mJDd.optString("businessName");
                final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
                mController.getConfig().enableSIMCheck(false);
                // 设置分享内容跳转URL
                SinaSsoHandler sinaSsoHandler = new SinaSsoHandler();
                sinaSsoHandler.setTargetUrl(AsyHttpCaseManager.getHost() + "/shareSubject.do?shareBusiness&businessId=" + businessId);
                mController.getConfig().setSsoHandler(sinaSsoHandler);

                String appId = "YOUR_WX_APP_ID";
                UMWXHandler wxHandler = new UMWXHandler(getActivity(), appId);
                wxHandler.setTargetUrl(AsyHttpCaseManager.getHost() + "/shareSubject.do?shareBusiness&businessId=" + businessId);
                // The timeline handler gets the business name and URL as its title, in addition to
                // the target URL.
                mController.getConfig().setSsoHandler(wxHandler);

                UMWXHandler wxCircleHandler = new UMWXHandler(getActivity(), appId);
                wxCircleHandler.setToCircle(true);
                wxCircleHandler.setTargetUrl(AsyHttpCaseManager.getHost() + "/shareSubject.do?shareBusiness&businessId=" + businessId);
                wxCircleHandler.setTitle(businessName + ":" + AsyHttpCaseManager.getHost() + "/shareSubject.do?shareBusiness&businessId=" + businessId);
                mController.getConfig().setSsoHandler(wxCircleHandler);

                UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(getActivity(), "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
                qqSsoHandler.setTargetUrl(AsyHttpCaseManager.getHost() + "/shareSubject.do?shareBusiness&businessId=" + businessId);
                mController.getConfig().setSsoHandler(qqSsoHandler);
                // These two platforms are taken off the share panel, while the QQ handler above
                // stays registered.
                mController.getConfig().removePlatform(SHARE_MEDIA.QZONE, SHARE_MEDIA.TENCENT);

                mController.setShareContent(businessName + ":" + AsyHttpCaseManager.getHost() + "/shareSubject.do?shareBusiness&businessId=" + businessId);
                // 设置分享图片，参数2为本地图片的资源引用
                mController.setShareMedia(new UMImage(getActivity(), R.drawable.ic_launcher));

                // 是否只有已登录用户才能打开分享选择页
                mController.openShare(getActivity(), false);

            }
        };

        /**
         * Opens the comment editor for this order's business. The arguments travel as a nested
         * Bundle under the extra key "bundle", and the business, comment and input types are fixed
         * strings.
         */
        View.OnClickListener onDp = new View.OnClickListener() {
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
         * Sends the order id, current status and pay type to the pay endpoint. On code 0 the reply
         * goes to commitToWx with orderState 1, so a payment credential is looked for. On any
         * other code, the server message is shown.
         */
        View.OnClickListener onFk = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((XetBaseActivity) getActivity()).showLoading("正在付款...");
                new AsyHttpReqPackage() {
                    @Override
                    public void onResponse(AsyHttpMessage msg) {
                        ((XetBaseActivity) getActivity()).hiddenLoading();
                        if ( msg.getCode() == 0 ){
                            commitToWx(msg.getData(), mJDd.optString("outerComeEndTime"), 1);
                        }
                        else{
                            Toast.makeText(getActivity(), msg.getMsg(), 1000).show();
                        }
                    }
                }.setUrl("/orderInfoController.do?payOrder").addParam("orderId", mJDd.optString("orderId"))
                        .addParam("orderStatus", mJDd.optString("stats"))
                        .addParam("orderPaytype", mJDd.optString("orderPaytype")).commit();
            }
        };

        /**
         * The reply is handled only when it has data, so a reply without data ends silently after
         * the overlay is hidden, whatever its code. Success reuses commitToWx with an empty send
         * time.
         */
        View.OnClickListener onTk = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((XetBaseActivity) getActivity()).showLoading("正在退款...");
                new AsyHttpReqPackage() {
                    @Override
                    public void onResponse(AsyHttpMessage msg) {
                        ((XetBaseActivity) getActivity()).hiddenLoading();
                        if( msg.getData() != null ){
                            if ( msg.getCode() == 0 ){
                                commitToWx(msg.getData(), "", 1);
                            }
                            else {
                                Toast.makeText(getActivity(), msg.getMsg(), 1000).show();
                            }
                        }
                    }
                }.setUrl("/orderInfoController.do?refundOrder").addParam("orderId", mJDd.optString("orderId"))
                        .addParam("orderStatus", mJDd.optString("stats"))
                        .addParam("orderPaytype", mJDd.optString("orderPaytype")).commit();
            }
        };

        /**
         * On success, initData reloads page 1 with the overlay, so the row picks up its new status
         * and buttons.
         */
        View.OnClickListener onSh = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((XetBaseActivity) getActivity()).showLoading("正在收货...");
                new AsyHttpReqPackage() {
                    @Override
                    public void onResponse(AsyHttpMessage msg) {
                        ((XetBaseActivity) getActivity()).hiddenLoading();
                        if( msg.getData() != null ){
                            if ( msg.getCode() == 0 ){
                                initData();
                            }
                            else {
                                Toast.makeText(getActivity(), msg.getMsg(), 1000).show();
                            }
                        }
                    }
                }.setUrl("/orderInfoController.do?confirmTakeOrder").addParam("orderId", mJDd.optString("orderId"))
                        .addParam("orderStatus", mJDd.optString("stats")).commit();
            }
        };

        /**
         * Same flow as receive, against the cancel endpoint. Success reloads page 1, failure shows
         * the server message, and a reply without data does nothing more.
         */
        View.OnClickListener onQx = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((XetBaseActivity) getActivity()).showLoading("正在取消...");
                new AsyHttpReqPackage() {
                    @Override
                    public void onResponse(AsyHttpMessage msg) {
                        ((XetBaseActivity) getActivity()).hiddenLoading();
                        if( msg.getData() != null ){
                            if ( msg.getCode() == 0 ){
                                initData();
                            }
                            else {
                                Toast.makeText(getActivity(), msg.getMsg(), 1000).show();
                            }
                        }
                    }
                }.setUrl("/orderInfoController.do?cancelTakeOrder").addParam("orderId", mJDd.optString("orderId"))
                        .addParam("orderStatus", mJDd.optString("stats")).commit();
            }
        };

        /**
         * Turns a successful pay or refund reply into navigation. Empty data, "success" false, or
         * a parse error all show a failure toast and reload page 1. With orderState 1, a non-empty
         * "credential" object opens the payment screen with it. orderState 2 opens the screen
         * without a credential. onFk and onTk both pass 1. Example: {"success":true} with no
         * credential falls through to a toast without any reload.
         */
        private void commitToWx(String data, String sendTime, int orderState) {
            if (data == null || data.length() == 0) {
                initData();
                Toast.makeText(getActivity(), "订单提交失败，请重试！", 1000).show();
                return;
            }

            try {
                JSONObject json = new JSONObject(data);
                if (json.optBoolean("success")){
                    JSONObject jCredential = null;
                    // The credential is read only for orderState 1. With any other state,
                    // credential stays null and only the orderState 2 branch can navigate.
                    if ( orderState == 1 ){
                        jCredential = json.optJSONObject("credential");
                    }

                    String credential = null;
                    if ( jCredential != null ){
                        credential = jCredential.toString();
                    }

                    if (credential != null && credential.length() > 0) {
                        // 携带支付凭证跳转到支付页面
                        Intent intent = new Intent(getActivity(), PaymentHome.class);
                        intent.putExtra("credential", credential);
                        intent.putExtra("orderType", 4);
                        intent.putExtra("orderContent", "你已成功提交订单，并保持电话畅通");
                        intent.putExtra("orderTitle", mJDd.optString("orderCode"));
                        intent.putExtra("orderTip", "");
                        intent.putExtra("orderTime", sendTime);
                        startActivity(intent);
                        // Finishing the host activity takes it and this fragment off the back
                        // stack once the payment screen is open.
                        getActivity().finish();
                    }
                    else if (orderState == 2){
                        Intent intent = new Intent(getActivity(), PaymentHome.class);
                        intent.putExtra("orderType", 4);
                        intent.putExtra("orderContent", "你已成功提交订单，并保持电话畅通");
                        intent.putExtra("orderTitle", mJDd.optString("orderCode"));
                        intent.putExtra("orderTip", "");
                        intent.putExtra("orderTime", sendTime);
                        startActivity(intent);
                        getActivity().finish();
                    }
                    else{
                        Toast.makeText(getActivity(), "订单提交失败，请重试！", 1000).show();
                    }
                }
                else {
                    initData();
                    Toast.makeText(getActivity(), "订单提交失败，请重试！", 1000).show();
                }
            } catch (Exception e) {
                Toast.makeText(getActivity(), "订单提交失败，请重试！", 1000).show();
                initData();
            }
        }
    }

    /**
     * The store block inside a row. It shows the store name, a dial button and the store picture,
     * and adds one CaiDan per entry in the order's "detail" array.
     */
    private class DdDcJj extends LinearLayout {

        JSONObject mJd;
        String mStorePicId;
        String phoneStr;

        public DdDcJj(Context context, JSONObject jDd) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with this as the root makes the layout's children direct children of this
            // LinearLayout.
            inflater.inflate(R.layout.wm_dd_cn_layout, this);
            mJd = jDd;
            // init reads mJd, so it must run after the assignment above.
            init();
        }

        private void init() {
            mStorePicId = mJd.optString("picId");
            phoneStr = mJd.optString("phoneNo");
            // storeImg is declared at the end of the class and must be set here before loadImage
            // uses it.
            storeImg = (RoundImageView) findViewById(R.id.store_pic);
            ((TextView) findViewById(R.id.store_name)).setText(mJd.optString("businessName"));
            findViewById(R.id.phone).setOnClickListener(onPhone);
            loadImage();

            LinearLayout layout = (LinearLayout) findViewById(R.id.goods_layout);
            JSONArray jsonArray = mJd.optJSONArray("detail");
            // A missing or empty "detail" array hides the goods section instead of leaving an
            // empty frame.
            if (jsonArray == null || jsonArray.length() == 0) {
                layout.setVisibility(View.GONE);
            }
            else{
                layout.setVisibility(View.VISIBLE);
                for (int i = 0; i < jsonArray.length(); ++i) {
                    layout.addView(new CaiDan(layout.getContext(), jsonArray.optJSONObject(i)));
                }
            }
        }

        /**
         * Opens the dialer with the store number filled in, without placing the call, and does
         * nothing when the number is empty. startActivity resolves to the enclosing fragment's
         * method, since LinearLayout has none.
         */
        View.OnClickListener onPhone = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( phoneStr != null && phoneStr.length() > 0 ){
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:"+phoneStr));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        };

        /**
         * Returns early when there is no picId, or when SystemUtil.loadBitmap reports that the
         * cached file was shown. Otherwise it downloads a picture sized for a 60 dp square into
         * the cache directory, named by picId.
         */
        private void loadImage() {
            if (mStorePicId == null || mStorePicId.length() == 0) return;
            if (SystemUtil.loadBitmap(storeImg, LocalPath.getLocalDir("/scDdImgCache"), mStorePicId)) return;
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
            float density = getResources().getDisplayMetrics().density;
            // Example: at density 2.0, 60 dp becomes 120 px, so the request sends dpi "120*120".
            // The cast truncates, so density 1.33 gives 79.
            int height = (int)(60.0f*density);
            int width = (int)(60.0f*density);
            final String pix = String.valueOf(width)+"*"+String.valueOf(height);

            new FileHttpPackage() {
                @Override
                public void onProgress(FileHttpMessage msg) {

                }

                @Override
                public void onResponse(FileHttpMessage msg) {
                    if (msg.getCode() == 0) {
                        // The download has just written the file under picId, so the same cache
                        // read as above now finds it and shows it. A non-zero code leaves the view
                        // empty.
                        SystemUtil.loadBitmap(storeImg, LocalPath.getLocalDir("/scDdImgCache"), mStorePicId);
                    }
                }
            }.setUrl("/homeController.do?getPicByIdAndDpi").addParam("picId", mStorePicId).addParam("dpi", pix)
                    .setLocalDir(LocalPath.getLocalDir("/scDdImgCache/")).setLocalName(mStorePicId).commit();
        }

        RoundImageView storeImg;
    }

    /**
     * One ordered item inside the store block. It shows the product name, amount and price, and
     * its picture uses the same cache directory and download scheme as the store picture.
     */
    private class CaiDan extends LinearLayout {

        JSONObject mJCai;
        String mCaiPicId;

        public CaiDan(Context context, JSONObject jCaiDan) {
            super(context);
            mJCai = jCaiDan;
            // picId is read before init runs, because init ends by calling loadImage, which needs
            // it.
            mCaiPicId = mJCai.optString("picId");
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.wm_dd_cai_layout, this);
            init();
        }

        private void init() {
            caiImg = (RoundedImageView) findViewById(R.id.good_pre);
            ((TextView) findViewById(R.id.food_name)).setText(mJCai.optString("productName"));
            ((TextView) findViewById(R.id.food_fd)).setText("份数： " + mJCai.optString("amount") + "份");
            ((TextView) findViewById(R.id.food_price)).setText("¥" + mJCai.optString("price"));
            loadImage();
        }

        /**
         * Same steps as the store picture. The cache is checked first, and only on a miss is a 60
         * dp square picture downloaded and then read back from the cache.
         */
        private void loadImage() {
            if (mCaiPicId == null || mCaiPicId.length() == 0) return;
            if (SystemUtil.loadBitmap(caiImg, LocalPath.getLocalDir("/scDdImgCache"), mCaiPicId)) return;
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
            float density = getResources().getDisplayMetrics().density;
            int height = (int)(60.0f*density);
            int width = (int)(60.0f*density);
            final String pix = String.valueOf(width)+"*"+String.valueOf(height);

            new FileHttpPackage() {
                @Override
                public void onProgress(FileHttpMessage msg) {

                }

                @Override
                public void onResponse(FileHttpMessage msg) {
                    if (msg.getCode() == 0) {
                        SystemUtil.loadBitmap(caiImg, LocalPath.getLocalDir("/scDdImgCache"), mCaiPicId);
                    }
                }
            }.setUrl("/homeController.do?getPicByIdAndDpi").addParam("picId", mCaiPicId).addParam("dpi", pix)
                    .setLocalDir(LocalPath.getLocalDir("/scDdImgCache/")).setLocalName(mCaiPicId).commit();
        }

        RoundedImageView caiImg;
    }

    /**
     * Row view holder. It is created once when a row is inflated and kept as that row's tag, and
     * its view references stay fixed while mData follows whichever order is bound now.
     */
    private class DdDataView{

        DdData mData;

        /**
         * Updates both sides of the link, so the order points at the holder that now displays it.
         * A recycled holder just replaces its mData.
         */
        public void setData(DdData data){
            mData = data;
            mData.mView = this;
        }

        TextView ddNoText;
        TextView ddTimeText;

        LinearLayout infoLayout;

        LinearLayout ydInfoLayout;
        TextView ydTimeText;
        TextView ydEndTimeText;
        TextView ydTypeText;

        TextView ydCountText;
        LinearLayout detailLayout;
        LinearLayout zhpLayout ;
        TextView zpText ;
        TextView zpTitle;
        LinearLayout countLayout;
        TextView countText ;
        LinearLayout zfLayout ;
        TextView zfText ;
        LinearLayout hjLayout ;
        TextView hjText ;
        TextView ddStateText ;
        Button fxButton;//分享
        Button dpButton;//点评
        Button shButton;//收货
        Button fkButton;//付款
        Button qxButton;//取消
        Button tkButton;//退款

    }

    /**
     * Reads the fragment's ddDataArray directly, so it needs notifyDataSetChanged after every
     * change to that list. getItemId returns the position, not an order id.
     */
    private class DdAdapter extends BaseAdapter{

        private ArrayList<DdData> mArray;

        public DdAdapter(ArrayList<DdData> array){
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

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            DdDataView cell;
            // A row is inflated and its holder filled only when the list has no recycled view to
            // offer.
            if ( view == null ){
                view = LayoutInflater.from(getActivity()).inflate(R.layout.dd_wm_cell_top_layout, null);
                cell = new DdDataView();
                cell.ddNoText = (TextView)view.findViewById(R.id.dd_no);
                cell.ddTimeText = (TextView)view.findViewById(R.id.dd_time);
                cell.infoLayout = (LinearLayout)view.findViewById(R.id.info_layout);
                //预订信息
                cell.ydInfoLayout = (LinearLayout)view.findViewById(R.id.yd_info_layout);
                cell.ydTimeText = (TextView)view.findViewById(R.id.yd_time);
                cell.ydEndTimeText = (TextView)view.findViewById(R.id.yd_end_time);
                cell.ydTypeText = (TextView)view.findViewById(R.id.yd_type);
                cell.ydCountText = (TextView)view.findViewById(R.id.yd_person_count);
                //服务信息
                cell.detailLayout = (LinearLayout)view.findViewById(R.id.detail_layout);
                //支付信息
                cell.zhpLayout = (LinearLayout)view.findViewById(R.id.zp_layout);
                cell.zpText = (TextView)view.findViewById(R.id.zp_name);
                cell.zpTitle = (TextView) view.findViewById(R.id.zp_title);
                cell.countLayout = (LinearLayout)view.findViewById(R.id.count_layout);
                cell.countText = (TextView)view.findViewById(R.id.count_name);
                cell.zfLayout = (LinearLayout)view.findViewById(R.id.zf_layout);
                cell.zfText = (TextView)view.findViewById(R.id.zf_name);
                cell.hjLayout = (LinearLayout)view.findViewById(R.id.hj_layout);
                cell.hjText = (TextView)view.findViewById(R.id.hj_name);

                cell.ddStateText = (TextView)view.findViewById(R.id.dd_state);
                cell.fxButton = (Button)view.findViewById(R.id.fx);//分享
                cell.dpButton = (Button)view.findViewById(R.id.dp);//点评
                cell.shButton = (Button)view.findViewById(R.id.sh);//收货
                cell.fkButton = (Button)view.findViewById(R.id.fk);//付款
                cell.qxButton = (Button)view.findViewById(R.id.qx);//取消
                cell.tkButton = (Button)view.findViewById(R.id.tk);//退款
                view.setTag(cell);
            }
            else cell = (DdDataView)view.getTag();
            mArray.get(i).setView(cell);
            return view;
        }
    }
}
