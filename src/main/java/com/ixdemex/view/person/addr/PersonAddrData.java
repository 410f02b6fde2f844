/*
 * Serializable address record passed between these activities in the "data" extra; its public
 * fields are filled after construction.
 */
package com.ixdemex.view.person.addr;

import java.io.Serializable;

public class PersonAddrData implements Serializable {

	private static final long serialVersionUID = -4903107312403938616L;
	public String id;

	public String phoneNum;

	public String userId;

	public String contactName;

	public String contactAddress;

	public String longitude;

	public String latitude;

	public Boolean isDefault;

	/**
	 * addrId must be non-null. isDefault is true only when addrId equals defaultId, so ("", "")
	 * yields true and ("", "1") yields false.
	 */
	public PersonAddrData(String addrId, String defaultId) {

		this.id = addrId;

		if (addrId.equals(defaultId)) {

			this.isDefault = true;

		} else {

			this.isDefault = false;

		}

	}

}
