/*
 * Shows the logged-in user's profile (nickname, gender, avatar, app version) and handles editing
 * it, checking for an app update and logging out. Name and gender edits stay local, in the
 * EditText and _gender, until onClose sends any that differ from the stored user. A new avatar
 * goes gallery (1001) or camera (1002), then crop (200), then source.jpg, then upload; the upload
 * callback keeps the returned path and sets changLogo, and onClose then registers that path
 * through setPath. onCreateView reads App's user without a null check, so a user must be logged in
 * when the view is built.
 */
package com.veltetro.djzc.main.my;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.veltetro.djzc.R;
import com.veltetro.djzc.http.RequestHelper;
import com.veltetro.djzc.http.Urls;
import com.veltetro.djzc.main.App;
import com.veltetro.djzc.main.MainActivity;
import com.veltetro.djzc.model.Define;
import com.veltetro.djzc.model.Model;
import com.veltetro.djzc.service.SendDataService;
import com.veltetro.djzc.util.AlertHelper;
import com.veltetro.djzc.util.CircleTransform;
import com.veltetro.djzc.util.Const;
import com.veltetro.djzc.util.UpdateHelper;
import com.veltetro.djzc.util.Util;
import com.veltetro.djzc.util.Utility;
import com.veltetro.djzc.view.BaseFragment;
import com.veltetro.djzc.view.ChooseGenderDialog;
import com.veltetro.djzc.view.ChoosePhotoDialog;
import com.veltetro.djzc.view.LoadingDialog;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * One onClick handler serves the back, avatar, gender, update and logout views and dispatches on
 * the clicked view's id.
 */
public class MyinfoFragment extends BaseFragment implements View.OnClickListener {
    FragmentActivity context;
    View view;
    ImageView userlogo;
    LinearLayout logoLayout; //用户头像
    TextView logout; //退出登录
    View back;
    View updateVer;

    EditText name;
    /**
     * Pending gender: 1 for male and 0 for female, as set by the gender dialog; updateUser
     * compares it with the stored sex to decide whether to send it.
     */
    int _gender;
    TextView tGender;
    LinearLayout gender;

    File source; //裁剪后的头像
    File take_pic; //拍照图片

    UpdateHelper mUpdateHelper;
    TextView update;
    TextView appVer;
    RelativeLayout rel;

    RequestHelper updateUser;

    /**
     * Result handler for the profile update that onClose triggers; on code 200 it copies the sent
     * values into the in-memory user.
     */
    RequestHelper.RequestCallBack updateUserCallBack = new RequestHelper.RequestCallBack() {
        @Override
        public void onSuccess(Model.BaseModel<?> result) {
            if (result.code == 200) {
                AlertHelper.showToast("修改成功");
                // _name and _gender are read from the fields at send time. The local user changes
                // only after the server returns 200 and while logged in; an empty name was not sent.
                if (App.getInstance().getuser() != null) {
                    if (!"".equals(_name)) {
                        App.getInstance().getuser().userName = _name;
                    }
                    // Setting sex here without a check is harmless: when sex was not sent, _gender
                    // already equals the stored value.
                    App.getInstance().getuser().sex = _gender;
                }
            } else {
                AlertHelper.showToast("修改失败");
            }
        }

        @Override
        public void onFail(int code, String msg) {
            AlertHelper.showToast("网络异常");
        }
    };
    /**
     * Dismisses the loading dialog shown after cropping in both outcomes; on 200 the returned
     * string is the server image path, kept for setPath when the fragment closes.
     */
    RequestHelper.RequestCallBack upload = new RequestHelper.RequestCallBack() {
        @Override
        public void onSuccess(Model.BaseModel<?> result) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (result.code == 200) {
                imgPath = (String) result.data;
                changLogo = true;
            } else {
                AlertHelper.showToast(result.msg);
            }
        }

