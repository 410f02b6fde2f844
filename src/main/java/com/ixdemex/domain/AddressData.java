/*
 * Record with public fields whose constructor sets only id and isDefault.
 */
package com.ixdemex.domain;

public class AddressData {
	public String userId;
	public String id;
	public String phoneNum;
	public String contactName;
	public String contactAddress;
	public String longitude;
	public String latitude;
	public Boolean isDefault;
	public AddressData(String item, String selId)
	{
		id = item;
		isDefault = false;
		// item must not be null; a null selId leaves isDefault false.
		if(item.equals(selId))
		{
			isDefault = true;
		}  
	}
}
