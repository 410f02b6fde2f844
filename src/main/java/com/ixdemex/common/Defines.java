/*
 * Holds shared server base URLs and a scale factor, and builds picture URLs whose requested size
 * is multiplied by that factor.
 */
package com.ixdemex.common;

public class Defines {
	public static String host     = "http://203.0.113.10";
	public static String pic_host = "http://203.0.113.10";
	public static float scale;

	public static String getPicUrl(String picId, int xdp, int ydp)
	{
		// With scale 1.5, xdp 100 and ydp 60, the URL asks for dpi=150*90; the int casts drop any
		// fraction.
		return String.format("%s/homeController.do?getPicByIdAndDpi&picId=%s&dpi=%d*%d&%s.png",
					pic_host, picId, (int)(xdp*scale), (int)(ydp*scale), picId);
	}
}