        @Override
        public void onFail(int code, String msg) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            AlertHelper.showToast("网络异常");
        }
    };
    RequestHelper uploadImg;

    /**
     * On success the returned string becomes the user's headUrl; a failed request changes nothing.
     */
    RequestHelper.RequestCallBack setPath = new RequestHelper.RequestCallBack() {
        @Override
        public void onSuccess(Model.BaseModel<?> result) {
            // After logout there is no user left to update.
            if (result.code == 200 && App.getInstance().getuser() != null) {
                App.getInstance().getuser().headUrl = (String) result.data;
            }
        }

        @Override
        public void onFail(int code, String msg) {

        }
    };
    RequestHelper setImgPath;
    /**
     * Becomes true only after a successful upload; onClose reads it to decide whether to call
     * setPath.
     */
    boolean changLogo;
    String imgPath;
    String _name;
    RequestHelper mRequestHelper;

    LoadingDialog dialog;
    Define.Apk mapk;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        context = getActivity();
        view = inflater.inflate(R.layout.fragment_myinfo, container, false);
        back = view.findViewById(R.id.back);
        userlogo = (ImageView) view.findViewById(R.id.my_icon);
        logoLayout = (LinearLayout) view.findViewById(R.id.my_logo);
        logout = (TextView) view.findViewById(R.id.my_logout);
        updateVer = view.findViewById(R.id.my_update);
        name = (EditText) view.findViewById(R.id.my_nickname);
        tGender = (TextView) view.findViewById(R.id.my_gender);
        gender = (LinearLayout) view.findViewById(R.id.my_sex);
        appVer = (TextView) view.findViewById(R.id.my_versionCode);
        rel = (RelativeLayout) view.findViewById(R.id.rel);

        App.getInstance().background(rel);

        // The pending gender starts equal to the stored one, so updateUser sends no sex unless the
        // dialog changed it.
        _gender = App.getInstance().getuser().sex;
        appVer.setText(getVersionName());
        logoLayout.setOnClickListener(this);
        back.setOnClickListener(this);
        logout.setOnClickListener(this);
        updateVer.setOnClickListener(this);
        gender.setOnClickListener(this);

        // Sex 0 shows female; any other value shows male.
        if (App.getInstance().getuser().sex == 0) {
            tGender.setText("女");
        } else {
            tGender.setText("男");
        }
        // A null or empty stored name leaves the field empty with a hint, so updateUser later
        // finds nothing to send.
        if (App.getInstance().getuser().userName != null && !"".equals(
                App.getInstance().getuser().userName)) {
            name.setText(App.getInstance().getuser().userName);
        } else {
            name.setHint("设置个昵称吧");
        }

        // headUrl is a path relative to Urls.IMG_URL; with no headUrl the ImageView keeps its
        // layout image.
        if (App.getInstance().getuser().headUrl != null) {
            Glide.with(getActivity())
                    .load(Urls.IMG_URL + App.getInstance().getuser().headUrl)
                    .transform(new CircleTransform(getActivity()))
                    .into(userlogo);
        }
        // The three helpers are built once per view and wired to the callback fields above; the
        // BaseString model is what lets the callbacks cast result.data to String.
        uploadImg = new RequestHelper(context, Model.BaseString.class, Urls.uploadImg);
        uploadImg.SetCallback(upload);

        setImgPath = new RequestHelper(context, Model.BaseString.class, Urls.uploadImgPath);
        setImgPath.SetCallback(setPath);

        updateUser = new RequestHelper(context, Model.BaseModel.class, Urls.updateUser);
        updateUser.SetCallback(updateUserCallBack);

        mUpdateHelper = new UpdateHelper(getActivity());

        return view;
    }

    private void upload() {
        RequestParams params = new RequestParams();
        // RequestParams.put with a File throws FileNotFoundException when the file is missing; the
        // exception is only logged and the request below is still sent.
        try {
            params.put("file", source);
        } catch (Exception e) {
            Log.i("zch", e.getMessage());
        }

        params.put("accessToken", App.getInstance().getAccessToken());

        uploadImg.baseRequest(params);
    }

    private void setPath() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("imageUrl", imgPath);
        params.put("accessToken", App.getInstance().getAccessToken());

        setImgPath.baseRequest(params);
    }

    private void updateUser() {
        boolean needName = false, needSex = false;
        Map<String, String> params = new HashMap<String, String>();
        // The name is read from the field at close time, so whatever the user typed last is what
        // gets compared.
        _name = name.getText().toString();
        // The name is sent only if it is non-empty and differs: stored "Tom" with field "Tom" or
        // "" sends nothing, while field "Tim" sends userName=Tim.
        if (_name != null && !"".equals(_name) && !_name.equals(
                App.getInstance().getuser().userName)) {
            needName = true;
        }
        if (needName) {
            params.put("userName", _name);
        }
        if (_gender != App.getInstance().getuser().sex) {
            needSex = true;
        }
        if (needSex) {
            params.put("sex", _gender + "");
        }
        // With neither field changed no request is made at all, and the token is added only when
        // something is sent.
        if (needName || needSex) {
            params.put("accessToken", App.getInstance().getAccessToken());
            updateUser.baseRequest(params);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                MainActivity.getInstance(getActivity()).closeFragment();
                break;
            case R.id.my_logo:
                // Both choices start an activity whose result comes back in onActivityResult.
                new ChoosePhotoDialog(context, new ChoosePhotoDialog.ClickCallBack() {
                    @Override
                    public void picClick() {
                        openPic();
                    }

                    @Override
                    public void camClick() {
                        openCam();
                    }
                }).show();
                break;
            case R.id.my_sex:
                new ChooseGenderDialog(context, new ChooseGenderDialog.ClickCallback() {

                    @Override
                    public void male() {
                        // The choice only updates the label and _gender; the server hears of it in
                        // onClose.
                        _gender = 1;
                        tGender.setText("男");
                    }

                    @Override
                    public void female() {
                        _gender = 0;
                        tGender.setText("女");
                    }
                }).show();
                break;
            case R.id.my_update:
                checkUpdata();
                break;
            case R.id.my_logout:
                // Before logging out, the app's total received plus sent traffic is stored in
                // Const.allData in kB, using integer division: 3,145,728 received and 1,048,576
                // sent bytes give 3072 + 1024 = 4096.
                int uid = Util.getuid(context);
                long receivedKb = TrafficStats.getUidRxBytes(uid) / 1024;
                long sentKb = TrafficStats.getUidTxBytes(uid) / 1024;
                Const.allData = receivedKb + sentKb;
                try {
                    // The data service is restarted only if it is found running by its class name;
                    // any exception from the check or restart is ignored.
                    if(Util.isServiceWork(context,"com.veltetro.djzc.service.SendDataService")){
                        context.stopService(new Intent(context, SendDataService.class));
                        context.startService(new Intent(context, SendDataService.class));
                        Log.i("service------","注销后服务重启");
                    }else {
                        Log.i("======","没有服务运行");
                    }
                } catch (Exception e) {

                }


                // From here on getuser() is null, so onClose's check skips updateUser and the
                // setPath callback finds no user to update.
                App.getInstance().setUser(null);
                MainActivity.getInstance(context).closeFragment();
                // The saved phone number and login password are removed from the "user"
                // preferences.
                context.getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                        .remove("phoneNum").apply();
                context.getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                        .remove("loginPwd").apply();
                break;
        }
    }

    private void checkUpdata() {
        // A fresh helper is built on each click and sent with empty parameters.
        mRequestHelper = new RequestHelper(getActivity(), Model.ApkModel.class, Urls.checkUpdate);
        mRequestHelper.SetCallback(new RequestHelper.RequestCallBack() {
            @Override
            public void onSuccess(Model.BaseModel<?> result) {
                if (result.code == 200) {
                    mapk = (Define.Apk) result.data;
                    try {
                        // Example: server version 12 against local versionCode 11 hands the Apk to
                        // UpdateHelper, while 11 or lower shows the up-to-date toast; a failure
                        // reading the local versionCode is caught and shows nothing.
                        if (mapk.version > getVersionCode()) {
                            mUpdateHelper.checkUpdateInfo(mapk);
                        } else {
                            AlertHelper.showToast("已经是最新版本");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A non-200 code, like a network failure below, is also reported as being on
                    // the latest version.
                    AlertHelper.showToast("已经是最新版本");
                }
            }

            @Override
            public void onFail(int code, String msg) {
                AlertHelper.showToast("已经是最新版本");
            }
        });
        mRequestHelper.baseRequest(new HashMap<String, String>());
    }

    private void openPic() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // Request code 1001 marks a gallery pick in onActivityResult.
        startActivityForResult(intent, 1001);
    }

    private void openCam() {
        // The camera writes into the app's external cache; take_pic keeps the file so
        // onActivityResult can find the photo without relying on the returned intent.
        File dir = new File(context.getExternalCacheDir().getAbsolutePath());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        Intent take_pic_intent = new Intent("android.media.action.IMAGE_CAPTURE");
        take_pic = new File(dir, "take_pic.jpg");
        Uri photoUri = Uri.fromFile(take_pic);
        take_pic_intent.putExtra("orientation", 0);
        take_pic_intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(take_pic_intent, 1002);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery and camera results both go on to the crop activity with request code 200.
        if (resultCode == context.RESULT_OK) {
            if (requestCode == 1001 || requestCode == 1002) {
                Uri uri = null;
                if (requestCode == 1001) {
                    uri = data.getData();
                } else if (requestCode == 1002) {
                    // For the camera the image is the file passed as EXTRA_OUTPUT, not intent
                    // data.
                    uri = Uri.fromFile(take_pic);
                }
                Intent intent = new Intent();
                intent.setAction("com.android.camera.action.CROP");
                intent.setDataAndType(uri, "image/*");
                // The crop asks for a square 300 by 300 image and, through return-data, gets it
                // back as a Bitmap in the result extras.
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("outputX", 300); //最终切图的宽
                intent.putExtra("outputY", 300);

                intent.putExtra("return-data", true);
                startActivityForResult(intent, 200);
            }
        }
        // The cropped Bitmap comes from the "data" extra and is saved to source.jpg.
        if (requestCode == 200 && resultCode == context.RESULT_OK) {
            Bitmap bm = data.getParcelableExtra("data");
            source = new File(context.getExternalCacheDir(), "source.jpg");
            Utility.saveBitmap(source, bm);
            // Memory and disk caching are skipped because every crop reuses the name source.jpg,
            // so a cached copy would show the previous avatar.
            Glide.with(context).load(source)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE).transform(new CircleTransform(context))
                    .into(userlogo);
            // This dialog stays up until the upload callback dismisses it.
            dialog = new LoadingDialog(context);
            dialog.show();
            upload();
        }

    }

    /**
     * Returns the installed versionName, or the fallback text if the package lookup fails.
     */
    public String getVersionName() {
        PackageManager packageManager = getActivity().getPackageManager();
        PackageInfo packInfo = null;
        String versionName = "获取版本信息失败";
        try {
            packInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Lookup errors are passed to the caller, which in checkUpdata catches them.
     */
    public int getVersionCode() throws Exception {
        PackageManager packageManager = getActivity().getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
        return packInfo.versionCode;

    }

    /**
     * Runs the saved work in order: register an uploaded avatar path, delete the temporary photo
     * files, then send name and gender changes if a user is still logged in.
     */
    @Override
    public void onClose() {
        super.onClose();
        if (changLogo) {
            setPath();
        }
        if (source != null && source.exists()) {
            source.delete();
        }

        if (take_pic != null && take_pic.exists()) {
            take_pic.delete();
        }

        if (App.getInstance().getuser() != null) {
            updateUser();
        }
    }
}
