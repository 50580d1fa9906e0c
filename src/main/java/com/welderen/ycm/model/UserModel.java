/*
 * Holds a name plus pinyin fields that stay null until createPinyin fills them.
 */
package com.welderen.ycm.model;

import com.welderen.frame.utils.PinYinUtil;

/**
 * 用户信息
 */
public class UserModel  {


	/** 名称 */
	public String name;
	
	/** 拼音 */
	public String pinyin; 
	
	/** 拼音首字母 */
	public String pinyinKey; 
	
	public UserModel (String name){
		this.name = name;
	}
	
	public void createPinyin(){
		// A name that PinYinUtil does not judge Chinese is used unchanged as the spelling, and the
		// key is then derived from it.
		this.pinyin =  PinYinUtil.isChinese(name) ? PinYinUtil.chineneToSpell(name) : name;
		this.pinyinKey = PinYinUtil.getPinYinKey(pinyin);
	}
}
