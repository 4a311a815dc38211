/*
 * Settings screen: shows the profile (nickname, masked phone, avatar loaded with Glide,
 * registration date), opens the edit, about and logout actions, and replaces the avatar. The
 * avatar flow runs pickPictures, then onActivityResult with code 201, which builds picEntries.
 * uploadPictures then hands each entry without a web URL to PicUploader. onUploadFinished records
 * the URL on the UI thread and, once every entry has one, uploadFirstPicture sends it through
 * UploadPresenter. onUploadComplete then re-requests user info, whose reply redraws the screen
 * through logMessage. picEntries is the state shared along this chain. User info is also
 * re-requested on every resume.
 */
package com.dorridex.shopping.activity.ui.set;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dorridex.shopping.R;
import com.dorridex.shopping.util.StringUtils;
import com.dorridex.shopping.util.ToastUtil;
import com.dorridex.shopping.util.UserManager;
import com.dorridex.shopping.activity.presenter.DeleteAddressPresenter;
import com.dorridex.shopping.activity.presenter.UploadPresenter;
import com.dorridex.shopping.activity.view.UploadView;
import com.dorridex.shopping.activity.ui.AboutActivity;
import com.dorridex.shopping.activity.ui.BaseActivity;
import com.dorridex.shopping.activity.ui.login.LoginActivity2;
import com.dorridex.shopping.activity.ui.login.ModifyActivity;
import com.dorridex.shopping.activity.ui.login.ModifyPhoneActivity;
import com.dorridex.shopping.activity.ui.login.ModifyUserNameActivity;
import com.dorridex.shopping.config.ImageOptions;
import com.dorridex.shopping.config.api.ApiConstants;
import com.dorridex.shopping.bean.SharePicEntry;
import com.dorridex.shopping.bean.StringDataBean;
import com.dorridex.shopping.bean.UserBean;
import com.dorridex.shopping.function.dialog.BottomDateDialog;
import com.dorridex.shopping.function.permission.PermissionCallback;
import com.dorridex.shopping.function.permission.PermissionHelper;
import com.dorridex.shopping.function.session.SessionManager;
import com.dorridex.shopping.function.upload.PicUploader;
import com.dorridex.shopping.function.push.PushManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import me.nereo.multi_image_selector.MultiImageSelector;

