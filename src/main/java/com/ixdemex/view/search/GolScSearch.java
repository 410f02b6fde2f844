/*
 * Runs a keyword search screen for goods: the keyword comes from the launching intent, the default
 * address is fetched first, and only then are the cart badge and the first page of goods loaded.
 * Parsed results become SpCaseData items held in one SpGridView, which is the only row of the
 * pull-down list and lays the items out in two columns. Pull-to-refresh resets pageNo to 1 and
 * replaces the items, while load-more increments pageNo and appends, stepping back if that request
 * fails. Each item binds itself to a recycled cell and loads its picture from a local cache or by
 * download. A buy click checks login, then, for special items, asks the server whether the item
 * can be bought, then opens a purchase popup whose result goes either to a payment screen or to an
 * add-to-cart request.
 */
package com.ixdemex.view.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdemex.R;
import com.ixdemex.controll.NoScrollGridView;
import com.ixdemex.controll.RoundedImageView;
import com.ixdemex.controll.XetBaseActivity;
import com.ixdemex.domain.AddressData;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.net.file.FileHttpMessage;
import com.ixdemex.net.file.FileHttpPackage;
import com.ixdemex.service.AccountService;
import com.ixdemex.service.AddressService;
import com.ixdemex.utils.LocalPath;
import com.ixdemex.utils.PullDownListView;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.loading.Loading;
import com.ixdemex.view.mall.sc.SpDetail;
import com.ixdemex.view.mall.sc.SpPayPopup;
import com.ixdemex.view.mall.sc.SpPayment;
import com.ixdemex.view.shopping.ShoppingCart;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

// 商品列表页，根据关键词搜索后展示数据
public class GolScSearch extends XetBaseActivity {
    /**
     * The single grid shared by every result page. init() creates it, and ScAdapter returns it as
     * the list's only row. requestData reads its caseArray to decide whether to show the empty
     * layout.
     */
    SpGridView contentView = null;
    ScAdapter scAdapter;
    /**
     * Created on the first special-item buy check and reused after that. It is shown inside extra
     * instead of using the activity's own loading call.
     */
    Loading loading = null;
    TextView cartCountText;
    RelativeLayout extra;

