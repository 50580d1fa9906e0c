/*
 * Shows the user's profile page: name, points, a level badge and an avatar, all read from the
 * stored user data. Taps on each row open the matching screen. Changing the avatar is a chain of
 * steps. chooseIcon starts the camera or the gallery, onActivityResult sends either result to the
 * system crop activity, and the cropped bitmap is shown and then written to a fresh JPEG by
 * UploadUserIcon off the main thread. uploadIcon then posts that file. mTempFile and mIconBitmap
 * carry state between these steps, so each step depends on the one before it having set them.
 */
package com.welderen.ycm.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welderen.frame.constant.FrameConstant;
import com.welderen.frame.https.NetWork;
import com.welderen.frame.https.Parameter;
import com.welderen.frame.https.TaskHandler;
import com.welderen.frame.manage.ActsManager;
import com.welderen.frame.utils.BitmapUtils;
import com.welderen.ycm.R;
import com.welderen.ycm.activity.AddressActivity;
import com.welderen.ycm.activity.CarActivity;
import com.welderen.ycm.activity.EditInfoActivity;
import com.welderen.ycm.activity.LoginActivity;
import com.welderen.ycm.activity.MainActivity;
import com.welderen.ycm.activity.ModifyPwdActivity;
import com.welderen.ycm.activity.MyIntegralActivity;
import com.welderen.ycm.activity.MyOrderActivity;
import com.welderen.ycm.activity.MyRecommendListActivity;
import com.welderen.ycm.activity.RecommendMemberActivity;
import com.welderen.ycm.data.UserData;
import com.welderen.ycm.weidget.CircleImageView;
import com.welderen.ycm.weidget.MyProgressDialog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends Fragment implements View.OnClickListener {
    /**
     * Each row gets this fragment as its click listener in onCreateView; onClick tells them apart
     * by view id.
     */
    private LinearLayout ll_my_info, ll_my_car, ll_my_order, ll_my_integral,
            ll_delivery_address, ll_modify_pwd, ll_want_recommend,
            ll_my_recommend;
    Button bt_exit;
    ImageView iv_setting;
    /**
     * Per-user key/value store holding name_user, pointn, level, picture and id_user. It is
     * assigned in onCreateView, so onResume and the upload callbacks rely on that having run
     * first.
     */
    private UserData data;
    private RelativeLayout rl_head;
    private TextView tv_name, tv_integral;
    private CircleImageView iv_head;
    /**
     * Request codes that let onActivityResult tell the camera, gallery and crop results apart.
     */
    private static final int CODE_CAMERA = 100, CODE_ALBUM = 101,
            CODE_TAILOR = 102;
    private MyProgressDialog mProgressDialog;
    /**
     * First the target the camera writes its photo to, then replaced in UploadUserIcon by the JPEG
     * that is uploaded. It is deleted once the upload succeeds.
     */
    private File mTempFile;
    /**
     * Cropped avatar currently shown in iv_head; recycleBmp frees it before a new one is assigned.
     */
    private Bitmap mIconBitmap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.my_fragment, container, false);
        ll_my_info = (LinearLayout) mView.findViewById(R.id.ll_my_info);
        ll_my_car = (LinearLayout) mView.findViewById(R.id.ll_my_car);
        ll_my_order = (LinearLayout) mView.findViewById(R.id.ll_my_order);
        ll_my_integral = (LinearLayout) mView.findViewById(R.id.ll_my_integral);
        ll_delivery_address = (LinearLayout) mView.findViewById(R.id.ll_delivery_address);
        ll_modify_pwd = (LinearLayout) mView.findViewById(R.id.ll_modify_pwd);
        ll_want_recommend = (LinearLayout) mView.findViewById(R.id.ll_want_recommend);
        ll_my_recommend = (LinearLayout) mView.findViewById(R.id.ll_my_recommend);
        bt_exit = (Button) mView.findViewById(R.id.bt_exit);
        iv_setting = (ImageView) mView.findViewById(R.id.iv_setting);
        rl_head = (RelativeLayout) mView.findViewById(R.id.rl_head);
        tv_name = (TextView) mView.findViewById(R.id.tv_name);
        tv_integral = (TextView) mView.findViewById(R.id.tv_integral);
        iv_head = (CircleImageView) mView.findViewById(R.id.iv_head);

        bt_exit.setOnClickListener(this);
        rl_head.setOnClickListener(this);
        // Must be set before the picture check below, because that check reads it.
        data = UserData.getInstance(getActivity());
        ll_my_info.setOnClickListener(this);
        ll_my_car.setOnClickListener(this);
        ll_my_order.setOnClickListener(this);
        ll_my_integral.setOnClickListener(this);
        ll_delivery_address.setOnClickListener(this);
        ll_modify_pwd.setOnClickListener(this);
        ll_want_recommend.setOnClickListener(this);
        ll_my_recommend.setOnClickListener(this);
        iv_head.setOnClickListener(this);
        iv_setting.setOnClickListener(this);
        mProgressDialog = new MyProgressDialog(getActivity());
        // The saved avatar URL is loaded only when it is neither null nor empty; otherwise the
        // layout's default image stays.
        if (data.getString("picture") != null
                && !data.getString("picture").equals("")) {
            ImageLoader.getInstance().displayImage(
                    data.getString("picture"), iv_head);
        }
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the fragment comes back to the front, so name, points and level saved
        // while another screen was open are shown.
        tv_name.setText(data.getString("name_user"));
        tv_integral.setText(data.getString("pointn"));
        //等级
        Drawable drawable = getResources().getDrawable(R.drawable.ic_level_0);
        if("2".equals(data.getString("level"))) {
            drawable = getResources().getDrawable(R.drawable.ic_level_1);
        } else if("3".equals(data.getString("level"))) {
            drawable = getResources().getDrawable(R.drawable.ic_level_2);
        } else if("4".equals(data.getString("level"))) {
            drawable = getResources().getDrawable(R.drawable.ic_level_3);
        }
        // setCompoundDrawables uses the drawable's own bounds, so they are set to its intrinsic
        // minimum size; unset bounds would leave the badge invisible.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_name.setCompoundDrawables(null, null, drawable, null);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Dispatches on the clicked view's id. Some ids share a target: iv_setting and ll_my_info
        // both open EditInfoActivity, and ll_order_center and ll_my_order fall through to the same
        // case.
        switch (v.getId()) {
            case R.id.iv_head:// 修改头像
                chooseIcon();
                break;
            case R.id.iv_setting:// 设置
                intent = new Intent(getActivity(), EditInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_my_info:// 个人信息
                intent = new Intent(getActivity(), EditInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.bt_recommended:// 我要推荐
                intent = new Intent(getActivity(), RecommendMemberActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_my_car:// 我的车辆
                intent = new Intent(getActivity(), CarActivity.class);
                // CarActivity is told which list to show through the "type" extra, here "car".
                intent.putExtra("type", "car");
                startActivity(intent);
                break;
            case R.id.ll_order_center:// 我的订单
            case R.id.ll_my_order:
                intent = new Intent(getActivity(), MyOrderActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_my_integral:// 我的积分
                intent = new Intent(getActivity(), MyIntegralActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_delivery_address:// 配送地址
                intent = new Intent(getActivity(), AddressActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_modify_pwd:// 修改密码
                intent = new Intent(getActivity(), ModifyPwdActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_want_recommend:// 我要推荐
                intent = new Intent(getActivity(), RecommendMemberActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_my_recommend:// 我的推荐
                intent = new Intent(getActivity(), MyRecommendListActivity.class);
                startActivity(intent);
                break;
            case R.id.bt_exit:// 退出
                logout();
                break;
        }
    }

    /**
     * Asks for confirmation first; the cancel button has no listener, so it only closes the
     * dialog.
     */
    private void logout() {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("您确定要退出当前账号？")
                .setNegativeButton("取消", null)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stored user data is cleared before the login screen starts. The main
                        // activity is then finished through its static reference, and ActsManager
                        // closes the remaining activities.
                        UserData
                                .getInstance(getActivity()).cleanData();
                        Intent intent = new Intent(getActivity(),
                                LoginActivity.class);
                        startActivity(intent);
                        MainActivity.activity.finish();
                        ActsManager.getInstance().exit(getActivity());
                    }
                }
                ).create();
        dialog.show();
    }

    private void chooseIcon() {
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle("选择头像")
                .setItems(new String[]{"拍照", "相册", "取消"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int which) {
                        switch (which) {
                            case 0:// 打开拍照
                                // A unique name is built from the current millis under the upload
                                // directory, for example UPLOAD_FILE_DIR_PATH +
                                // "1700000000000.jpg". Because EXTRA_OUTPUT points there, the
                                // camera writes the full photo to this file.
                                mTempFile = new File(FrameConstant.UPLOAD_FILE_DIR_PATH + System.currentTimeMillis() + ".jpg");
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                Uri mImageCaptureUri = Uri.fromFile(mTempFile);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                                intent.putExtra("return-data", false);
                                startActivityForResult(intent, CODE_CAMERA);
                                break;
                            case 1:// 打开相册
                                // The gallery returns the chosen image's content URI, which
                                // onActivityResult reads through data.getData().
                                Intent intent1 = new Intent(Intent.ACTION_PICK, null);
                                intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                startActivityForResult(intent1, CODE_ALBUM);
                                break;
                            case 2:
                                break;
                        }
                    }
                }).create();
        dialog.show();
    }

    /**
     * 裁剪图片
     *
     * @param uri 图片路径
     */
    private void tailor(Uri uri) {

        // Asks the system crop activity for a 1:1 square scaled to 120×120. Because return-data is
        // true, the cropped bitmap comes back in the "data" extra instead of a file.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("outputFormat", "JPEG");// 输出图片格式
        intent.putExtra("aspectX", 1);// aspectX aspectY 是宽高的比例(即最终的比例)
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 120);// outputX outputY 是裁剪图片宽高
        intent.putExtra("outputY", 120);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, CODE_TAILOR);
    }

    /**
     * The image view is cleared before recycling so it never draws a recycled bitmap. The field is
     * nulled even when it was already null.
     */
    private void recycleBmp() {
        if (mIconBitmap != null) {
            iv_head.setImageBitmap(null);
            mIconBitmap.recycle();
        }
        mIconBitmap = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, so the current avatar and files are left as
        // they are.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CODE_CAMERA:
                    // 裁剪图片
                    tailor(Uri.fromFile(mTempFile));
                    break;
                case CODE_ALBUM:
                    // 裁剪图片
                    tailor(data.getData());
                    break;
                case CODE_TAILOR:
                    // Frees the previous cropped bitmap before the new one replaces it.
                    recycleBmp();
                    mIconBitmap = (Bitmap) data.getParcelableExtra("data");
                    iv_head.setImageBitmap(mIconBitmap);
                    // The new avatar is shown at once, before it is uploaded; both failure paths
                    // later restore the saved picture URL.
                    new UploadUserIcon().execute();
                    break;

            }
        }
    }

    /**
     * Shows a progress dialog and posts t=UploadPic, id_user and the JPEG in mTempFile. Success
     * requires network code 0 and ret 1 in the JSON reply. The URL in "data" is then saved as
     * picture and the local file is deleted.
     */
    private void uploadIcon() {
        mProgressDialog.setMessage("正在上传...");
        mProgressDialog.show();
        Parameter param = new Parameter();
        param.setParam("t", "UploadPic");
        param.setParam("id_user", data.getString("id_user"));
        param.setParam("pic", mTempFile);
        NetWork.doPost(param, new TaskHandler() {

            @Override
            public void result(int code, String resMsg) {
                boolean success = false;
                // A nonzero code, a ret other than 1, or malformed JSON each leave success false.
                if (code == 0) {
                    try {
                        JSONObject json = new JSONObject(resMsg);
                        int ret = json.getInt("ret");
                        if (ret == 1) {
                            String iconUrl = json.getString("data");
                            MyFragment.this.data.save("picture",
                                    iconUrl);
                            success = true;
                            if (mTempFile != null && mTempFile.exists()) {
                                mTempFile.delete();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (!success) {
                    // On failure the avatar goes back to the last saved picture URL, dropping the
                    // unsent crop from view.
                    iv_head.setTag(null);
                    ImageLoader.getInstance().displayImage(
                            MyFragment.this.data.getString("picture"), iv_head);
                    Toast.makeText(MyFragment.this.getActivity(), "头像上传失败，请选择后重试", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(MyFragment.this.getActivity(), "头像修改成功", Toast.LENGTH_LONG).show();
                }
                // The progress dialog is dismissed on both outcomes.
                mProgressDialog.dismiss();
            }
        });
    }

    /**
     * Writes the cropped bitmap to a file in doInBackground. onPostExecute, on the main thread,
     * then either starts the upload or restores the old avatar.
     */
    private class UploadUserIcon extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Deletes the previous temp file (the camera photo, on the camera path) before a new
            // name is chosen, so only one temp file is left behind.
            if (mTempFile != null && mTempFile.exists()) {
                mTempFile.delete();
            }
            mTempFile = new File(FrameConstant.UPLOAD_FILE_DIR_PATH
                    + System.currentTimeMillis() + ".jpg");
            // Compresses to JPEG at quality 90. The boolean result decides whether uploadIcon
            // runs.
            return BitmapUtils.saveBitmapToImageFile(
                    MyFragment.this.getActivity(), Bitmap.CompressFormat.JPEG,
                    mIconBitmap, mTempFile, 90);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                uploadIcon();
            } else {
                // When the file cannot be written, the bitmap is freed and the saved avatar is
                // shown again, with nothing sent to the server.
                recycleBmp();
                iv_head.setTag(null);
                ImageLoader.getInstance().displayImage(
                        MyFragment.this.data.getString("picture"), iv_head);
                Toast.makeText(MyFragment.this.getActivity(), "头像上传失败，请选择后重试", Toast.LENGTH_LONG).show();
            }
        }

    }

}
