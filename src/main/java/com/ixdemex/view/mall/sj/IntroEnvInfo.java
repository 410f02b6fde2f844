/*
 * One environment tag chip. The text is shown as given, and when it matches one of seven fixed
 * labels, ignoring case, the chip gets that label's rounded background; any other text keeps the
 * layout's background.
 */
package com.ixdemex.view.mall.sj;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdemex.R;

/**
 * 就餐环境的cell
 */
public class IntroEnvInfo extends LinearLayout {
	TextView name;
	public IntroEnvInfo(Context context) {
		super(context);
		init();
	}
	private void init(){
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.cell_sj_intro_env_info, this);
		name=(TextView)findViewById(R.id.name);
	}
	/**
	 * env must be non-null because equalsIgnoreCase is called on it. A later call with an
	 * unmatched label keeps whatever background an earlier call set.
	 */
	public void updateData(String env){
		name.setText(env);
		if(env.equalsIgnoreCase("朋友聚餐")){
			name.setBackgroundResource(R.drawable.bk_round_sj_env_pyjc);
		}else if(env.equalsIgnoreCase("家庭聚会")){
			name.setBackgroundResource(R.drawable.bk_round_sj_env_jtjh);
		}else if(env.equalsIgnoreCase("商务宴请")){
			name.setBackgroundResource(R.drawable.bk_round_sj_env_swyq);
		}else if(env.equalsIgnoreCase("情侣约会")){
			name.setBackgroundResource(R.drawable.bk_round_sj_env_qlyh);
		}else if(env.equalsIgnoreCase("同事聚餐")){
			name.setBackgroundResource(R.drawable.bk_round_sj_env_tsjc);
		}else if(env.equalsIgnoreCase("休闲小憩")){
			name.setBackgroundResource(R.drawable.bk_round_sj_env_xxxq);
		}else if(env.equalsIgnoreCase("随便吃吃")){
			name.setBackgroundResource(R.drawable.bk_round_sj_env_sbcc);
		}
	}
}
