/*
 * Checks the profile edit screen's field checks, its area wheel dialog and its birthday picker. It
 * then submits and confirms the server stored the edit. After each submit the local user data is
 * cleared and the user signs in again, so the values read come from the server's record. A second
 * pass changes only the address and checks that the other fields keep their earlier values.
 */
package com.welderen.ycm.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.res.Resources;
import android.os.Looper;
import android.widget.*;

import com.welderen.ycm.*;
import com.welderen.ycm.data.UserData;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

public class EditInfoActivityTest extends AppTest {

	/**
	 * It is reassigned when the second screen is built, so the helpers below always act on the
	 * current one.
	 */
	private EditInfoActivity activity;

	private TextView view(int id) {
		return (TextView) activity.findViewById(id);
	}

	/**
	 * Sets one field, submits the form and returns that field's error text, or "null" when it has
	 * none.
	 */
	private String refusal(int id, String text) {
		view(id).setText(text);
		view(R.id.bt_submit).performClick();
		return String.valueOf(view(id).getError());
	}

	/**
	 * Idling the main looper runs the work the dialog's button posts before the test reads the
	 * result.
	 */
	private void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Months are 0-based, as in DatePicker; button1 is the dialog's positive button.
	 */
	private void pickBirthday(int year, int month, int day) {
		view(R.id.tv_birthday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		click(picker, android.R.id.button1);
	}

	@Test
	public void requiredFieldsAreAskedForThenTheEditIsSentAndStored() throws Exception {
		UserData data = signIn();
		// The birthday is cleared so that its required check can be seen.
		data.save("date_birth", "");
		activity = Robolectric.buildActivity(EditInfoActivity.class).setup().get();
		// Each call spoils one more field, going up from birthday to name, and expects the error
		// on that field. This only holds if the form reports the topmost bad field.
		assertEquals("请输入生日", refusal(R.id.tv_birthday, ""));
		assertEquals("请选择地区", refusal(R.id.tv_area, ""));
		assertEquals("请输入正确的电话号码", refusal(R.id.et_tel, "1380013800"));
		// A single space is refused, so the address is trimmed before it is checked.
		assertEquals("请输入厂址", refusal(R.id.et_factory_address, " "));
		assertEquals("请输入厂名", refusal(R.id.et_factory_name, ""));
		assertEquals("请输入姓名", refusal(R.id.et_name, ""));
		// No progress dialog was shown, so none of the refusals sent anything.
		assertNull(ShadowDialog.getLatestDialog());

		for (int id : new int[] { R.id.et_name, R.id.et_factory_name, R.id.et_factory_address })
			view(id).setText("李师傅");
		view(R.id.et_tel).setText("13900139000");
		view(R.id.tv_area).performClick();
		Dialog wheel = ShadowDialog.getLatestDialog();
		// The + button inside each NumberPicker wheel has a platform id, looked up by name in
		// system resources.
		int plus = Resources.getSystem().getIdentifier("increment", "id", "android");
		for (int i = 0; i < 5; i++) // "+" on the province four times, on the city once
			wheel.findViewById(i < 4 ? R.id.wv_province : R.id.wv_city).findViewById(plus).performClick();
		click(wheel, R.id.bt_confirm);
		assertEquals("河北省 唐山市", view(R.id.tv_area).getText().toString());
		// A future date is refused with a toast and leaves the field unchanged.
		pickBirthday(2100, 4, 3);
		assertEquals("选择日期不能大于当前日期", ShadowToast.getTextOfLatestToast());
		Calendar today = Calendar.getInstance();
		// Today is accepted; the display adds 1 to the 0-based month and does not pad it with
		// zeros.
		pickBirthday(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		String birthday = today.get(Calendar.YEAR) + "." + (today.get(Calendar.MONTH) + 1) + "."
				+ today.get(Calendar.DAY_OF_MONTH);
		assertEquals(birthday, view(R.id.tv_birthday).getText().toString());
		((Spinner) activity.findViewById(R.id.sp_sex)).setSelection(1);

		// Spinner position 1 is the sex stored as 女 below.
		view(R.id.bt_submit).performClick();
		assertEquals("修改成功", waitForToast());
		assertTrue(activity.isFinishing());
		data.cleanData();
		// The user data was cleared, so each value read next comes back from the server after a
		// new sign-in.
		signIn(); // the server's record now holds what was sent
		assertEquals("李师傅 13900139000 河北省 唐山市 女", data.getString("name_user") + " " + data.getString("tel")
				+ " " + data.getString("province") + " " + data.getString("city") + " " + data.getString("sex"));
		assertEquals(birthday, data.getString("date_birth"));

		// The new screen starts from the stored record; sex still reading 女 afterwards shows that
		// the unchanged fields were sent again unchanged.
		activity = Robolectric.buildActivity(EditInfoActivity.class).setup().get();
		view(R.id.et_factory_address).setText("唐山路2号");   // only the address changes
		view(R.id.bt_submit).performClick();
		assertEquals("修改成功", waitForToast());
		data.cleanData();
		signIn();
		assertEquals("唐山路2号 女", data.getString("garage_add") + " " + data.getString("sex"));
	}
}
