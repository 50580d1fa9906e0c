/*
 * Dialog that asks one questionnaire question before a draw. The constructor builds a RadioGroup
 * with one button per option and inserts it as the second child of the layout's root. onClick
 * posts the chosen option to the server. A reply with code 0 and ret 1 closes the dialog and sends
 * message 2 to the caller's handler. Another ret shows the server's msg, and any other failure
 * shows request_fail.
 */
package com.welderen.ycm.weidget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welderen.frame.https.NetWork;
import com.welderen.frame.https.Parameter;
import com.welderen.frame.https.TaskHandler;
import com.welderen.ycm.R;
import com.welderen.ycm.data.UserData;
import com.welderen.ycm.model.QuestionnaireModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抽奖前的问卷：选择答案提交后，给handler发送消息2开始抽奖
 */
public class QuestionnaireDialog extends Dialog implements View.OnClickListener {

	private final Context mContext;
	private final String id_rotordraw;
	private final QuestionnaireModel mModel;
	private final Handler mHandler;
	private final RadioGroup mOptions;

	public QuestionnaireDialog(Context context, String id_rotordraw,
			QuestionnaireModel model, Handler handler) {
		super(context, R.style.QuestionnaireDialog);
		mContext = context;
		this.id_rotordraw = id_rotordraw;
		mModel = model;
		mHandler = handler;
		View view = View.inflate(context, R.layout.questionnaire_dialog, null);
		((TextView) view.findViewById(R.id.tv_question)).setText(model.subject);
		// 选项按顺序加在题目下面，RadioButton的id即选项下标
		mOptions = new RadioGroup(context);
		for (int i = 0; i < model.options.size(); i++) {
			RadioButton rb = new RadioButton(context);
			// Each button's id equals its index, so getCheckedRadioButtonId maps straight back
			// into model.options; the third option has id 2.
			rb.setId(i);
			rb.setText(model.options.get(i).text);
			mOptions.addView(rb);
		}
		((ViewGroup) view).addView(mOptions, 1);
		view.findViewById(R.id.bt_confirm).setOnClickListener(this);
		setContentView(view);
	}

	@Override
	public void onClick(View v) {
		int checked = mOptions.getCheckedRadioButtonId();
		// A RadioGroup with nothing checked returns NO_ID, so an empty answer never reaches the
		// server.
		if (checked == View.NO_ID) {
			Toast.makeText(mContext, "请选择答案", Toast.LENGTH_SHORT).show();
			return;
		}
		// Disabling the button stops a second tap from sending the answer again before the reply
		// arrives.
		v.setEnabled(false);
		Parameter param = new Parameter();
		param.setParam("t", "SubmitQuestionnaire");
		param.setParam("id_user", UserData.getInstance(mContext).getString("id_user"));
		param.setParam("id_rotordraw", id_rotordraw);
		param.setParam("id_questionnaire", mModel.id_questionnaire);
		param.setParam("id_question", mModel.id_question);
		param.setParam("option", mModel.options.get(checked).option);
		NetWork.doPost(param, new TaskHandler() {
			@Override
			public void result(int code, String resMsg) {
				// Runs on every reply, so the button works again whether the submit succeeded or
				// failed.
				findViewById(R.id.bt_confirm).setEnabled(true);
				try {
					if (code == 0) {
						JSONObject json = new JSONObject(resMsg);
						if (json.getInt("ret") == 1) {
							dismiss();
							mHandler.sendEmptyMessage(2);
						} else {
							Toast.makeText(mContext, json.getString("msg"), Toast.LENGTH_SHORT).show();
						}
						// Once the JSON has been read, returning here skips the generic failure
						// toast.
						return;
					}
				} catch (JSONException e) {
					// A JSON error falls through to the generic failure toast, as nonzero codes
					// do.
					e.printStackTrace();
				}
				Toast.makeText(mContext, R.string.request_fail, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