    /**
     * Supplies only the refresh and load-more gestures. All goods scroll inside its one row.
     */
    PullDownListView pullList;
    PullDownListView.OnRefreshListener onRefresh = new PullDownListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshData();
        }
    };

    PullDownListView.OnLoadMoreListener onLoadMore = new PullDownListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadData();
        }
    };

    /**
     * Adapter with exactly one row. getView hands back a recycled view as it is, or otherwise the
     * shared contentView, so the grid is never inflated twice.
     */
    private class ScAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int i) {
            return "ddd";
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            return view == null ? contentView : view;
        }
    }

    // 搜索内容
    String searchContent;
    // 默认地址
    AddressData defaultAddress;
    // 商品列表页数
    int pageNo;

    View.OnClickListener onBack = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };
    View.OnClickListener onNavCart = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // When the user is not logged in, checkLogin opens the login screen with ShoppingCart
            // as the next target and returns false, so the cart is started here only for a
            // logged-in user.
            if (checkLogin(ShoppingCart.class, null)) {
                Intent intent = new Intent(GolScSearch.this, ShoppingCart.class);
                startActivity(intent);
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gol_sp_layout);
        // The keyword is used both as the title and as the request keyword. getStringExtra gives
        // null if the extra is absent.
        searchContent = getIntent().getStringExtra("content");
        pageNo = 1;
        // init must come before initAddress, because the address callback uses cartCountText and
        // contentView, which init creates.
        init();
        initAddress();
    }


    // 初始化地址信息
    private void initAddress() {
        showLoading("\u52a0\u8f7d\u4e2d...");
        new AddressService() {
            @Override
            public void onDataResponse(AddressData data) {
                // Goods are requested only after the address arrives, because every SpCaseData is
                // built with defaultAddress and later hands it to the purchase popup.
                defaultAddress = data;
                hiddenLoading();
                initCartCount();
                initData();
            }
        }.updateAddress();
    }


    // 加载数据
    private void initData() {
        pageNo = 1;
        requestData(true);
    }


    // 更新数据
    private void refreshData() {
        pageNo = 1;
        requestData(true);
    }


    // 加载更多
    private void loadData() {
        // Advances the page before requesting, and requestData decrements it again if this page
        // fails, so the next load-more asks for the same page. For example, from page 2, pageNo
        // becomes 3, and a failed reply sets it back to 2.
        pageNo++;
        requestData(false);
    }

    private void initCartCount() {
        String cartCount = null;
        // The stored count is read only when the account state is "1", the logged-in value checked
        // throughout. Otherwise cartCount stays null and the badge is hidden.
        if (AccountService.getState().equals("1")) {
            cartCount = AccountService.getShopCartCount();
        }
        // Null, empty or "0" hides the badge. Any other text, such as "3", is shown as it is.
        if (cartCount == null || cartCount.length() == 0 || cartCount.equals("0")) {
            cartCountText.setVisibility(View.GONE);
        } else {
            cartCountText.setVisibility(View.VISIBLE);
            cartCountText.setText(cartCount);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    // 请求商品数据
    private void requestData(Boolean load) {
        // The first page and a refresh show the blocking indicator, while load-more calls
        // showNoLoading instead.
        if (load) {
            showLoading("\u52a0\u8f7d\u4e2d...");
        } else {
            showNoLoading();
        }
        // Hides the empty-result layout before each request. The response decides whether to show
        // it again.
        showNoneLayout(false);
        new AsyHttpReqPackage() {
            @Override
            public void onResponse(AsyHttpMessage msg) {
                hiddenLoading();
                if (msg.getCode() == 0) {
                    updateViewData(msg.getData());
                }
                // Emptiness is judged on all loaded items, not on this reply, so a failed or empty
                // load-more after earlier pages keeps the grid visible.
                if (contentView.caseArray.size() == 0) {
                    showNoneLayout(true);
                }
                // pageNo decides which gesture to finish: page 1 ends an initial load or a
                // refresh, and any other page ends a load-more.
                if (pageNo == 1) {
                    pullList.onRefreshComplete();
                } else {
                    pullList.onLoadMoreComplete();
                    if (msg.getCode() != 0) {
                        pageNo--;
                    }
                }
            }
        }.setUrl("/mallInfoController.do?searchGoodsByKeyword")
                .addParam("keyword", searchContent)
                .addParam("pageNo", String.valueOf(pageNo))
                .addParam("userId", AccountService.getUserId())
                .commit();
    }

    private void init() {
        findViewById(R.id.back).setOnClickListener(onBack);
        findViewById(R.id.nav_cart).setOnClickListener(onNavCart);
        cartCountText = (TextView)findViewById(R.id.cart_count);
        extra = (RelativeLayout)findViewById(R.id.extra);
        ((TextView)findViewById(R.id.title)).setText(searchContent);
        // Built once and reused across refreshes. Only its item list changes.
        contentView = new SpGridView(this);
        pullList = (PullDownListView) findViewById(R.id.sc_list);
        pullList.setCanRefresh(true);
        pullList.setCanLoadMore(true);
        pullList.setOnRefreshListener(onRefresh);
        pullList.setOnLoadListener(onLoadMore);
        pullList.setDividerHeight(0);
        scAdapter = new ScAdapter();
        pullList.setAdapter(scAdapter);
    }


    // 根据返回数据创建商品列表
    private void updateViewData(String data) {
        // Returns without touching the grid when the body is empty, success is false or goods is
        // missing, so on those replies a refresh keeps the previous items.
        if (data == null || data.length() == 0) {
            return;
        }
        ArrayList<SpCaseData> caseArray = new ArrayList<SpCaseData>();
        try {
            JSONObject json = new JSONObject(data);
            if (!json.optBoolean("success")) {
                return;
            }
            JSONArray jArray = json.optJSONArray("goods");
            if (jArray == null) {
                return;
            }
            for (int i = 0; i < jArray.length(); i++) {
                // Each goods entry carries the default address that was current at parse time.
                SpCaseData spCaseData = new SpCaseData(defaultAddress);
                spCaseData.setJSON(jArray.optJSONObject(i));
                caseArray.add(spCaseData);
            }
        } catch (Exception te) {
        }
        // If parsing throws partway through, the items parsed so far are still applied here. Page
        // 1 replaces the whole list, and later pages append to it.
        if (pageNo == 1) {
            contentView.addNewThumbCase(caseArray);
        } else {
            contentView.loadThumbCase(caseArray);
        }
    }


    // 判断是否已登录，未登录时打开登录页
    private Boolean checkLogin(Class<?> nextClass, Bundle bundle) {
        Boolean b;
        // Returns true only for state "1". Otherwise it opens login with nextClass and bundle and
        // returns false, so the caller stops.
        if ("1".equals(AccountService.getState())) {
            b = true;
        } else {
            SystemUtil.openLogin(this, "0", nextClass, bundle);
            b = false;
        }
        return b;
    }


    /**
     * Owns caseArray, which GridAdapter holds by reference. Both update methods therefore change
     * that list in place and then notify the adapter.
     */
    private class SpGridView extends LinearLayout {
        NoScrollGridView gridView;
        BaseAdapter listAdapter;
        GridAdapter adapter;
        ArrayList<SpCaseData> caseArray;
        int gridWidth = 0;

        public SpGridView(Context context) {
            super(context);
            init();
        }

        public void addNewThumbCase(ArrayList<SpCaseData> array) {
            // A null list leaves the current items untouched. An empty list clears them.
            if (array != null) {
                caseArray.clear();
                caseArray.addAll(array);
                adapter.notifyDataSetChanged();
            }
        }

        public void loadThumbCase(ArrayList<SpCaseData> array) {
            if (array != null) {
                caseArray.addAll(array);
                adapter.notifyDataSetChanged();
            }
        }

        private void init() {
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Each column gets half the screen width in pixels. For example, a 1080-pixel-wide
            // screen gives 540, which is also the picture size requested for every item.
            gridWidth = (dm.widthPixels) / 2;

            LayoutInflater.from(getContext()).inflate(R.layout.thumb_grid_layout, this);
            gridView = (NoScrollGridView) findViewById(R.id.grid);
            gridView.setHorizontalSpacing(0);
            gridView.setVerticalSpacing(0);
            gridView.setNumColumns(2);
            gridView.setColumnWidth(gridWidth);
            // caseArray must exist before the adapter is made, since GridAdapter keeps this same
            // list instance.
            caseArray = new ArrayList<SpCaseData>();
            adapter = new GridAdapter(caseArray);
            gridView.setAdapter(adapter);
            setClickable(true);
        }

        private class GridAdapter extends BaseAdapter {
            ArrayList<SpCaseData> mArray;

            public GridAdapter(ArrayList<SpCaseData> array) {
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
                SpCaseView cell;
                // A new view gets its holder built and stored in the tag. A recycled view reuses
                // its holder, so the lookups and the strike-through flag run once per inflated
                // view.
                if (view == null) {
                    view = LayoutInflater.from(SpGridView.this.getContext()).inflate(R.layout.sp_case_view_layout, null);
                    cell = new SpCaseView();
                    cell.picImg = (RoundedImageView) view.findViewById(R.id.thumb_pre);
                    cell.typeImg = (ImageView) view.findViewById(R.id.type_img);
                    cell.contentText = (TextView) view.findViewById(R.id.title_text);
                    cell.priceText = (TextView) view.findViewById(R.id.price_text);
                    cell.oldPrice = (TextView) view.findViewById(R.id.old_price);
                    cell.countText = (TextView) view.findViewById(R.id.sale);
                    cell.laudCountText = (TextView) view.findViewById(R.id.like_count);
                    cell.laudImg = (ImageView) view.findViewById(R.id.like_icon);
                    cell.button = (Button) view.findViewById(R.id.bq_button);
                    cell.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    view.setTag(cell);
                } else {
                    cell = (SpCaseView) view.getTag();
                }
                // The width is set before setView because setView starts the picture load, which
                // puts picWidth into its size parameter.
                mArray.get(i).setWidth(gridWidth);
                mArray.get(i).setView(cell);
                return view;
            }
        }
    }

    /**
     * Holds one cell's child views. mData records the item most recently bound to the cell, and
     * the picture download checks it before drawing.
     */
    private class SpCaseView {
        ImageView typeImg;
        RoundedImageView picImg;
        TextView contentText;
        TextView priceText;
        TextView oldPrice;
        TextView countText;
        TextView laudCountText;
        ImageView laudImg;
        Button button;
        SpCaseData mData;

        public SpCaseView() {
        }

        /**
         * Links both ways: the item reaches its cell through view, and the cell knows its current
         * item.
         */
        public void setData(SpCaseData data) {
            mData = data;
            mData.view = this;
        }
    }

    /**
     * One search result. It keeps the raw goods JSON and reads display and purchase fields from it
     * when it is bound or clicked.
     */
    private class SpCaseData {
        private JSONObject mJSon;
        private String id;
        private String picId;
        SpCaseView view;
        int picWidth;
        AddressData addressData;

        public SpCaseData(AddressData addressData) {
            this.addressData = addressData;
        }

        public void setJSON(JSONObject json) {
            mJSon = json;
            id = json.optString("id");
            // id opens the detail screen, and picId names both the download and the cached file.
            picId = json.optString("picId");
        }

        public void setWidth(int width) {
            picWidth = width;
        }

        public void setView(SpCaseView cell) {
            // After setData, the field view equals cell, and the rest of this method uses the
            // field.
            cell.setData(this);
            // The picture load runs before the JSON check, so a cell gets at least its placeholder
            // even without goods data.
            loadPicImg();
            if (mJSon != null) {
                view.contentText.setText(mJSon.optString("name"));
                view.laudCountText.setText(mJSon.optString("laudAmount"));
                view.laudImg.setSelected(mJSon.optInt("lauded", 0) == 1);
                view.countText.setText("\u5df2\u552e" + String.valueOf(mJSon.optInt("saleAmount")) + mJSon.optString("cunit"));

                // 商品规格名称
                String name = "";
                // Only the first size entry is used. Its name is kept with a leading slash so the
                // special-price text can end with it.
                JSONArray jArray = mJSon.optJSONArray("goodSize");
                if (jArray != null && jArray.length() > 0) {
                    JSONObject jUbm = jArray.optJSONObject(0);
                    name = "/" + jUbm.optString("cname");
                    view.priceText.setText(jUbm.optString("nsalePrice") + "\u5143/" + jUbm.optString("cname"));
                    view.oldPrice.setText(jUbm.optString("nmarketPrice"));
                } else {
                    view.priceText.setText("\u65e0\u4fe1\u606f");
                    view.oldPrice.setText("");
                }
                // 判断是否为特价商品
                int isSpecial = mJSon.optInt("isSpecial");
                // optDouble gives NaN when specialPrice is missing. NaN fails both the > 0 tests
                // and the == 0 test, so such an item shows no money part and keeps the first
                // button title.
                Double specialPrice = mJSon.optDouble("specialPrice");
                int specialScore = mJSon.optInt("specialScore");
                if (isSpecial == 1) {
                    // With specialPrice 12.5, specialScore 30 and size "kg", the text holds 12.5,
                    // then 30, then "/kg". %.1f always prints one decimal, so a price of 8 shows
                    // as 8.0.
                    if (specialPrice > 0 && specialScore > 0) {
                        view.priceText.setText(String.format("%.1f\u5143 + %d\u79ef\u5206%s", specialPrice, specialScore, name));
                    } else if (specialPrice > 0) {
                        view.priceText.setText(String.format("%.1f\u5143%s", specialPrice, name));
                    } else if (specialScore > 0) {
                        view.priceText.setText(String.format("%d\u79ef\u5206%s", specialScore, name));
                    } else {
                        view.priceText.setText("");
                    }
                    String title = "\u7acb\u523b\u8d2d\u4e70";
                    // A special item whose price is exactly 0 gets the second title.
                    if (specialPrice == 0) {
                        title = "\u7acb\u5373\u5151\u6362";
                    }
                    view.button.setText(title);
                    view.typeImg.setVisibility(View.VISIBLE);
                } else {
                    view.button.setText("\u6dfb\u52a0\u5230\u8d2d\u7269\u8f66");
                    view.typeImg.setVisibility(View.GONE);
                }
                // Listeners are set again on every bind, so a recycled cell acts for its current
                // item and not the previous one.
                view.button.setOnClickListener(onPay);
                view.picImg.setOnClickListener(onDetail);
            }
        }

        View.OnClickListener onDetail = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDetail();
            }
        };

        private void showDetail() {
            Intent intent = new Intent(GolScSearch.this, SpDetail.class);
            intent.putExtra("goodsId", id);
            startActivity(intent);
        }

        View.OnClickListener onPay = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls this class's own checkLogin, passing no next screen or bundle, and goes on
                // to checkBuy only when logged in.
                checkLogin(view, null, null);
            }
        };

        private void checkLogin(View view, Class<?> nextClass, Bundle bundle) {
            if ("1".equals(AccountService.getState())) {
                checkBuy(view);
            } else {
                SystemUtil.openLogin(view.getContext(), "0", nextClass, bundle);
            }
        }

        private void checkBuy(View view) {
            Boolean valid = mJSon.optBoolean("valid");
            // An invalid item only shows a toast. A valid special item first asks the server with
            // goodsId and userId, and any other valid item goes straight to the popup.
            if (valid) {
                int isSpecial = mJSon.optInt("isSpecial");
                Double specialPrice = mJSon.optDouble("specialPrice");
                int specialScore = mJSon.optInt("specialScore");
                // 商品规格名称
                String name = "";
                name = mJSon.optString("cname");

                if (isSpecial == 1) {
                    // Lazily creates the shared activity field, so every item reuses one
                    // indicator.
                    if (loading == null) {
                        loading = new Loading(view.getContext());
                    }
                    loading.show(extra, "\u52a0\u8f7d\u4e2d...");
                    new AsyHttpReqPackage() {
                        @Override
                        public void onResponse(AsyHttpMessage msg) {
                            if (loading != null) {
                                loading.hide();
                            }
                            String data = msg.getData();
                            // With a reply body, canBuy decides the outcome. True opens the popup.
                            // False shows the server's msg and also opens the detail screen when
                            // showDetail is true. Unparseable JSON shows a fixed toast, and a
                            // missing body shows the message's own text.
                            if (data != null) {
                                try {
                                    JSONObject json = new JSONObject(data);
                                    Boolean canBuy = json.optBoolean("canBuy", false);
                                    if (canBuy) {
                                        paySp(view);
                                    } else {
                                        Toast.makeText(GolScSearch.this, json.optString("msg"), Toast.LENGTH_SHORT).show();
                                        Boolean showDetail = json.optBoolean("showDetail");
                                        if (showDetail) {
                                            showDetail();
                                        }
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(GolScSearch.this, "\u5546\u54c1\u6682\u65f6\u65e0\u6cd5\u8d2d\u4e70", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(GolScSearch.this, msg.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                            .setUrl("/v2/client.do?checkBuy")
                            .addParam("goodsId", mJSon.optString("id"))
                            .addParam("userId", AccountService.getUserId())
                            .commit();
                } else {
                    paySp(view);
                }
            } else {
                Toast.makeText(view.getContext(), "\u5546\u54c1\u5df2\u5931\u6548", Toast.LENGTH_SHORT).show();
            }
        }

        // 支付商品
        private void paySp(View view) {
            // The popup gets the raw goods JSON and the address captured when this item was built.
            // onOk sends the selection to the payment screen for special items and to the cart
            // request for the rest, while cancel does nothing.
            SpPayPopup.builder(view.getContext())
                    .setData(mJSon, addressData, "", "")
                    .setResult(new SpPayPopup.OnSpPayResult() {
                        @Override
                        public void onOk(String selData) {
                            if (mJSon.optInt("isSpecial") == 1) {
                                onceToPay(selData);
                            } else {
                                addToCart(selData);
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    })
                    .show(view);
        }

        private void loadPicImg() {
            // Sets the placeholder first so a recycled cell does not keep the previous item's
            // picture while this one loads.
            view.picImg.setImageDrawable(view.picImg.getResources().getDrawable(R.drawable.an_global_bg_1));
            if (picId == null || picId.length() == 0) return;
            // A true result means the cached file was drawn, so no download is started.
            if (SystemUtil.loadBitmap(view.picImg, LocalPath.getLocalDir("/spCaseCache"), picId)) {
                return;
            }
            // The requested size is a square at the column width, for example "540*540".
            String pix = String.valueOf(picWidth) + "*" + String.valueOf(picWidth);
            new FileHttpPackage() {
                @Override
                public void onResponse(FileHttpMessage msg) {
                    if (msg.getCode() == 0) {
                        // The cell may have been rebound to another item during the download, so
                        // the picture is drawn only if the cell's current item still has this id.
                        if (view.mData.id.equals(id)) {
                            SystemUtil.loadBitmap(view.picImg, LocalPath.getLocalDir("/spCaseCache"), picId);
                        }
                    }
                }

                @Override
                public void onProgress(FileHttpMessage msg) {
                }
            }
                    .setUrl("/homeController.do?getPicByIdAndDpi")
                    .addParam("picId", picId)
                    .addParam("dpi", pix)
                    .setLocalDir(LocalPath.getLocalDir("/spCaseCache/"))
                    .setLocalName(picId)
                    .commit();
        }
    }

    // 加入购物车
    private void addToCart(String data) {
        // Shows the activity's loading indicator until the cart request answers.
        showLoading("\u6b63\u5728\u52a0\u5165\u8d2d\u7269\u8f66...");
        new AsyHttpReqPackage() {
            @Override
            public void onResponse(AsyHttpMessage msg) {
                hiddenLoading();
                // Code 0 passes the body on for parsing. Any other code shows the message's text.
                if (msg.getCode() == 0) {
                    updateCartCount(msg.getData());
                } else {
                    Toast.makeText(GolScSearch.this, msg.getMsg(), 1000).show();
                }
            }
        }
                .setUrl("/mallInfoController.do?saveShoppingChart")
                .addParam("shopping", data)
                .commit();
    }

    /**
     * 判断是否成功加入购物车
     */
    private void updateCartCount(String data) {
        // 状态异常，提示添加失败
        if (data == null || data.length() == 0) {
            Toast.makeText(GolScSearch.this, "\u8d2d\u7269\u8f66\u6dfb\u52a0\u5931\u8d25\uff01", 1000).show();
        } else {
            try {
                JSONObject jResponse = new JSONObject(data);
                // The server's msg is shown before success is checked, so a failed add still shows
                // its reason and then returns without changing the stored count.
                Toast.makeText(GolScSearch.this, jResponse.optString("msg"), 1000).show();
                if (!jResponse.optBoolean("success")) {
                    return;
                }
                // A missing field comes back as an empty string from optString, which
                // initCartCount then treats as no badge.
                String count = jResponse.optString("shoppingCount");
                if (count == null) {
                    count = "";
                }
                AccountService.setShopCartCount(count);
            } catch (Exception te) {
                Toast.makeText(GolScSearch.this, "\u8d2d\u7269\u8f66\u6dfb\u52a0\u5931\u8d25\uff01", 1000).show();
            }
            // Runs after success or a parse error, redrawing the badge from the stored count.
            initCartCount();
        }
    }

    // 快速下单
    private void onceToPay(String data) {
        // The popup's selection text is passed on unchanged as the "data" extra.
        Intent intent = new Intent(GolScSearch.this, SpPayment.class);
        intent.putExtra("data", data);
        startActivity(intent);
    }
}