public class SettingActivity extends BaseActivity implements
         View.OnClickListener, UploadView, PermissionCallback, PicUploader.UploadCallback {

    private ImageView headImg;
    private TextView nickNameTv, telTv, registerTv, exitTv, modifyPwdTv, modifyUsernameTv;
    private PermissionHelper permissionHelper;
    private PicUploader picUploader;
    /**
     * Holds the pictures of the current upload round. It is cleared on each new selection, and
     * entries are matched back with indexOf when their upload finishes.
     */
    private ArrayList<SharePicEntry> picEntries = new ArrayList<>();
    private String picUrl = "";

    private SessionManager sessionManager = SessionManager.getInstance();
    private UserBean user = null;
    private DeleteAddressPresenter userInfoPresenter = null;
    private UploadPresenter uploadPresenter = null;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initViews(Context context, View view) {
        // Replace the VM policy with an empty one so file URIs can be handed to other apps
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        userInfoPresenter = new DeleteAddressPresenter();
        addComponent(userInfoPresenter);

        uploadPresenter = new UploadPresenter();
        addComponent(uploadPresenter);
        // Created before listeners are bound, since pickPictures and the permission callbacks use
        // it.
        permissionHelper = new PermissionHelper(this, this);

        headImg = (ImageView) findViewById(R.id.head_img);
        nickNameTv = (TextView) findViewById(R.id.nick_name_tv);
        telTv = (TextView) findViewById(R.id.tel_tv);
        registerTv = (TextView) findViewById(R.id.to_register_tv);
        exitTv = (TextView) findViewById(R.id.exit_tv);
        modifyPwdTv = (TextView) findViewById(R.id.modify_pwd_tv);
        modifyUsernameTv = (TextView) findViewById(R.id.modify_username_tv);
    }


    @Override
    public void bindListeners() {
        nickNameTv.setOnClickListener(this);
        telTv.setOnClickListener(this);
        exitTv.setOnClickListener(this);
        modifyPwdTv.setOnClickListener(this);
        modifyUsernameTv.setOnClickListener(this);
        findViewById(R.id.about_tv).setOnClickListener(this);
        headImg.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_img:
                pickPictures();
                break;
            case R.id.nick_name_tv:
                ModifyUserNameActivity.launch(context);
                break;
            case R.id.tel_tv:
                ModifyPhoneActivity.launch(context);
                break;
            case R.id.modify_pwd_tv:
                ModifyActivity.launchFromSettings(context);
                break;
            case R.id.about_tv:
                AboutActivity.start(context);
                break;
            case R.id.exit_tv:
                showLogoutDialog();
                break;
            default:
                break;
        }
    }


    public void pickPictures() {
        // If the storage and camera permissions are not held, this only requests them.
        // onPermissionGranted does nothing, so the user taps the avatar again after granting.
        if (!permissionHelper.hasPermissions()) {
            permissionHelper.requestPermissions();
        } else {
            // count(1) limits the selection to one picture. The result comes back to
            // onActivityResult under request code 201.
            MultiImageSelector.create()
                    .showCamera(true) // 是否显示摄像头
                    .count(1)//选择张数
                    .multi()
                    .start(this, 201);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and a cancelled picker leave picEntries untouched.
        if (requestCode == 201 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> picForSend = new ArrayList<>();
            // Drops the previous round so old entries and their web URLs are not resent.
            picEntries.clear();
            picForSend.addAll(data.getStringArrayListExtra("select_result"));
            for (String pic : picForSend) {
                SharePicEntry sharePicEntry = new SharePicEntry();
                sharePicEntry.pic = pic;
                picEntries.add(sharePicEntry);
            }
            uploadPictures();
        }
    }

    public static void start(Context context) {
        Intent it = new Intent(context, SettingActivity.class);
        context.startActivity(it);
    }

    public void showLogoutDialog() {
        final BottomDateDialog dialog = new BottomDateDialog(context);
        dialog.setStyle(BottomDateDialog.STYLE_CENTER);
        dialog.setTitle("");
        dialog.setMessage(getString(R.string.exit_title_str, getString(R.string.app_name)));
        dialog.setConfirmText("");
        dialog.setCancelText("");
        dialog.setListener(new BottomDateDialog.ConfirmListener() {
            @Override
            public void onConfirm(View v) {
                dialog.dismiss();
                // Push binding is touched only for a logged-in user. Logout and the launch of the
                // login screen run in every case, without finishing this activity.
                if (UserManager.getInstance(context).isLogin()) {
                    UserBean userBean = UserManager.getInstance(context).getUser();
                    if (userBean != null) {
                        PushManager.bindUser(userBean.getUserId());
                    }

                    PushManager.unbindUser();
                }

                UserManager.getInstance(context).logout(context);
                LoginActivity2.launch(SettingActivity.this.context);
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
            }

            @Override
            public void onCancel(View v) {
            }
        });
        dialog.show();
    }

    @Override
    public int getRequestCode() {
        return DEFAULT_REQUEST_CODE;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume makes changes from the nickname, phone and password screens
        // show up on return.
        requestUserInfo();
    }

    private void requestUserInfo() {
        HashMap<String, String> map = new HashMap<>();
        userInfoPresenter.request(ApiConstants.USER_INFO_URL, map);
    }

    @Override
    public void logMessage(Object info) {
        if (info instanceof StringDataBean) {
            StringDataBean stringDataBean = (StringDataBean) info;
            // The reply is merged into the UserManager cache first and read back, so the screen
            // shows the merged user.
            UserManager.getInstance(context).updateUser(stringDataBean.getData());
            user = UserManager.getInstance(context).getUser();
            refreshUserInfo();
        }
    }

    private void refreshUserInfo() {
        // user stays null until the first user-info reply, so earlier calls draw nothing.
        if (user == null) {
            return;
        }

        String userName = user.getNickName();
        nickNameTv.setText(userName);
        telTv.setText(StringUtils.maskPhone(user.getPhoneNo()));
        RequestOptions options = ImageOptions.defaultOptions();
         Glide.with(context).load(user.getHeadUrl())
                           .apply(options)
                           .into(headImg);

        Date startDate = new Date();
        // createTime is taken as epoch milliseconds by Date.setTime.
        startDate.setTime(user.getCreateTime());
        registerTv.setText("" + StringUtils.formatDate(startDate, StringUtils.DATE_FORMAT));

    }

    @Override
    public void loadData() {
        // The uploader is created here and uploadPictures depends on it, so loadData must have run
        // before a picture is picked.
        picUploader = new PicUploader();
        picUploader.setUploadCallback(this);
    }

    private void uploadPictures() {
        // On failure the loading indicator is hidden in onUploadFinished.
        showLoading();
        int length = picEntries.size();
        boolean allUploaded = true;
        for (int i = 0; i < length; ++i) {
            SharePicEntry entry = picEntries.get(i);
            // Only entries with a local path and no web URL are uploaded. If every entry already
            // has a URL, allUploaded stays true and the first picture is sent at once.
            if (!StringUtils.isEmpty(entry.pic) && entry != null) {
                if (StringUtils.isEmpty(entry.picWebUrl)) {
                    allUploaded = false;
                    picUploader.upload(entry);
                }
            }
        }
        // When any upload was started, the round completes later through onUploadFinished.
        if(!allUploaded){
            return;
        }else{
            uploadFirstPicture();
        }
    }

    @Override
    public void onUploadFinished(final SharePicEntry entry, final String picWebUrl, final String thumbnail, final boolean uploaded) {
        // The upload callback is handed to the UI thread, so picEntries is only read and changed
        // there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A callback arriving after the list was emptied is ignored.
                if (picEntries == null || picEntries.size() == 0) {
                    return;
                }
                // An empty web URL counts as failure: toast, hide loading, stop. Later callbacks
                // for other entries can still complete the round.
                if (StringUtils.isEmpty(picWebUrl)) {
                    ToastUtil.show("\u6587\u4ef6\u4e0a\u4f20\u5931\u8d25");
                    hideLoading();
                    return;
                }
                entry.picWebUrl = picWebUrl;
                entry.thumbnail = thumbnail;
                entry.uploaded = uploaded;
                int indexOfEntry = picEntries.indexOf(entry);
                // An entry missing from the current list, for example one from a round cleared by
                // a newer selection, is ignored.
                if (indexOfEntry < 0) {
                    return;
                }
                picEntries.set(indexOfEntry, entry);

                int length = picEntries.size();
                boolean allUploaded = true;
                // Stops at the first local picture still lacking a web URL. With a single picture,
                // its own successful callback completes the round.
                for (int i = 0; i < length; ++i) {
                    SharePicEntry item = picEntries.get(i);
                    if (!StringUtils.isEmpty(item.pic) && item != null) {
                        if (StringUtils.isEmpty(item.picWebUrl)) {
                            allUploaded = false;
                            break;
                        }
                    }
                }

                if (allUploaded) {
                    uploadFirstPicture();
                }
            }
        });
    }


    /**
     * @param myRequestCode  对应requestPermissions第二个参数，是一个数字，表示调用时传过来的值
     * @param permissions    对应requestPermissions第一个参数，是一个字符串数组，里面是你申请的权限
     * @param grantResults   是否授权的结果数组，里面是 PackageManager.PERMISSION_GRANTED 或者 PackageManager.PERMISSION_DENIED
     */
    @Override
    public void onRequestPermissionsResult(int myRequestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (permissionHelper.handleResult(myRequestCode, permissions, grantResults))
            return;
        super.onRequestPermissionsResult(myRequestCode, permissions, grantResults);
    }


    @Override
    public String[] getPermissions() {
        // The set PermissionHelper checks and requests for the picker and camera.
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                           Manifest.permission.READ_EXTERNAL_STORAGE,
                           Manifest.permission.CAMERA};
    }

    @Override
    public void onPermissionGranted() {

    }

    @Override
    public void showPermissionRationale() {
        permissionHelper.showSettingsDialog(this, getString(R.string.open_Pic_str, getString(R.string.app_name)));
    }

    private void uploadFirstPicture() {
        String picUrl = "";
        // Only index 0 is sent, matching the one-picture limit set in pickPictures.
        if (picEntries.size() > 0) {
            picUrl = picEntries.get(0).picWebUrl;
            uploadPresenter.upload("", "", picUrl);
        }
    }

    @Override
    public void onUploadComplete(boolean success) {
        ToastUtil.show("");
        // Re-requesting user info makes logMessage load the new avatar URL. The toast and refresh
        // happen whether or not success is true.
        requestUserInfo();
    }

    @Override
    public void onUploadStateChanged(SharePicEntry picEntry, Boolean uploading) {

    }


}
