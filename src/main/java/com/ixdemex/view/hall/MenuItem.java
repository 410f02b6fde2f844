/*
 * Contract for a hall menu entry. Setters return the item so calls can be chained, and the holder
 * uses the item to route hover, message, update and window-focus events to an attached
 * HallFragment.
 */
package com.ixdemex.view.hall;

public interface MenuItem {
	

	public MenuItem setChEnable(Boolean enable,String condition);
	public Boolean getChEnable();
	
	public MenuItem setHover(Boolean hover);
	public Boolean getHover();
	
	public MenuItem setKey(String key);
	public String getKey();
	
	public MenuItem setFragment(HallFragment fragment);
	public HallFragment getFragment();
	
	public MenuItem setPageClass(Class<?> c);
	public Class<?> getPageClass();
	
	public MenuItem setListener(MenuListener listener);
	
	public void notifyMsg();
	public void notifyUpdate();
	
	public void onWindowFocusChanged();
	
	public void onOpenChange(Boolean open);
}
