/*
 * Opens a screen in another installed app by naming its component explicitly, passing a letter
 * bean filled with fixed values under the extra key "data". The context kept by either constructor
 * is the one used to start it.
 */
package com.bririvio.personal.talent;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.bririvio.personal.bean.MessageBean;
import com.bririvio.personal.bean.TalentManagetLetterBean;

public class TalentMessageBoxClick {

	private Context mContext;
	
	public TalentMessageBoxClick(Context c){
		this.mContext = c;
	}
	
	public TalentMessageBoxClick(Context c,MessageBean m){
		this.mContext = c;
	}
	
	
	/**
	 * 通知页面
	 */
	public void toManagerLetter(){

		TalentManagetLetterBean bean = new TalentManagetLetterBean();
		
		bean.setSendtime("1231231231");
		bean.setSource("智慧昆山");
		bean.setMsgid("1");
		bean.setTitle("测试消息盒子");
		bean.setUrl("http://www.baidu.com");
		
		Intent intent = new Intent();
		ComponentName componentName = new ComponentName("com.bririvio.talent",
				"com.bririvio.talent.activity.ManagerLetterInfoActivity");
		intent.putExtra("data", bean);
		intent.setComponent(componentName);
		
		// Throws ActivityNotFoundException if no installed app provides that component; nothing
		// here catches it.
		mContext.startActivity(intent);
		
	}
	
}
