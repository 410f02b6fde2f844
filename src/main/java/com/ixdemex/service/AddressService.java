/*
 * Fetches the current user's addresses from the server, chooses one entry, tells the server to
 * make it the default and passes it to the subclass. updateAddress sends the request with the
 * userId from AccountService. The response handler parses the body, starts the set-default request
 * and then calls onDataResponse. Subclasses implement only onDataResponse, which receives null
 * whenever nothing usable came back.
 */
package com.ixdemex.service;

import com.ixdemex.domain.AddressData;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AddressService {

    public void updateAddress() {

        new AsyHttpReqPackage() {
            @Override
            public void onResponse(AsyHttpMessage pResponse) {
                AddressData defaultData = null;

                // Only code 0 is parsed; any other code leaves defaultData null, and
                // onDataResponse is still called, with null.
                if (pResponse.getCode() == 0) {
                    defaultData = convertToData(pResponse.getData());
                }
                
                // The set-default request is started before onDataResponse runs and its reply is
                // ignored, so the callback does not wait on it.
                if (defaultData != null) {
                	updateDefaultAddress(defaultData);
                }
                
                AddressService.this.onDataResponse(defaultData);
            }
        }.setUrl("/customserInfoController.do?getAddByUserId")
        .addParam("userId", AccountService.getUserId())
        .commit();
    }
    
    private void updateDefaultAddress(AddressData pData) {
        new AsyHttpReqPackage() {
            @Override
            public void onResponse(AsyHttpMessage pResponse) {
            }
        }.setUrl("/customserInfoController.do?setDefaultAddress")
        .addParam("userId", AccountService.getUserId())
        .addParam("id", pData.id)
        .commit();
    }
    
    /**
     * Returns the first entry whose isDefault is true, otherwise the last entry in the array.
     * Example: with three entries where the second is default, the second is returned; with none
     * default, the third. It returns null for an empty string, success false, or a missing or
     * empty address array. A JSON error is swallowed, and the entry built last before it, or null,
     * is returned.
     */
    private AddressData convertToData(String pResponseStr) {
        AddressData defaultData = null;
        
        if (pResponseStr == null || pResponseStr.length() == 0) {
            return defaultData;
        }
        
        try {
            JSONObject jResponse = new JSONObject(pResponseStr);
            JSONObject jAddr;
            
            if (jResponse.optBoolean("success")) {
                // The selected id is passed to every AddressData together with that entry's ID;
                // the loop then tests isDefault on the built object.
                String selId = jResponse.optString("selectAddresId");
                JSONArray jArray = jResponse.optJSONArray("address");
                
                if (jArray != null) {
                    for (int i=0;i<jArray.length();i++) {
                        jAddr = jArray.optJSONObject(i);
                        defaultData = new AddressData(jAddr.optString("ID"), selId);
                        defaultData.phoneNum = jAddr.optString("PHONE_NUM");
                        defaultData.userId = jAddr.optString("USER_ID");
                        defaultData.contactName = jAddr.optString("CONTACT_NAME");
                        defaultData.contactAddress = jAddr.optString("CONTACT_ADD");
                        defaultData.longitude = jAddr.optString("LONGITUDE");
                        defaultData.latitude = jAddr.optString("LATITUDE");
                        
                        if (defaultData.isDefault)
                            break;
                    }
                }
            }
        } catch (Exception ex) {
            
        }
        
        return defaultData;
    }
    
    public abstract void onDataResponse(AddressData pData);
}
