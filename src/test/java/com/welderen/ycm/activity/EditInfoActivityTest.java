package com.welderen.ycm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.welderen.ycm.AppTest;
import com.welderen.ycm.R;
import com.welderen.ycm.data.UserData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class EditInfoActivityTest extends AppTest {

	private EditInfoActivity activity;

	private TextView view(int id) {
		return (TextView) activity.findViewById(id);
	}

	/** Submits and returns the error the first refused field shows. */
	private String refusal(int id) {
		view(R.id.bt_submit).performClick();
		return String.valueOf(view(id).getError());
	}

	private void pickBirthday(int year, int month, int day) {
		view(R.id.tv_birthday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the picker's "+" button. */
	private static void next(Dialog wheel, int id, int times) {
		View plus = wheel.findViewById(id).findViewById(
				Resources.getSystem().getIdentifier("increment", "id", "android"));
		for (int i = 0; i < times; i++)
			plus.performClick();
	}

	@Test
	public void requiredFieldsAreAskedForThenTheEditIsSentAndStored() throws Exception {
		UserData data = signIn();
		data.save("date_birth", "");
		activity = Robolectric.buildActivity(EditInfoActivity.class).setup().get();
		assertEquals("请输入生日", refusal(R.id.tv_birthday));
		view(R.id.tv_area).setText("");
		assertEquals("请选择地区", refusal(R.id.tv_area));
		view(R.id.et_tel).setText("1380013800");
		assertEquals("请输入正确的电话号码", refusal(R.id.et_tel));
		view(R.id.et_factory_address).setText(" ");
		assertEquals("请输入厂址", refusal(R.id.et_factory_address));
		view(R.id.et_factory_name).setText("");
		assertEquals("请输入厂名", refusal(R.id.et_factory_name));
		view(R.id.et_name).setText("");
		assertEquals("请输入姓名", refusal(R.id.et_name));
		assertEquals(null, ShadowDialog.getLatestDialog());

		view(R.id.et_name).setText("李师傅");
		view(R.id.et_factory_name).setText("李师傅修理厂");
		view(R.id.et_factory_address).setText("石家庄市中山路1号");
		view(R.id.et_tel).setText("13900139000");
		view(R.id.tv_area).performClick();
		Dialog wheel = ShadowDialog.getLatestDialog();
		next(wheel, R.id.wv_province, 4);
		next(wheel, R.id.wv_city, 1);
		wheel.findViewById(R.id.bt_confirm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("河北省 唐山市", view(R.id.tv_area).getText().toString());
		pickBirthday(2100, 0, 1);
		assertEquals("选择日期不能大于当前日期", ShadowToast.getTextOfLatestToast());
		assertEquals("", view(R.id.tv_birthday).getText().toString());
		pickBirthday(1990, 4, 3);
		assertEquals("1990.5.3", view(R.id.tv_birthday).getText().toString());
		((Spinner) activity.findViewById(R.id.sp_sex)).setSelection(1);

		view(R.id.bt_submit).performClick();
		assertEquals("修改成功", waitForToast());
		assertTrue(activity.isFinishing());
		data.cleanData();
		signIn();
		assertEquals("李师傅 李师傅修理厂 石家庄市中山路1号 13900139000 河北省 唐山市 女",
				data.getString("name_user") + " " + data.getString("garage_name") + " "
						+ data.getString("garage_add") + " " + data.getString("tel") + " "
						+ data.getString("province") + " " + data.getString("city") + " " + data.getString("sex"));
	}
}
