/*
 * Fills the recommendation form step by step. Submitting reports the first missing or invalid
 * field as an error on that field: name, then phone, then area. The area dialog's province and
 * city wheels and the birthday date dialog fill their labels. The complete form is sent, shows a
 * success toast and closes, and the new recommendation then appears as the newest row of the
 * recommendations list with every submitted field and a check state of 0.
 */
package com.welderen.ycm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.welderen.ycm.AppTest;
import com.welderen.ycm.R;
import com.welderen.ycm.model.RecommendModel;
import com.welderen.ycm.weidget.PullListView;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class RecommendMemberActivityTest extends AppTest {

	@Test
	public void checksFieldsPicksAreaAndBirthdayAndRecommendsANewMember() throws Exception {
		signIn();
		RecommendMemberActivity a = Robolectric.buildActivity(RecommendMemberActivity.class).setup().get();
		a.findViewById(R.id.bt_submit).performClick();
		assertEquals("请输入姓名", ((EditText) a.findViewById(R.id.et_name)).getError());
		((EditText) a.findViewById(R.id.et_name)).setText("赵师傅");
		((EditText) a.findViewById(R.id.et_factory_name)).setText("赵家汽修");
		((EditText) a.findViewById(R.id.et_factory_address)).setText("佛山市禅城区1号");
		((EditText) a.findViewById(R.id.et_tel)).setText("2390013");
		a.findViewById(R.id.bt_submit).performClick();
		// The seven-digit number is refused, while the eleven-digit one below is accepted.
		assertEquals("请输入正确的电话号码", ((EditText) a.findViewById(R.id.et_tel)).getError());
		((EditText) a.findViewById(R.id.et_tel)).setText("13900139099");
		a.findViewById(R.id.bt_submit).performClick();
		TextView area = (TextView) a.findViewById(R.id.tv_area);
		assertEquals("请选择地区", area.getError());

		// 省市滚轮：换到第5个省，市跟着换，确定后写入地区
		area.performClick();
		NumberPicker province = (NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.wv_province);
		// setValueInternal is not public, hence the reflection. Calling it with true fires the
		// value-change listener as a real scroll would, and that listener is what moves the city
		// wheel.
		Method turn = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
		turn.setAccessible(true);
		// Value 4 is the fifth province, counting from 0.
		turn.invoke(province, 4, true);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirm).performClick();
		// Runs the work posted by the confirm click so the area label is set before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("河北省 石家庄市", area.getText().toString());

		a.findViewById(R.id.tv_birthday).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month 0 is January, so the label reads 1990.1.5.
		date.updateDate(1990, 0, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1990.1.5", ((TextView) a.findViewById(R.id.tv_birthday)).getText().toString());
		((Spinner) a.findViewById(R.id.sp_sex)).setSelection(1);

		a.findViewById(R.id.bt_submit).performClick();
		assertEquals("提交成功", waitForToast());
		assertTrue(a.isFinishing());

		// 我的推荐里最新的一条就是它，待审核
		MyRecommendListActivity list = Robolectric.buildActivity(MyRecommendListActivity.class).setup().get();
		final PullListView lv = (PullListView) list.findViewById(R.id.list_view);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// More than four positions means the header, the footer and at least three data
				// rows are in.
				return lv.getCount() > 4;
			}
		});
		// Position 1 is the newest row. Its sex of 1 comes from the spinner's second entry.
		RecommendModel m = (RecommendModel) lv.getItemAtPosition(1);
		assertEquals("赵师傅 赵家汽修 佛山市禅城区1号 13900139099 河北省 石家庄市 1 1990.1.5 0",
				m.name_user + " " + m.garage_name + " " + m.garage_add + " " + m.tel + " " + m.province + " "
						+ m.city + " " + m.sex + " " + m.birthday + " " + m.checkState);
	}
}
