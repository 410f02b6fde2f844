package com.ixdemex.view.app;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdemex.R;
import com.ixdemex.service.AccountService;
import com.ixdemex.service.LoginService;

/**
 * Launch page. A stored account (state "1") is signed in again through LoginService with its
 * stored code, type and password, then onFinish(true); a refused sign-in clears the stored account.
 * A refused sign-in or no stored account gives onFinish(false).
 */
public abstract class AppFlex extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ("1".equals(AccountService.getState())) {
			new LoginService(getActivity()) {
				@Override
				public void onSuccess() {
					onFinish(true);
				}

				@Override
				public void onFailure(String msg) {
					AccountService.clear();
					onFinish(false);
				}
			}.setCodeAndType(AccountService.getCode(), AccountService.getType())
			 .update(AccountService.getPassword());
		} else {
			// Posted, so the launch page is in place before AppEntry replaces it.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					onFinish(false);
				}
			});
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.app_flex, container, false);
	}

	public abstract void onFinish(Boolean isLogin);
}
