/*
 * Shows one mall goods item, identified by the goodsId intent extra, and lets the user buy it, add
 * it to the cart, like or favorite it, and share it. On each resume a logged-in user's cart is
 * fetched first to fill the cart summary, then the goods detail is fetched; a guest skips straight
 * to the detail request. The detail response is kept in mJDetail and its first goodsInfo entry in
 * mSpDetail, and most actions read these two fields. Every request shows the shared Loading
 * overlay on loadLayout and hides it in its callback; successful like, favorite and add-to-cart
 * results start the whole cart-then-detail reload again.
 */
package com.ixdemex.view.mall.sc;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.ixdemex.R;
import com.ixdemex.controll.XetBaseActivity;
import com.ixdemex.net.asyn.AsyHttpCaseManager;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.service.AccountService;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.loading.Loading;
import com.ixdemex.view.mall.sc.SpPayPopup.OnSpPayResult;
import com.ixdemex.view.shopping.ShoppingCart;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpDetail extends XetBaseActivity {
	private static final String APPID_WX = "YOUR_WX_APP_ID";
	private static final String AppSecret_WX = "YOUR_WX_APP_SECRET";
	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	private static final String QQ_APP_KEY = "YOUR_QQ_APP_KEY";
	public static final String DESCRIPTOR = "com.umeng.share";

	Button buyButton;
	Button cartButton;
	Button infoButton;
	Button discussionButton;

	SpIntroductionFragment introduction;
	SpDiscussionFragment discussion;
	View favButton;
	View shareButton;
	RelativeLayout loadLayout;

	/**
	 * Taken from the intent in onCreate and sent as the goods key in the detail, like, favorite
	 * and share URLs.
	 */
	String goodsId;
	/**
	 * Created lazily by whichever request runs first and then reused by all later requests, so
	 * only one overlay instance ever exists.
	 */
	Loading loading = null;

	/**
	 * Tab shown in the lower content area: 1 for introduction, 2 for discussion, -1 before any tab
	 * has been opened.
	 */
	int currentPage = -1;
	Fragment currentFragment = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp_detail_layout);
		goodsId = getIntent().getStringExtra("goodsId");
		if (goodsId == null || goodsId.length() == 0) {
			finish();
		} else {
			init();
		}
	}

	private void initConfig() {
		mController = UMServiceFactory.getUMSocialService(DESCRIPTOR);
		mController.getConfig().enableSIMCheck(false);
		SinaSsoHandler ssoHandlerSina = new SinaSsoHandler();
		UMWXHandler ssoHandlerWX = new UMWXHandler(this, APPID_WX,
				AppSecret_WX);
		ssoHandlerWX.addToSocialSDK();
		UMWXHandler ssoHandlerWX2 = new UMWXHandler(this, APPID_WX,
				AppSecret_WX);
		ssoHandlerWX2.setToCircle(true);
		ssoHandlerWX.addToSocialSDK();
		mController.getConfig().setSsoHandler(ssoHandlerSina);
		mController.getConfig().setSsoHandler(ssoHandlerWX);
		mController.getConfig().setSsoHandler(ssoHandlerWX2);
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, QQ_APP_ID,
				QQ_APP_KEY);
		mController.getConfig().setSsoHandler(qqSsoHandler);
		mController.getConfig().removePlatform(SHARE_MEDIA.QZONE,
				SHARE_MEDIA.TENCENT);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateCart();
	}

	/**
	 * Only wires the views; no data is loaded yet, so the purchase buttons start hidden and
	 * updateView decides which of them to show.
	 */
	private void init() {
		findViewById(R.id.back).setOnClickListener(onBack);
		findViewById(R.id.fav_layout).setOnClickListener(onFav);
		findViewById(R.id.share_layout).setOnClickListener(onShare);
		findViewById(R.id.cart_button).setOnClickListener(onAppendCart);
		findViewById(R.id.buy_button).setOnClickListener(onBuy);
		findViewById(R.id.cart_layout).setOnClickListener(onCart);

		buyButton = (Button) findViewById(R.id.buy_button);
		cartButton = (Button) findViewById(R.id.cart_button);

		loadLayout = (RelativeLayout) findViewById(R.id.extra);

		favButton = findViewById(R.id.fav);
		shareButton = findViewById(R.id.share);

		infoButton = (Button) findViewById(R.id.jj);
		infoButton.setOnClickListener(onInfo);

		discussionButton = (Button) findViewById(R.id.pl);
		discussionButton.setOnClickListener(onComm);
		// Both stay GONE until a detail has loaded, which means the cart and buy listeners can
		// rely on mSpDetail being set.
		cartButton.setVisibility(View.GONE);
		buyButton.setVisibility(View.GONE);
	}

	/**
	 * Starts the reload chain used on resume and after each successful like, favorite or cart
	 * change. The cart summary is hidden first and is shown again only by convertToCartInfo when
	 * the total is positive.
	 */
	private void updateCart() {
		findViewById(R.id.cart_layout).setVisibility(View.INVISIBLE);
		findViewById(R.id.rmb_total).setVisibility(View.INVISIBLE);

		// A state other than "1" means not logged in, so there is no cart to fetch.
		if (!AccountService.getState().equals("1")) {
			updateSpDetail();
		} else {
			if (loading == null) {
				loading = new Loading(this);
			}
			loading.show(loadLayout, "正在加载");
			new AsyHttpReqPackage() {
				@Override
				public void onResponse(AsyHttpMessage msg) {
					if (SpDetail.this.loading != null) {
						SpDetail.this.loading.hide();
					}

					if (msg.getCode() == 0) {
						convertToCartInfo(msg.getData());
					}
					// Called whether or not the cart request succeeded, so the detail always loads
					// after the cart call returns and the two requests never overlap.
					updateSpDetail();
				}
			}.setUrl("/mallInfoController.do?showShoppingCartByUserId")
					.addParam("userId", AccountService.getUserId()).commit();
		}
	}

	/**
	 * Stores the number of cart lines in AccountService and sums amount times salePrice over them.
	 * For example, lines {amount 2, salePrice 9.5} and {amount 1, salePrice 3} give 22. A missing
	 * array stores an empty count, and any parse failure leaves the summary hidden.
	 */
	private void convertToCartInfo(String response) {
		if (response == null || response.length() == 0) {
			return;
		}

		try {
			JSONObject jResponse = new JSONObject(response);
			if (jResponse.optBoolean("success")) {
				JSONArray jArray = jResponse.optJSONArray("shoppingCart");
				if (jArray == null) {
					AccountService.setShopCartCount("");
				} else {
					AccountService.setShopCartCount(String.valueOf(jArray
							.length()));

					int count;
					double price;
					double rmbTotal = 0;
					// A missing salePrice counts as 0, and a missing amount gives 0 from optInt,
					// so such lines add nothing to the total.
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject jCart = jArray.optJSONObject(i);
						count = jCart.optInt("amount");
						price = jCart.optDouble("salePrice", 0);
						rmbTotal += count * price;
					}

					// When the total is zero, for example because every price is missing, the
					// count text is not updated either.
					if (rmbTotal > 0) {
						findViewById(R.id.cart_layout).setVisibility(
								View.VISIBLE);
						findViewById(R.id.rmb_total)
								.setVisibility(View.VISIBLE);

						// At most one decimal digit with grouping, so 1234.56 is shown as 1,234.6
						// and 22.0 as 22.
						DecimalFormat format = new DecimalFormat("###,###,###.#");
						((TextView) findViewById(R.id.count)).setText(AccountService
								.getShopCartCount());
						((TextView) findViewById(R.id.rmb_total))
								.setText("\u00A5"
										+ format.format(rmbTotal));
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Fetches the detail for goodsId along with the current user id, then always calls updateView,
	 * even on failure; updateView closes the activity when no detail was stored.
	 */
	private void updateSpDetail() {
		if (loading == null) {
			loading = new Loading(this);
		}
		loading.show(loadLayout, "正在加载");
		// Cleared before the request so that a failed or unsuccessful response leaves it null,
		// which makes updateView finish the activity instead of showing stale data.
		mJDetail = null;
		new AsyHttpReqPackage() {
			@Override
			public void onResponse(AsyHttpMessage msg) {
				if (SpDetail.this.loading != null) {
					SpDetail.this.loading.hide();
				}

				if (msg.getCode() == 0) {
					convertToDetailInfo(msg.getData());
				} else {
					Toast.makeText(SpDetail.this, msg.getMsg(), 1000).show();
				}
				updateView();
			}
		}.setUrl("/mallInfoController.do?getGoodsDetail")
				.addParam("goodsId", goodsId)
				.addParam("userId", AccountService.getUserId()).commit();
	}

	/**
	 * Stores the parsed response only when its success flag is true; otherwise it shows the server
	 * message. Empty or unparsable input leaves mJDetail null.
	 */
	private void convertToDetailInfo(String response) {
		if (response != null && response.length() != 0) {
			try {
				JSONObject jResponse = new JSONObject(response);
				if (!jResponse.optBoolean("success")) {
					Toast.makeText(this, jResponse.optString("msg"), 1000)
							.show();
				} else {
					mJDetail = jResponse;
				}

			} catch (Exception e) {
			}
		}
	}

	/**
	 * Turns the stored detail into the screen. It takes the first goodsInfo entry as the item,
	 * sets the title and favorite state, chooses the purchase buttons, then rebuilds the
	 * fragments.
	 */
	private void updateView() {
		mSpDetail = null;
		if (mJDetail != null) {
			JSONArray jGoodsArray = mJDetail.optJSONArray("goodsInfo");
			if (jGoodsArray != null && jGoodsArray.length() > 0) {
				mSpDetail = jGoodsArray.optJSONObject(0);
			}
		}

		if (mSpDetail == null) {
			// With no goods entry, for example an empty goodsInfo array, the screen has nothing to
			// show and closes.
			finish();
		} else {
			((TextView) findViewById(R.id.title)).setText(mSpDetail
					.optString("cname"));
			favButton.setSelected(mJDetail.optBoolean("isFavorite"));

			int isSpecial = mSpDetail.optInt("isSpecial");
			Double specialPrice = mSpDetail.optDouble("specialPrice");
			mSpDetail.optInt("specialScore");

			// A special item can only be bought directly, so the add-to-cart button is hidden.
			// Other items offer both buttons.
			if (isSpecial == 1) {
				buyButton.setVisibility(View.VISIBLE);
				cartButton.setVisibility(View.GONE);

				String title = "立刻购买";
				// A special price of zero gets a different label from a priced special item.
				if (specialPrice == 0) {
					title = "立即兑换";
				}
				buyButton.setText(title);
			} else {
				buyButton.setVisibility(View.VISIBLE);
				cartButton.setVisibility(View.VISIBLE);
			}

			// The header fragment is replaced with a new instance bound to the fresh mJDetail. The
			// tab fragments are dropped, so the tab is rebuilt below.
			openGoodsFragment();
			introduction = null;
			discussion = null;

			// changePage skips a page equal to currentPage, so the current page is reset to -1
			// first to force a fresh fragment for the tab the user was on.
			if (currentPage == -1) {
				changePage(1);
			} else {
				int page = currentPage;
				currentPage = -1;
				changePage(page);
			}
		}
	}

	/**
	 * Toggles the like: it sends value "1" when isLaud is false and "0" when it is true. It
	 * requires a loaded detail and a logged-in user, and on success reloads everything so the new
	 * flag is read back from the server.
	 */
	private void laudSp() {
		String lauded = "0";
		if (mJDetail == null) {
			return;
		}
		if (mJDetail.optBoolean("isLaud") == false) {
			lauded = "1";
		}

		if (checkLogin(null, null)) {
			if (loading == null) {
				loading = new Loading(this);
			}
			loading.show(loadLayout, "加载中...");
			new AsyHttpReqPackage() {
				@Override
				public void onResponse(AsyHttpMessage msg) {
					if (SpDetail.this.loading != null) {
						SpDetail.this.loading.hide();
					}
					// A response with no data shows nothing at all, not even the error message.
					if (msg.getData() != null) {
						if (msg.getCode() == 0) {
							updateCart();
						} else {
							Toast.makeText(SpDetail.this, msg.getMsg(), 1000)
									.show();
						}
					}
				}
			}.setUrl("/mallInfoController.do?optUserLaud")
					.addParam("targetId", goodsId).addParam("userId", AccountService.getUserId())
					.addParam("value", lauded).addParam("type", "1").commit();
		}
	}

	/**
	 * The whole detail response, which also carries flags such as isFavorite and isLaud; mSpDetail
	 * is the first element of its goodsInfo array.
	 */
	JSONObject mJDetail = null;
	JSONObject mSpDetail = null;

	/**
	 * The header fragment's laudSp is routed back to this activity, so a like tapped inside the
	 * fragment runs the login check and request here.
	 */
	private void openGoodsFragment() {
		changeFragment(new GoodsFragment(mJDetail) {
			@Override
			public void laudSp() {
				SpDetail.this.laudSp();
			}

		}, R.id.pre_fragment);
	}

	/**
	 * Builds a new fragment for each switch, so tab state does not survive a change. A page other
	 * than 1 or 2 keeps the previous currentFragment.
	 */
	private void changePage(int page) {
		if (currentPage != page) {
			currentPage = page;

			switch (currentPage) {
			case 1:
				introduction = new SpIntroductionFragment();
				infoButton.setSelected(true);
				discussionButton.setSelected(false);
				currentFragment = introduction;
				break;
			case 2:
				discussion = new SpDiscussionFragment();
				infoButton.setSelected(false);
				discussionButton.setSelected(true);
				currentFragment = discussion;
				break;
			default:
				break;

			}
			changeFragment(currentFragment, R.id.content_fragment);
		}
	}

	/**
	 * Replaces whatever is in the container, with a fade. The transaction is skipped while the
	 * activity is finishing, for example after updateView has called finish.
	 */
	private void changeFragment(Fragment targetFragment, int id) {
		if (isFinishing() == false) {
			getSupportFragmentManager().beginTransaction()
					.replace(id, targetFragment, "fragment")
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
					.commit();
		}
	}

	/**
	 * Opens the cart for a logged-in user. Otherwise the login screen gets ShoppingCart as the
	 * class to pass on.
	 */
	OnClickListener onCart = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (checkLogin(ShoppingCart.class, null)) {
				Intent intent = new Intent(SpDetail.this, ShoppingCart.class);
				startActivity(intent);
			}
		}
	};

	OnClickListener onBack = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	OnClickListener onFav = new OnClickListener() {
		@Override
		public void onClick(View v) {
			favSp();
		}
	};

	/**
	 * Replaced with a fresh configuration on every share tap; the share listener reads it to
	 * unregister itself.
	 */
	private UMSocialService mController = null;

	/**
	 * Ignored until a detail has loaded. A special item that needs sharing is offered on the two
	 * WeChat targets only; any other item goes through oldShare with Sina and QQ as well.
	 */
	OnClickListener onShare = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mSpDetail == null) {
				return;
			}
			// special goods that require sharing are shared to WeChat only
			if ((mSpDetail.optInt("isSpecial", 0) == 1)
					&& (mSpDetail.optInt("needShare", 0) == 1)) {
				// Each WeChat handler gets the same product link as its target, and the circle
				// post also carries the link in its title, so both targets point at this goodsId.
				mController = UMServiceFactory
						.getUMSocialService(DESCRIPTOR);
				mController.getConfig().enableSIMCheck(false);
				UMWXHandler wxHandler = new UMWXHandler(SpDetail.this,
						APPID_WX, AppSecret_WX);
				wxHandler.addToSocialSDK();
				wxHandler
						.setTargetUrl(AsyHttpCaseManager.getHost()
								+ "/shareSubject.do?shareProduct&productId="
								+ goodsId);
				mController.getConfig().setSsoHandler(wxHandler);

				UMWXHandler wxCircleHandler = new UMWXHandler(SpDetail.this,
						APPID_WX, AppSecret_WX);
				wxCircleHandler.setToCircle(true);
				wxCircleHandler.addToSocialSDK();
				wxCircleHandler.setTitle(mSpDetail.optString("cname") + ":"
						+ AsyHttpCaseManager.getHost()
						+ "/shareSubject.do?shareProduct&productId=" + goodsId);
				wxCircleHandler
						.setTargetUrl(AsyHttpCaseManager.getHost()
								+ "/shareSubject.do?shareProduct&productId="
								+ goodsId);
				mController.getConfig().setSsoHandler(wxCircleHandler);
				mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,
						SHARE_MEDIA.WEIXIN_CIRCLE);

				mController.setShareContent(mSpDetail.optString("cname") + ":"
						+ AsyHttpCaseManager.getHost()
						+ "/shareSubject.do?shareProduct&productId=" + goodsId);

				mController.setShareMedia(new UMImage(SpDetail.this,
						R.drawable.ic_launcher));

				mController.openShare(SpDetail.this, false);
				// The listener is added after the share panel opens and removes itself in
				// onComplete, so each tap registers it once.
				mController.registerListener(listener);
			} else {
				oldShare();
			}
		}
	};

	/**
	 * Shared by both share paths. It unregisters from mController on completion and reports the
	 * share to the server only when the result code is 200.
	 */
	private SnsPostListener listener = new SnsPostListener() {

		@Override
		public void onStart() {
			Log.d("UMSocialService", "开始分享");
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int eCode,
				SocializeEntity entity) {
			mController.unregisterListener(listener);

			Log.d("UMSocialService", "结束分享：" + eCode);
			if (eCode == 200) {
				Log.d("UMSocialService", "分享成功");
				submitShareSuccess();
			}
		}

	};

	OnClickListener onInfo = new OnClickListener() {

		@Override
		public void onClick(View v) {
			changePage(1);
		}
	};

	OnClickListener onComm = new OnClickListener() {

		@Override
		public void onClick(View v) {
			changePage(2);
		}
	};

	/**
	 * Requires login, then opens the option popup for this item. The popup's result string is
	 * posted unchanged as the cart entry.
	 */
	OnClickListener onAppendCart = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (checkLogin(null, null)) {
				SpPayPopup
						.builder(v.getContext())
						.setData(mSpDetail, null, goodsId,
								mSpDetail.optString("cname"))
						.setResult(new OnSpPayResult() {

							@Override
							public void onOk(String param) {
								addToCart(param);
							}

							@Override
							public void onCancel() {
							}
						}).show(v);
			}
		}
	};

	/**
	 * The three-argument checkLogin goes on to checkBuy when logged in, so this handler starts the
	 * whole purchase check.
	 */
	OnClickListener onBuy = new OnClickListener() {

		@Override
		public void onClick(View v) {
			checkLogin(v, null, null);
		}
	};

	/**
	 * Records a completed share against mSpDetail's id and shows either a fixed success tip or the
	 * server message.
	 */
	private void submitShareSuccess() {
		if (loading == null) {
			loading = new Loading(this);
		}

		loading.show(loadLayout, "正在加载");
		new AsyHttpReqPackage() {
			@Override
			public void onResponse(AsyHttpMessage msg) {
				if (SpDetail.this.loading != null) {
					SpDetail.this.loading.hide();
				}
				if (msg.getCode() == 0) {
					showTip("分享成功");
				} else {
					showTip(msg.getMsg());
				}
			}
		}.setUrl("/v2/client.do?shareTarget")
				.addParam("userId", AccountService.getUserId())
				.addParam("targetId", mSpDetail.optString("id")).commit();
	}

	/**
	 * Sets up the same product link for Sina, WeChat, WeChat circle and QQ handlers, then offers
	 * those four platforms in the share panel.
	 */
	private void oldShare() {
		mController = UMServiceFactory.getUMSocialService(DESCRIPTOR);
		mController.getConfig().enableSIMCheck(false);
		SinaSsoHandler sinaHandler = new SinaSsoHandler();
		sinaHandler.setTargetUrl(AsyHttpCaseManager.getHost()
				+ "/shareSubject.do?shareProduct&productId=" + goodsId);
		mController.getConfig().setSsoHandler(sinaHandler);

		UMWXHandler wxHandler = new UMWXHandler(this, APPID_WX,
				AppSecret_WX);
		wxHandler.addToSocialSDK();
		wxHandler.setTargetUrl(AsyHttpCaseManager.getHost()
				+ "/shareSubject.do?shareProduct&productId=" + goodsId);
		mController.getConfig().setSsoHandler(wxHandler);

		UMWXHandler wxCircleHandler = new UMWXHandler(this, APPID_WX,
				AppSecret_WX);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		wxCircleHandler.setTitle(mSpDetail.optString("cname") + ":"
				+ AsyHttpCaseManager.getHost()
				+ "/shareSubject.do?shareProduct&productId=" + goodsId);
		wxCircleHandler
				.setTargetUrl(AsyHttpCaseManager.getHost()
						+ "/shareSubject.do?shareProduct&productId=" + goodsId);
		mController.getConfig().setSsoHandler(wxCircleHandler);

		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, QQ_APP_ID,
				QQ_APP_KEY);
		qqSsoHandler
				.setTargetUrl(AsyHttpCaseManager.getHost()
						+ "/shareSubject.do?shareProduct&productId=" + goodsId);
		mController.getConfig().setSsoHandler(qqSsoHandler);

		mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ);
		mController.setShareContent(mSpDetail.optString("cname") + ":"
				+ AsyHttpCaseManager.getHost()
				+ "/shareSubject.do?shareProduct&productId=" + goodsId);
		mController.setShareMedia(new UMImage(this, R.drawable.ic_launcher));

		mController.openShare(this, false);
		mController.registerListener(listener);
	}

	/**
	 * Logged-in users go straight to checkBuy with the tapped view as anchor. Otherwise login
	 * opens from the anchor's context.
	 */
	private void checkLogin(View anchor, Class<?> cls, Bundle bundle) {
		if ("1".equals(AccountService.getState())) {
			checkBuy(anchor);
		} else {
			SystemUtil.openLogin(anchor.getContext(), "0", cls, bundle);
		}
	}

	/**
	 * Returns true only when the account state is "1". When it returns false, the login screen has
	 * already been opened with the given class and bundle.
	 */
	private Boolean checkLogin(Class<?> cls, Bundle bundle) {
		Boolean logined = false;
		if ("1".equals(AccountService.getState())) {
			logined = true;
		} else {
			SystemUtil.openLogin(SpDetail.this, "0", cls, bundle);
		}
		return logined;
	}

	/**
	 * Blocks items whose valid flag is false or missing. A special item is then checked by the
	 * server, which must answer canBuy true; any other item goes straight to the payment popup.
	 */
	private void checkBuy(final View view) {
		final Boolean valid = mSpDetail.optBoolean("valid");
		if (valid) {
			int isSpecial = mSpDetail.optInt("isSpecial");
			mSpDetail.optDouble("specialPrice");
			mSpDetail.optInt("specialScore");
			mSpDetail.optString("cname");

			// special goods must be cleared by the server before payment
			if (isSpecial == 1) {
				if (loading == null) {
					loading = new Loading(this);
				}
				loading.show(loadLayout, "加载中...");
				// The reply is parsed from the message data without looking at its code. Missing
				// data shows the message text, and unparsable data shows a fixed error.
				new AsyHttpReqPackage() {
					@Override
					public void onResponse(AsyHttpMessage msg) {
						if (SpDetail.this.loading != null) {
							SpDetail.this.loading.hide();
						}
						String data = msg.getData();
						if (data != null) {
							try {
								JSONObject json = new JSONObject(data);
								Boolean canBuy = json.optBoolean("canBuy",
										false);
								if (canBuy) {
									paySp(view);
								} else {
									Toast.makeText(SpDetail.this,
											json.optString("msg"),
											Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								Toast.makeText(SpDetail.this, "商品暂时无法购买",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(SpDetail.this, msg.getMsg(),
									Toast.LENGTH_SHORT).show();
						}
					}
				}.setUrl("/v2/client.do?checkBuy")
						.addParam("goodsId", mSpDetail.optString("id"))
						.addParam("userId", AccountService.getUserId())
						.commit();
			} else {
				paySp(view);
			}
		} else {
			Toast.makeText(view.getContext(), "商品已失效", Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * Opens the option popup without the goods id and name that the cart path passes. Confirming
	 * hands the popup's result string to onceToPay.
	 */
	private void paySp(View anchor) {
		SpPayPopup.builder(anchor.getContext())
				.setData(mSpDetail, null, "", "")
				.setResult(new OnSpPayResult() {

					@Override
					public void onOk(String param) {
						onceToPay(param);
					}

					@Override
					public void onCancel() {
					}
				}).show(anchor);
	}

	/**
	 * The popup's result string is passed unchanged to SpPayment under the "data" extra.
	 */
	private void onceToPay(String param) {
		Intent intent = new Intent(this, SpPayment.class);
		intent.putExtra("data", param);
		startActivity(intent);
	}

	/**
	 * Posts the popup result as the shopping parameter. A successful response is passed to
	 * updateCartCount, and any other shows the message.
	 */
	private void addToCart(String param) {
		if (loading == null) {
			loading = new Loading(this);
		}
		loading.show(loadLayout, "正在加入购物车...");
		new AsyHttpReqPackage() {
			@Override
			public void onResponse(AsyHttpMessage msg) {
				if (SpDetail.this.loading != null) {
					SpDetail.this.loading.hide();
				}

				if (msg.getCode() == 0) {
					updateCartCount(msg.getData());
				} else {
					Toast.makeText(SpDetail.this, msg.getMsg(), 1000).show();
				}
			}
		}.setUrl("/mallInfoController.do?saveShoppingChart")
				.addParam("shopping", param).commit();
	}

	/**
	 * Shows the server message whether or not it succeeded. Only a successful reply stores
	 * shoppingCount and refreshes, and an unsuccessful one returns before the reload.
	 */
	private void updateCartCount(String response) {
		if (response == null || response.length() == 0) {
			Toast.makeText(this, "购物车添加失败！", 1000).show();
		} else {
			try {
				JSONObject jResponse = new JSONObject(response);
				Toast.makeText(this, jResponse.optString("msg"), 1000).show();
				if (!jResponse.optBoolean("success")) {
					return;
				}
				String count = jResponse.optString("shoppingCount");
				if (count == null) {
					count = "";
				}
				AccountService.setShopCartCount(count);
			} catch (Exception e) {
				Toast.makeText(this, "购物车添加失败！", 1000).show();
			}
			// Reached after a successful save or a parse failure. It reloads the cart summary and
			// detail so the screen matches the server.
			updateCart();
		}
	}

	/**
	 * Same flow as laudSp but driven by isFavorite, except that login is checked before the
	 * detail. A guest is sent to login even when nothing has loaded yet.
	 */
	private void favSp() {
		if (checkLogin(null, null)) {
			String lauded = "0";
			if (mJDetail == null) {
				return;
			}
			if (mJDetail.optBoolean("isFavorite") == false) {
				lauded = "1";
			}
			if (loading == null) {
				loading = new Loading(this);
			}
			loading.show(loadLayout, "加载中...");
			new AsyHttpReqPackage() {
				@Override
				public void onResponse(AsyHttpMessage msg) {
					if (SpDetail.this.loading != null) {
						SpDetail.this.loading.hide();
					}
					if (msg.getData() != null) {
						if (msg.getCode() == 0) {
							updateCart();
						} else {
							Toast.makeText(SpDetail.this, msg.getMsg(), 1000)
									.show();
						}
					}
				}
			}.setUrl("/mallInfoController.do?optUserFavorite")
					.addParam("targetId", goodsId).addParam("userId", AccountService.getUserId())
					.addParam("value", lauded).addParam("type", "1").commit();
		}
	}
}
