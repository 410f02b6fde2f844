/*
 * Lists the user's saved addresses and lets them set a default, edit, delete, add one, or start
 * one from the current location. On create and on every restart, initAddress runs
 * AddressService.updateAddress and then initData. initData clears dataArray, fetches the list and
 * parses it through convertToData into AddrShowData rows that PersonAddrAdapter shows. Row actions
 * post to the server and reload through initData on success. While a location request is pending,
 * the locating flag makes the new, set-default, edit and delete actions do nothing.
 */
package com.ixdemex.view.person.addr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.ixdemex.R;
import com.ixdemex.domain.AddressData;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.service.AccountService;
import com.ixdemex.service.AddressService;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.loading.Loading;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonAddrEditHome extends Activity {

	PersonAddrAdapter adapter;

	ProgressBar curProgress;

	ImageView localIcon;

	ListView addrList;

	Loading loading;

	RelativeLayout loadLayout;

	/**
	 * Shared by the adapter and every loader: initData clears it, convertToData appends to it, and
	 * its size decides whether a new address starts as default.
	 */
	ArrayList<AddrShowData> dataArray;

	private LocationManagerProxy mLocationManagerProxy;

	/**
	 * Set when a location request starts and cleared in onLocationChanged(AMapLocation). While it
	 * is true, the other click handlers ignore taps and onCurrent does not start a second request.
	 */
	Boolean locating = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mLocationManagerProxy = LocationManagerProxy.getInstance(this);

		setContentView(R.layout.person_addr_edit_home_layout);
		dataArray = new ArrayList<AddrShowData>();
		adapter = new PersonAddrAdapter(dataArray);
		init();
		initAddress();
	}

	@Override
	protected void onDestroy() {
		// The listener is detached before the proxy itself is released.
		mLocationManagerProxy.removeUpdates(locationListener);
		mLocationManagerProxy.destory();
		super.onDestroy();
	}

	@Override
	protected void onRestart() {

		super.onRestart();

		// Fetches the list again whenever the activity comes back after being stopped, such as
		// after leaving the edit screens.
		initAddress();

	}

	/**
	 * The loader is created lazily and shared with initData and the row actions. The address list
	 * is fetched only after AddressService responds, whatever the response object holds.
	 */
	private void initAddress() {

		if (loading == null) {
			loading = new Loading(PersonAddrEditHome.this);
		}
		loading.show(loadLayout, "加载中...");

		new AddressService() {

			@Override
			public void onDataResponse(AddressData obj) {

				if (loading != null) {

					loading.hide();

				}

				initData();

			}

		}.updateAddress();
	}

	private void init() {
		loadLayout = (RelativeLayout) findViewById(R.id.load_layout);
		curProgress = (ProgressBar) findViewById(R.id.curr_loction);
		localIcon = (ImageView) findViewById(R.id.curr_icon);

		// The spinner and the location icon swap visibility while locating; these two lines set
		// the idle state.
		curProgress.setVisibility(View.GONE);
		localIcon.setVisibility(View.VISIBLE);

		addrList = (ListView) findViewById(R.id.addr_list);

		addrList.setAdapter(adapter);

		findViewById(R.id.back).setOnClickListener(onBack);

		findViewById(R.id.curr_layout).setOnClickListener(onCurrent);

		findViewById(R.id.new_layout).setOnClickListener(onNew);

	}

	private void initData() {
		if (loading == null) {
			loading = new Loading(PersonAddrEditHome.this);
		}
		loading.show(loadLayout, "加载中...");
		// The list is emptied and the adapter notified before the request, and notified again in
		// the response.
		dataArray.clear();
		adapter.notifyDataSetChanged();
		new AsyHttpReqPackage() {

			@Override
			public void onResponse(AsyHttpMessage msg) {

				// Code 0 means success, and the body is parsed. Otherwise the server message is
				// toasted and the list stays empty, since it was cleared before the request.
				if (msg.getCode() == 0) {

					convertToData(msg.getData());

				} else {

					Toast.makeText(PersonAddrEditHome.this, msg.getMsg(), 1000).show();

				}

				if (loading != null) {

					loading.hide();

				}

				adapter.notifyDataSetChanged();

			}

		}.setUrl("/customserInfoController.do?getAddByUserId").addParam("userId", AccountService.getUserId()).commit();

	}

	/**
	 * Expects a JSON object with a true "success", a "selectAddresId" and an "address" array of
	 * objects with upper-case keys; any other shape adds no rows. A row is marked default when its
	 * ID equals selectAddresId: with selectAddresId "7" and IDs "7" and "9", only the first is
	 * default. Missing keys read as empty strings through optString.
	 */
	private void convertToData(String data) {

		if (data == null || data.length() == 0) {
			return;
		}
		try {
			JSONObject json = new JSONObject(data);

			if (json.optBoolean("success")) {

				String selId = json.optString("selectAddresId");

				JSONArray jArray = json.optJSONArray("address");

				if (jArray != null) {

					for (int i = 0; i < jArray.length(); i++) {

						// A non-object entry gives null here, so the next line throws. The catch
						// below then ends parsing, and the rows already added are kept.
						JSONObject jAddr = jArray.optJSONObject(i);
						PersonAddrData addrData = new PersonAddrData(jAddr.optString("ID"), selId);
						addrData.phoneNum = jAddr.optString("PHONE_NUM");
						addrData.userId = jAddr.optString("USER_ID");
						addrData.contactName = jAddr.optString("CONTACT_NAME");
						addrData.contactAddress = jAddr.optString("CONTACT_ADD");
						addrData.longitude = jAddr.optString("LONGITUDE");
						addrData.latitude = jAddr.optString("LATITUDE");
						dataArray.add(new AddrShowData(addrData));
					}

				}

			}

		} catch (Exception ex) {

		}

	}

	View.OnClickListener onBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	View.OnClickListener onCurrent = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Starts at most one request at a time, and the spinner replaces the icon until the
			// listener reports back.
			if (locating == false) {

				locating = true;

				curProgress.setVisibility(View.VISIBLE);

				localIcon.setVisibility(View.GONE);

				mLocationManagerProxy.requestLocationData("lbs", -1, 15, locationListener);

			}

		}
	};

	/**
	 * Only the AMapLocation overload acts; the plain Location, status and provider callbacks are
	 * empty.
	 */
	AMapLocationListener locationListener = new AMapLocationListener() {

		@Override
		public void onLocationChanged(Location location) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onLocationChanged(AMapLocation location) {

			// The idle state and the flag are restored first, so after a failed fix the user can
			// tap again.
			curProgress.setVisibility(View.GONE);

			localIcon.setVisibility(View.VISIBLE);

			locating = false;

			if (location != null && location.getAMapException().getErrorCode() == 0) {

				PersonAddrData addrData = null;

				// ("", "1") makes isDefault false when addresses already exist; ("", "") makes it
				// true, so the first address on an empty list becomes default.
				if (dataArray.size() > 0) {
					addrData = new PersonAddrData("", "1");
				} else {
					addrData = new PersonAddrData("", "");
				}

				addrData.phoneNum = "";
				addrData.userId = AccountService.getUserId();
				addrData.contactName = "";
				// Only the address and coordinates come from the fix; phone and name are left
				// empty for the user to fill in AddressEdit.
				addrData.contactAddress = location.getAddress();
				addrData.longitude = String.valueOf(location.getLongitude());
				addrData.latitude = String.valueOf(location.getLatitude());

				// Also stores the fix through SystemUtil, with the street name passed alongside
				// each coordinate.
				SystemUtil.setLatitude(location.getLatitude(), location.getStreet());
				SystemUtil.setLongitude(location.getLongitude(), location.getStreet());

				Intent intent = new Intent(PersonAddrEditHome.this, AddressEdit.class);
				intent.putExtra("data", addrData);
				startActivity(intent);

			} else {

				Toast.makeText(PersonAddrEditHome.this, "定位失败", 1000).show();

			}

		}

	};

	View.OnClickListener onNew = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (locating == false) {

				// The empty IDs make isDefault true, and it is cleared when other addresses exist,
				// so only a first address starts as default.
				PersonAddrData addrData = new PersonAddrData("", "");

				if (dataArray.size() > 0) {

					addrData.isDefault = false;

				}

				addrData.userId = AccountService.getUserId();

				Intent intent = new Intent(PersonAddrEditHome.this, AddressEdit.class);

				intent.putExtra("data", addrData);

				startActivity(intent);
			}
		}
	};

	/**
	 * Reads the same dataArray the activity fills, so notifyDataSetChanged is enough to refresh
	 * it.
	 */
	private class PersonAddrAdapter extends BaseAdapter {

		ArrayList<AddrShowData> mArray;

		public PersonAddrAdapter(ArrayList<AddrShowData> array) {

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

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			AddrView addrView = null;

			// Inflates a row once and keeps its child views in an AddrView tag, which recycled
			// rows reuse.
			if (view == null) {

				addrView = new AddrView();
				view = LayoutInflater.from(PersonAddrEditHome.this).inflate(R.layout.addr_cell_layout, null);

				addrView.nameText = (TextView) view.findViewById(R.id.user_name);

				addrView.phoneText = (TextView) view.findViewById(R.id.user_phone);

				addrView.addrText = (TextView) view.findViewById(R.id.user_addr);

				addrView.selImg = (ImageView) view.findViewById(R.id.sel);

				addrView.editImg = (ImageView) view.findViewById(R.id.edit);

				addrView.delImg = (ImageView) view.findViewById(R.id.del);

				view.setTag(addrView);

			} else {

				addrView = (AddrView) view.getTag();

			}

			// Binding again replaces the click listeners on a reused view with those of the
			// current item, so taps act on the row now shown.
			mArray.get(position).setView(addrView);

			return view;
		}

	}

	private class AddrView {

		TextView nameText, phoneText, addrText;

		ImageView selImg, editImg, delImg;

	}

	/**
	 * Pairs one PersonAddrData with the holder it was last bound to. Its listeners read mData, so
	 * they act on this item's id.
	 */
	private class AddrShowData {
		private AddrView mView;

		PersonAddrData mData;

		public AddrShowData(PersonAddrData data) {
			mData = data;
		}

		public void setView(AddrView view) {

			mView = view;

			mView.nameText.setText(mData.contactName);

			mView.phoneText.setText(mData.phoneNum);

			mView.addrText.setText(mData.contactAddress);

			mView.selImg.setSelected(mData.isDefault);

			mView.selImg.setOnClickListener(onSel);

			mView.editImg.setOnClickListener(onEdit);

			mView.delImg.setOnClickListener(onDel);

		}

		View.OnClickListener onSel = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (locating == false) {

					if (loading == null) {

						loading = new Loading(PersonAddrEditHome.this);

					}

					loading.show(loadLayout, "加载中...");

					// Asks the server to make this id the default, then reloads the whole list on
					// success so that every row's selection mark comes from the new
					// selectAddresId.
					new AsyHttpReqPackage() {

						@Override
						public void onResponse(AsyHttpMessage msg) {

							if (loading != null) {

								loading.hide();

							}

							if (msg.getCode() == 0) {
								initData();
							} else {

								Toast.makeText(PersonAddrEditHome.this, msg.getMsg(), 1000).show();

							}

						}

					}.setUrl("/customserInfoController.do?setDefaultAddress").addParam("userId", AccountService.getUserId()).addParam("id", mData.id).commit();

				}

			}

		};

		View.OnClickListener onEdit = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (locating == false) {

					Intent intent = new Intent(PersonAddrEditHome.this, AddressEdit.class);

					intent.putExtra("data", mData);

					startActivity(intent);

				}

			}

		};

		View.OnClickListener onDel = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (locating == false) {

					// The negative button calls deleteAddress, and the positive button's handler
					// is empty.
					new AlertDialog.Builder(PersonAddrEditHome.this).setTitle("删除").setMessage("是否还删除“" + mData.contactName + "”的地址？").setPositiveButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
						}
					}).setNegativeButton("删除", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							deleteAddress();
						}
					}).create().show();

				}

			}

		};

		/**
		 * Same flow as onSel: show the loader and reload through initData() only when the server
		 * returns code 0; on failure the rows shown stay.
		 */
		private void deleteAddress() {
			if (loading == null) {
				loading = new Loading(PersonAddrEditHome.this);
			}
			loading.show(loadLayout, "加载中...");
			new AsyHttpReqPackage() {

				@Override
				public void onResponse(AsyHttpMessage msg) {
					if (loading != null) {

						loading.hide();

					}
					if (msg.getCode() == 0) {
						initData();
					} else {

						Toast.makeText(PersonAddrEditHome.this, msg.getMsg(), 1000).show();

					}

				}

			}.setUrl("/customserInfoController.do?delContactAdd").addParam("userId", AccountService.getUserId()).addParam("id", mData.id).commit();
		}

	}

}
