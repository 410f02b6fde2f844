/*
 * Record of six public String fields, each null until it is assigned.
 */
package com.ixdemex.domain;

public class WaterData {
		public String id;
		public String type;
		public String name;
		public String picId;
		public String previewPicId;
		public String createTime;
	
}
