/*
 * Checks out the items selected in CarActivity's cart. It reads the selection and the point total
 * from the static CarActivity.mCarAdapter, and the user picks a delivery address through
 * AddressActivity. The order goes out as a GET request, and the submit button refuses to send
 * until onActivityResult has filled in an address and set select_address. When the server returns
 * ret 1, a dialog confirms the order; its button closes CarActivity.activity and this screen, then
 * opens MyOrderActivity.
 */
package com.welderen.ycm.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welderen.frame.https.NetWork;
import com.welderen.frame.https.Parameter;
import com.welderen.frame.https.TaskHandler;
import com.welderen.mjkd.superclass.MjkdActivity;
import com.welderen.ycm.R;
import com.welderen.ycm.adapter.OrderSubmitAdapter;
import com.welderen.ycm.app.MjkdApplication;
import com.welderen.ycm.data.UserData;
import com.welderen.ycm.model.AddressModel;
import com.welderen.ycm.model.CarModel;
import com.welderen.ycm.weidget.MyListView;
import com.welderen.ycm.weidget.MyProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderSubmitActivity extends MjkdActivity {

	ImageButton bt_back;
	LinearLayout ll_consignee;
	MyListView lv_goods;
	TextView tv_username,tv_phone,tv_address,tv_shop_count,tv_count;
	EditText et_remark;
	Button bt_submit;
	/**
	 * Starts false and is set only by onActivityResult. Once an address is chosen it stays true.
	 */
	boolean select_address;
	MyProgressDialog mProgressDialog;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.bt_submit:
			if (select_address) {
				// The button is disabled and a non-cancelable dialog is shown so a second tap
				// can't send a duplicate order while the request runs. Both are restored at the
				// start of the callback, whatever the outcome.
				bt_submit.setEnabled(false);

				mProgressDialog = new MyProgressDialog(context);
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();

				Parameter param = new Parameter();
				param.setParam("t", "SubmitOrder");
				param.setParam("id_user", UserData.getInstance(context).getString("id_user"));
				// The consignee values are taken from the text views that the address picker
				// filled, not from the AddressModel itself.
				param.setParam("consignee", tv_username.getText().toString());
				param.setParam("consignee_add", tv_address.getText().toString());
				param.setParam("consignee_phone", tv_phone.getText().toString());
				param.setParam("remark", et_remark.getText().toString());
				// entries "num_prize|point|number" joined by commas
				String prize_data = "";
				for (int i=0;i<CarActivity.mCarAdapter.getSelectList().size();i++) {
					CarModel model = CarActivity.mCarAdapter.getSelectList().get(i);
					prize_data += model.prize.num_prize+"|"+model.point+"|"+model.number+",";
				}
				// Drops the trailing comma. For two items, "A|10|1,B|5|2," becomes "A|10|1,B|5|2".
				param.setParam("prize_data", prize_data.substring(0, prize_data.length()-1));
				NetWork.doGet(param, new TaskHandler() {
					
					@Override
					public void result(int code, String resMsg) {
						mProgressDialog.dismiss();
						bt_submit.setEnabled(true);
						
						// A code of 0 means a response arrived, and the JSON "ret" then decides
						// the result. Any other ret shows the server's "msg".
						if (code == 0) {
							try {
								JSONObject json = new JSONObject(resMsg);
								int ret = json.getInt("ret");
								if (ret == 1) {
									new AlertDialog.Builder(context)
									.setMessage("订单结算成功！")
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											CarActivity.activity.finish();
											finish();
											
											startActivity(new Intent(context, MyOrderActivity.class));
										}
									}).show();
									// Runs as soon as the dialog appears, without waiting for the
									// user to press its button.
									MjkdApplication.getInstance().refreshUserData();
								} else {
									Toast.makeText(context, json.getString("msg"), Toast.LENGTH_SHORT).show();
								}
						 	} catch (JSONException e) {
								// A response that isn't JSON, or that has no "ret", falls back to
								// the generic failure toast.
								e.printStackTrace();
								Toast.makeText(context, R.string.request_fail, Toast.LENGTH_SHORT).show();
						 	}
						} else {
							Toast.makeText(context, R.string.request_fail, Toast.LENGTH_SHORT).show();
						}
					}
				});
			} else {
				Toast.makeText(context, "请选择收货地址", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ll_consignee:
			Intent intent = new Intent(context,AddressActivity.class);
			intent.putExtra("is_select", true);
			// 99 is the request code that onActivityResult checks.
			startActivityForResult(intent,99);
			break;

		default:
			break;
		}
	}

	@Override
	protected int setLayoutResID() {
		return R.layout.order_submit;
	}

	@Override
	protected void onCreateView() {
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);
		ll_consignee = (LinearLayout) findViewById(R.id.ll_consignee);
		lv_goods = (MyListView) findViewById(R.id.lv_goods);
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_shop_count = (TextView) findViewById(R.id.tv_shop_count);
		tv_count = (TextView) findViewById(R.id.tv_count);
		et_remark = (EditText) findViewById(R.id.et_remark);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		
		ll_consignee.setOnClickListener(this);
		bt_submit.setOnClickListener(this);
		
		// The point total is read once at creation, and this screen never changes the selection.
		tv_shop_count.setText("商品合计：" + CarActivity.mCarAdapter.Count() + "积分");
		tv_count.setText("合计：" + CarActivity.mCarAdapter.Count() + "积分");
		lv_goods.setAdapter(new OrderSubmitAdapter(this, CarActivity.mCarAdapter.getSelectList()));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 99 is used both as request code and as the address picker's result code
		if (requestCode == 99 && resultCode == 99) {
			// The picker is expected to return its AddressModel under "MODEL". The three text
			// views become the consignee values sent on submit.
			AddressModel model = (AddressModel) data.getSerializableExtra("MODEL");
			tv_username.setText(model.name_user);
			tv_phone.setText(model.telephone);
			tv_address.setText(model.address);
			select_address = true;
		}
	}
}
