/*
 * A hall menu entry view that swaps its icon between two drawable resources and shows a flag while
 * hovered. A click reports the item's key to the MenuListener. The holder then drives hover state
 * and message, update and window-focus events, and each event is forwarded to the attached
 * HallFragment if there is one. For the item keyed "circle", an unread marker follows the two mail
 * flags read from MsgService. setKey must be called before notifyMsg, because notifyMsg reads the
 * key.
 */
package com.ixdemex.view.hall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.service.MsgService;

public class HallMenuItem extends LinearLayout implements MenuItem{
	
	private ImageView icon;
	
	/**
	 * Package-visible unread marker; it is shown or hidden only for the "circle" key.
	 */
	ImageView unReadFlag;
		
	private ImageView flag;
	private TextView title;
	private int normalId;
	private int hoverId;
	private String key;
	private boolean hover;
	private MenuListener listener=null;
	private HallFragment fragment=null;
	private Class<?> pageClass;
	
	
	
	public HallMenuItem(Context context,int normal,int hover,String text) {
		super(context);
		initViews(context);
		this.normalId=normal;
		this.hoverId=hover;
		this.title.setText(text);
		// Starts unhovered, so the icon shows the normal resource and the flag is hidden.
		this.setHover(false);
		setOnClickListener(onClick);
	}

	/**
	 * Reports the key stored by setKey; with no listener registered, a click does nothing.
	 */
	OnClickListener onClick=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(listener!=null){
				listener.onChange(key);
			}
		}
	};
	
	private void initViews(Context context) {
		LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.hall_menu_item, this);
		icon=(ImageView) findViewById(R.id.icon);
		flag=(ImageView) findViewById(R.id.flag);
		title=(TextView) findViewById(R.id.title);
		unReadFlag=(ImageView) findViewById(R.id.notify_icon);
	}

	/**
	 * No-op: the enable state is fixed, so getChEnable always reports true.
	 */
	@Override
	public MenuItem setChEnable(Boolean enable, String condition) {
		return this;
	}

	@Override
	public Boolean getChEnable() {
		return true;
	}

	@Override
	public MenuItem setHover(Boolean hover) {
		this.hover=hover;
		if(hover){
			flag.setVisibility(View.VISIBLE);
			icon.setImageResource(hoverId);
		}
		else{
			// INVISIBLE rather than GONE keeps the flag's space, so the layout does not shift when
			// hover toggles.
			flag.setVisibility(View.INVISIBLE);
			icon.setImageResource(normalId);
		}
		return this;
	}

	@Override
	public Boolean getHover() {
		return this.hover;
	}

	@Override
	public MenuItem setKey(String key) {
		this.key=key;
		// Sets the unread marker at once, so it is correct before the first notifyMsg; a null key
		// throws here.
		if(key.equals("circle")){
			if(MsgService.getNotifyMail().equals("1")||MsgService.getSelfMail().equals("1")){
				unReadFlag.setVisibility(VISIBLE);
			}
			else{
				unReadFlag.setVisibility(GONE);
			}
		}
		return this;
	}

	@Override
	public String getKey() {
		return this.key;
	}

	@Override
	public MenuItem setFragment(HallFragment fragment) {
		this.fragment=fragment;
		return this;
	}

	@Override
	public HallFragment getFragment() {
		return this.fragment;
	}

	@Override
	public MenuItem setListener(MenuListener listener) {
		this.listener=listener;
		return this;
	}

	@Override
	public void notifyMsg() {
		// Refreshes the marker the same way setKey does, then passes the notification to the
		// fragment if one is attached.
		if(key.equals("circle")){
			if(MsgService.getNotifyMail().equals("1")||MsgService.getSelfMail().equals("1")){
				unReadFlag.setVisibility(VISIBLE);
			}
			else{
				unReadFlag.setVisibility(GONE);
			}
		}
		
		if(fragment!=null){
			fragment.notifyMsg();
		}
	}
	
	@Override
	public void notifyUpdate() {
		if(fragment!=null){
			fragment.notifyUpdate();
		}
	}

	@Override
	public void onWindowFocusChanged() {
		if(fragment!=null){
			fragment.onWindowFocusChanged();
		}
	}

	@Override
	public void onOpenChange(Boolean open) {

	}

	@Override
	public MenuItem setPageClass(Class<?> c) {
		this.pageClass=c;
		return this;
	}

	@Override
	public Class<?> getPageClass() {
		return this.pageClass;
	}

}
