/*
 * Lets the user redeem a 16-digit anti-counterfeit code for points. A TextWatcher regroups the
 * typed digits into blocks of four separated by spaces, so a full code is 19 characters. Submit
 * checks that length, strips the spaces and sends an ExchangeIntegral GET request together with
 * the user's id_user. Both server outcomes open WantIntegralResultActivity with name and text
 * extras, while a failed request or unparsable JSON shows a toast instead. A progress dialog
 * covers the request and is dismissed first in the callback.
 */
package com.welderen.ycm.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.welderen.frame.https.NetWork;
import com.welderen.frame.https.Parameter;
import com.welderen.frame.https.TaskHandler;
import com.welderen.mjkd.superclass.MjkdActivity;
import com.welderen.ycm.R;
import com.welderen.ycm.data.UserData;
import com.welderen.ycm.weidget.EditTextWithDelete;
import com.welderen.ycm.weidget.MyProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我要换积分
 *         
 */
public class WantIntegralActivity extends MjkdActivity {

	private ImageButton bt_back;
	private EditTextWithDelete et_code;
	private Button bt_submit;
	private Button bt_my_integral;
	
	private MyProgressDialog mProgressDialog;
	
	@Override
	protected int setLayoutResID() {
		return R.layout.want_integral;
	}

	@Override
	protected void onCreateView() {
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		et_code = (EditTextWithDelete) findViewById(R.id.et_code);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		bt_my_integral = (Button) findViewById(R.id.bt_my_integral);

		bt_back.setOnClickListener(this);
		bt_submit.setOnClickListener(this);
		bt_my_integral.setOnClickListener(this);

		mProgressDialog = new MyProgressDialog(context);
		
		//代码输入框添加监听
		et_code.addTextChangedListener(myWatcher);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.bt_submit:
			String code = et_code.getText().toString().trim();

			// 判断是否为空或长度是否不为19（16位数字+3位空格）
			if (code.equals("") || code.length() != 19) {
				et_code.setError("请输入16位防伪码");
				et_code.requestFocus();
				return;
			}

			// 发送防伪码去进行判断兑换
			mProgressDialog.show();
			Parameter p = new Parameter();
			p.setParam("t", "ExchangeIntegral"); 
			p.setParam("id_user", UserData.getInstance(context).getString("id_user")); 
			// The server gets the digits only, so "1234 5678 9012 3456" is sent as
			// 1234567890123456.
			p.setParam("code", code.replace(" ", ""));
		
			NetWork.doGet(p, new TaskHandler() {
				@Override
				public void result(int state, String result) {
					mProgressDialog.dismiss();
					// A non-zero state from TaskHandler counts as a failed request, and only state
					// 0 goes on to parse the body.
					if (state != 0) {
						Toast.makeText(context, R.string.request_fail, Toast.LENGTH_LONG).show();
					} else {
						try {
							JSONObject jsonObject = new JSONObject(result);

							// 结果码
							int ret = jsonObject.getInt("ret");
							// A ret of 1 means success, and name_chn and text are read from the
							// data object. Any other ret opens the same result screen with an
							// empty name and the server's msg as the text.
							if (ret == 1) {
								
								String name = jsonObject.getJSONObject("data").getString("name_chn");
								String text = jsonObject.getJSONObject("data").getString("text");
								
								startActivity(new Intent(context,WantIntegralResultActivity.class)
								.putExtra("name", name)
								.putExtra("text", text));
							} else {
								
								// 错误信息
								String msg = jsonObject.getString("msg");
								
								startActivity(new Intent(context,WantIntegralResultActivity.class)
								.putExtra("name", "")
								.putExtra("text", msg));
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(context, R.string.request_fail, Toast.LENGTH_LONG).show();
						}
					}
				}
			});
			
			
			
			break;
		case R.id.bt_my_integral:
			Intent intent = new Intent(this, MyIntegralActivity.class);
			startActivity(intent);
			
			break;
		}

	}
	
    /**
     * The watcher's state spans the three callbacks of one edit. beforeTextChanged clears buffer
     * and counts the existing spaces, onTextChanged copies the new text into buffer and uses
     * isChanged to decide whether to reformat, and afterTextChanged rewrites the field.
     */
    TextWatcher myWatcher = new TextWatcher() {  

    	int beforeTextLength = 0;  
        int onTextLength = 0;  
        boolean isChanged = false;  

        int location = 0;// 记录光标的位置  
        private char[] tempChar;  
        private StringBuffer buffer = new StringBuffer();  
        int konggeNumberB = 0;  

        @Override  
        public void onTextChanged(CharSequence s, int start, int before,int count) {  
            onTextLength = s.length();  
            buffer.append(s.toString());  
            // Reformatting happens only when the length changed and is above 3, so a replacement
            // of the same length is left alone. The !isChanged test stops recursion: setText in
            // afterTextChanged re-enters this watcher while isChanged is true, so the nested pass
            // takes the else branch, clears the flag, and its afterTextChanged does nothing.
            if (onTextLength != beforeTextLength && onTextLength > 3 && !isChanged) { 
            	isChanged = true;
            	Log.e("onTextChanged", "onTextChanged");
            } else {
            	isChanged = false;
            } 
           
        }  

        @Override  
        public void beforeTextChanged(CharSequence s, int start, int count,int after) {  
            beforeTextLength = s.length();  
            if (buffer.length() > 0) {  
                buffer.delete(0, buffer.length());  
            }  
            konggeNumberB = 0;  
            for (int i = 0; i < s.length(); i++) {  
                if (s.charAt(i) == ' ') {  
                    konggeNumberB++;  
                }  
            }  
            Log.e("beforeTextChanged", "beforeTextChanged");
        }  

        @Override  
        public void afterTextChanged(Editable s) {  
        	
        	Log.e("afterTextChanged", "afterTextChanged");
            if (isChanged) {
                location = et_code.getSelectionEnd();
                int index = 0;  
    			// All spaces are removed first so that regrouping starts from digits only. The
    			// index moves on only when no character was deleted, so back-to-back spaces are
    			// all caught.
    			while (index < buffer.length()) {  
    				if(buffer.charAt(index) == ' '){
    					buffer.deleteCharAt(index);
    				} else {
    					index++;
    				}
    			}  
    			
    			index = 0;  
                int konggeNumberC = 0;  
                while (index < buffer.length()) {  
                    // The positions are checked against the growing buffer, so each insert shifts
                    // the later digits and the result is groups of four; "123456" becomes "1234
                    // 56". With 16 digits the buffer reaches 19 characters before index 19, so no
                    // trailing space is added.
                    if (index == 4 || index == 9 || index == 14 || index == 19 ) {  
                        buffer.insert(index, ' ');  
                        konggeNumberC++;  
                    }
                    index++;  
                }  

                if (konggeNumberC > konggeNumberB) {  
                    location += (konggeNumberC - konggeNumberB);  
                }  

                tempChar = new char[buffer.length()];  
                buffer.getChars(0, buffer.length(), tempChar, 0);  
                String str = buffer.toString();  
                if (location > str.length()) {  
                    location = str.length();  
                } else if (location < 0) {  
                    location = 0;  
                }  
                // This setText re-enters the watcher, which the isChanged flag neutralises, and
                // the cursor is then placed at the end of the new text.
                et_code.setText(str);  
                Editable etable = et_code.getText();  
                Selection.setSelection(etable, etable.length());  
                isChanged = false;  
            }
        }  
    };

}
