/*
 * Home screen that combines an auto-scrolling banner carousel, a category grid, a city picker
 * overlay and a one-time update check. onCreate runs initView first, which builds the request
 * helper and its callback, and only then does getBanner send the carousel request. A successful
 * response refills the shared fragment list behind HomeBannerAdapter. Grid taps become a
 * MainActivity tab position plus a behaviour code sent to the server, gated by login for some
 * positions. A broadcast receiver for location results is registered in onCreate and unregistered
 * in onDestroy, and onPause/onResume stop and restart the carousel.
 */
package com.veltetro.djzc.main.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.veltetro.djzc.R;
import com.veltetro.djzc.http.RequestHelper;
import com.veltetro.djzc.http.Urls;
import com.veltetro.djzc.main.App;
import com.veltetro.djzc.main.MainActivity;
import com.veltetro.djzc.main.my.LoginActivity;
import com.veltetro.djzc.model.Define;
import com.veltetro.djzc.model.Model;
import com.veltetro.djzc.service.SendDataService;
import com.veltetro.djzc.util.AlertHelper;
import com.veltetro.djzc.util.CircleTransform;
import com.veltetro.djzc.util.DeviceUtil;
import com.veltetro.djzc.util.LocationHelper;
import com.veltetro.djzc.util.UpdateHelper;
import com.veltetro.djzc.view.AutoScrollViewPager;
import com.veltetro.djzc.view.PageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeActivity extends FragmentActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener {
    AutoScrollViewPager autoScrollViewPager;

    PageIndicator indicator;

    GridView grid;
    GridView cityGrid;
    LinearLayout cityLayout;

    FrameLayout fram;

    /**
     * Shared with HomeBannerAdapter: the banner callback mutates this list in place and then
     * notifies the adapter, so the list object itself must not be replaced.
     */
    List<Fragment> list = new ArrayList<Fragment>();
    /* 以下东东用于轮播图 */
    HomeBannerAdapter adapter;
    RequestHelper getBanner;
    CityAdapter cityAdapter;
    UpdateHelper mUpdateHelper;

    Context context = this;

    /**
     * Static, so it is shared by every HomeActivity instance and reassigned in each initView.
     */
    static Toast toast;
    RequestHelper mRequestHelper;
    /**
     * 定位城市 广播接收者
     */
    BroadcastReceiver receiver;

    Define.Apk mapk;
    TextView tv_title;
    RelativeLayout rel;
    ImageView logo;
    /**
     * Order matters: CityAdapter resolves a tapped grid position back to a name through
     * getCityString(position).
     */
    String[] cityString = new String[] {

            "郑州市", "开封市", "洛阳市",

            "南阳市", "漯河市", "许昌市",

            "三门峡市", "平顶山市", "周口市",

            "驻马店市", "新乡市", "鹤壁市",

            "焦作市", "濮阳市", "安阳市",

            "商丘市", "信阳市", "济源市" };


    TextView city;
    TextView locatedCity;

    @Override
    protected void onCreate( Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_home);
        initView();

        // Must follow initView, which creates the getBanner helper and registers its callback;
        // called earlier, the helper would still be null.
        getBanner();

        /**
         * 广播接收者
         */

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive( Context context,  Intent intent) {
                boolean isSuccess = intent.getBooleanExtra("flag", false);
                if (isSuccess) {

                    // The labels are updated 200 ms after a success broadcast and read
                    // App.getInstance().city at that moment rather than any value carried in the
                    // intent.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {

                            locatedCity.setText(App.getInstance().city);
                            city.setText(App.getInstance().city);

                        }
                    }, 200);


                } else {
                    city.setText("定位失败");
                    locatedCity.setText("重新定位");
                }
            }
        };

        startService(new Intent(this, SendDataService.class));
        /**
         * 过滤器  过滤定位成功或失败的消息
         */
        IntentFilter filter = new IntentFilter();
        filter.addAction(App.city_broadcast_flag);
        registerReceiver(receiver, filter);

        /***
         * 检查版本升级的时候 apk版本判断
         */
        if(App.needCheckUpdate){
            checkUpdate();
            App.needCheckUpdate=false;
        }

    }

    private void initView() {

        rel=(RelativeLayout)findViewById(R.id.rel);
        tv_title=(TextView)findViewById(R.id.tv_title);

        mUpdateHelper=new UpdateHelper(context);

        // Responses on this helper are parsed as Model.BaseBannerList, and result.data is cast to
        // a list of banners in the callback below.
        getBanner = new RequestHelper(context, Model.BaseBannerList.class,
                Urls.getBanner);
        toast = new Toast(context);

        autoScrollViewPager = (AutoScrollViewPager) findViewById(R.id.home_viewpager);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)autoScrollViewPager.getLayoutParams();
        // Same 355:720 width ratio as BannerFragment, so each banner image fills the pager height
        // exactly.
        layoutParams.height = DeviceUtil.getWidth(context)*355/720;
        autoScrollViewPager.setLayoutParams(layoutParams);

        grid=(GridView) findViewById(R.id.home_grid);
        city=(TextView) findViewById(R.id.home_city);
        logo=(ImageView) findViewById(R.id.home_logo);
        locatedCity=(TextView)findViewById(R.id.home_located_city);
        cityGrid=(GridView) findViewById(R.id.home_city_grid);

        cityLayout=(LinearLayout) findViewById(R.id.home_city_layout);

        fram=(FrameLayout) findViewById(R.id.home_frame);

        App.getInstance().background(rel);

        App.getInstance().setTitle(tv_title);


        cityAdapter=new CityAdapter(context, cityString);
        cityGrid.setAdapter(cityAdapter);
        city.setOnClickListener(this);
        locatedCity.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        cityGrid.setOnItemClickListener(this);

        logo.setOnClickListener(this);

        String[] categoryNames={
                "时政要闻",
                "全国远教",
                "河南远教",
                "党建专题",
                "市县之窗",
                "便民服务",
                "三农服务",
                "阅读",
                "通知公告"
                };
int[] categoryIcons={R.drawable.index_2_1,R.drawable.index_2_2,R.drawable.index_2_3,R.drawable.index_2_4,R.drawable.index_2_5,R.drawable.index_2_6,R.drawable.index_2_7,
                R.drawable.index_2_8,R.drawable.index_2_9};
        if(App.getInstance().getuser()==null){

            grid.setAdapter(new HomeCategrayAdapter(categoryNames, categoryIcons, context));
        }else{
            grid.setAdapter(new HomeCategrayAdapter(categoryNames, categoryIcons, context));
        }

        grid.setOnItemClickListener(this);

        // The adapter starts with an empty list; pages appear only after the banner request
        // succeeds and notifyDataSetChanged runs.
        adapter = new HomeBannerAdapter(getSupportFragmentManager(), list);

        autoScrollViewPager.setAdapter(adapter);
        Log.i("zch",""+autoScrollViewPager.getChildCount()+"  "+autoScrollViewPager.getAdapter().getCount());
        autoScrollViewPager.startAutoScroll(); // 开始自动滚动
        autoScrollViewPager.setCycle(true);

        // With cycling enabled, the pager advances every 3000 ms and wraps from the last page back
        // to the first.
        autoScrollViewPager.setInterval(3000); // 设置轮播间隔时间

        autoScrollViewPager.setOnPageChangeListener(this);


        getBanner.SetCallback(new RequestHelper.RequestCallBack() {


            @Override
            public void onSuccess(  Model.BaseModel result) {
                Log.i("======","getBanner返回成功");

                // Only code 200 counts as success; any other code shows the server's msg as a
                // toast and leaves the carousel unchanged.
                if (result.code == 200) {
                    List<Define.Banner> banners = (List<Define.Banner>) result.data;



                    if (banners != null) {
                        // Clearing before refilling makes a repeated successful response replace
                        // the pages rather than append to them.
                        list.clear();
                        for (int i = 0; i < banners.size(); i++) {
                            list.add(BannerFragment.getFragment(banners.get(i)));
                            Log.i("======", "list::" + BannerFragment.getFragment(banners.get(i)));
                        }
                        adapter.notifyDataSetChanged();
                        // The indicator is created after notifyDataSetChanged, so the pager
                        // already holds the banner pages when it is attached.
                        indicator = new PageIndicator(context);
                        fram.addView(indicator);
                        indicator.setViewPager(autoScrollViewPager);
                    }

                } else {

                    AlertHelper.showToast(result.msg);
                }
            }

            @Override
            public void onFail(  int code,   String msg) {
                AlertHelper.showToast(msg);
            }
        });
    }

    private void getBanner() {

        Map<String, String> params = new HashMap<String, String>();
        params.put("purpose", "carousel");
        getBanner.baseRequest(params);
    }


    @Override
    public void onItemClick( AdapterView<?> parent,   View view, int position, long id) {
        // Both grids use this listener, so the parent id separates a category tap from a city tap,
        // which is handled in the else branch.
        if(parent.getId()==grid.getId()){
            int flag = -1;

            String code = "";

            // Grid positions follow categoryNames, but the MainActivity position (flag) does not
            // follow grid order: 4→6, 5→4, 6→7, 7→8, 8→9. code is the behaviour code sent to the
            // server. Any other position leaves flag -1 and code "".
            switch (position) {

                case 0:
                    flag = 0;
                    code="szyw";
                    break;
                case 1:
                    flag = 1;
                    code="qgyj";
                    break;
                case 2:
                    flag = 2;
                    code="hnyj";
                    break;
                case 3:
                    flag = 3;
                    code="djzt";
                    break;
                case 4:
                    flag = 6;
                    code="sxzc";
                    break;
                case 5:
                    flag = 4;
                    code="bmfw";
                    break;
                case 6:
                    flag = 7;
                    code="snfw";
                    break;
                case 7:
                    flag = 8;
                    code="yd";
                    break;
                case 8:
                    flag = 9;
                    code="tzgg";
                    break;

            }

            /**
             * 发送行为模块数据
             */
            String deviceId = android.provider.Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            // The behaviour record pairs the device's ANDROID_ID with the category code chosen
            // above.
            Map<String,String>params=new HashMap<String, String>();
            params.put("deviceId",deviceId);
            params.put("code", code);
            // The request is built here but is sent only at the end of the navigation branch, so a
            // login redirect or an unknown position sends nothing.
            RequestHelper sendXingwei=new RequestHelper(context,Model.UserModel.class,Urls.sendXingwei);
            sendXingwei.SetCallback(new RequestHelper.RequestCallBack() {
                @Override
                public void onSuccess(Model.BaseModel<?> result) {
                }

                @Override
                public void onFail(int code, String msg) {
                }
            });

// Flags 4, 6, 7 and 9, which are grid positions 5, 4, 6 and 8, need a logged-in user; without one
// the user is sent to LoginActivity and nothing else happens.
if((flag==4||flag==9||flag==6||flag==7) && App.getInstance().getuser()==null){
    AlertHelper.showToast("请先登录");
    startActivity(new Intent(context, LoginActivity.class));
}else{
            // A negative flag means the switch matched no case, for example a position beyond 8,
            // and only the coming-soon toast is shown.
            if (flag < 0) {
                AlertHelper.showToast("即将到来");
            } else {
                if (App.getInstance().getuser()!=null) {
                    // Flag 7 also requires an 11-character account number; any other length shows
                    // the no-permission toast and skips navigation, but the behaviour request
                    // below is still sent.
                    if(flag==7 && App.getInstance().getuser().accountNo.length()!=11){
                        Toast.makeText(this, "非手机号登录没有访问权限", Toast.LENGTH_SHORT).show();
                    }else{
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.putExtra("position", flag);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }

                } else {
                    // Here no user is logged in, so flag is one of 0, 1, 2, 3 or 8; flag==7 is
                    // false, short-circuit evaluation skips the accountNo lookup, and the else
                    // branch runs.
                    if(flag==7 && App.getInstance().getuser().accountNo.length()!=11){
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.putExtra("position", flag);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.putExtra("position", flag);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }
                sendXingwei.baseRequest(params);

            }
        }
        }else{
            // Picking a city updates the label and the static App.areaname, then closes the
            // overlay with the exit animation.
            city.setText(cityAdapter.getCityString(position));

            App.areaname=cityAdapter.getCityString(position);

            Animation out = AnimationUtils.loadAnimation(context, R.anim.pop_exit);

            cityLayout.setVisibility(View.GONE);

            cityLayout.startAnimation(out);
        }
    }

    @Override
    public void onClick( View v) {

        switch (v.getId()) {

            case R.id.home_city:

                // The city label toggles the overlay, and opening it refreshes the located-city
                // entry from App.getInstance().city or shows the retry prompt when that value is
                // null or empty.
                if (cityLayout.getVisibility() == View.GONE) {

                    Animation in = AnimationUtils.loadAnimation(context,
                            R.anim.pop_enter);

                    cityLayout.setVisibility(View.VISIBLE);

                    cityLayout.startAnimation(in);

                    if(App.getInstance().city!=null && !"".equals(App.getInstance().city)){
                        locatedCity.setText(App.getInstance().city);

                    }else{
                        locatedCity.setText("重新定位");

                    }
                } else {

                    Animation out = AnimationUtils.loadAnimation(context,
                            R.anim.pop_exit);

                    cityLayout.setVisibility(View.GONE);

                    cityLayout.startAnimation(out);

                }

                break;

            case R.id.home_logo:
                Intent intent = new Intent(context, MainActivity.class);
                // Position 5 is not produced by any grid item, since those map to 0–4 and 6–9, so
                // the logo is the only entry on this screen to that tab.
                intent.putExtra("position", 5);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            // Tapping the overlay's own background closes it.
            case R.id.home_city_layout:

                Animation out = AnimationUtils.loadAnimation(context,
                        R.anim.pop_exit);

                cityLayout.setVisibility(View.GONE);

                cityLayout.startAnimation(out);

                break;
            case R.id.home_located_city:
                /**
                 * 如果定位成功，就选择定位的城市
                 */
                if(App.getInstance().city!=null && !"".equals(App.getInstance().city) && !"正在定位".equals(App.getInstance().city)){
                    city.setText(App.getInstance().city);
                    App.areaname=App.getInstance().city;
                /**
                 * 如果定位失败，则点击重新定位
                 */
                }else{
                    city.setText("正在定位");
                    locatedCity.setText("正在定位");
                    new LocationHelper(context).getLocation();
                }

                Animation out2 = AnimationUtils.loadAnimation(context,
                        R.anim.pop_exit);

                cityLayout.setVisibility(View.GONE);

                cityLayout.startAnimation(out2);
                break;
            default:
                break;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen also closes an open city overlay, so it is hidden when the user
        // returns.
        if (cityLayout.getVisibility() == View.VISIBLE) {
            autoScrollViewPager.stopAutoScroll(); // 停止自动滚动
            Animation out = AnimationUtils.loadAnimation(context, R.anim.pop_exit);
            cityLayout.setVisibility(View.GONE);
            cityLayout.startAnimation(out);
        }
        autoScrollViewPager.stopAutoScroll(); // 停止自动滚动

    }

    @Override
    public void onResume() {

        super.onResume();
        // Pairs with stopAutoScroll in onPause, so the carousel only advances while the activity
        // is in the foreground.
        autoScrollViewPager.startAutoScroll(); // 开始自动滚动

        // A null city shows the failure text, while an empty string is shown as is.
        city.setText(App.getInstance().city == null ? "定位失败" : App.getInstance().city);
        if (App.getInstance().getuser() != null) {
            // The avatar is loaded circle-cropped only when a user is logged in; otherwise the
            // logo keeps whatever image it already shows.
            Glide.with(context)
                    .load(Urls.IMG_URL + App.getInstance().getuser().headUrl)
                    .placeholder(R.drawable.home_user)
                    .error(R.drawable.home_user)
                    .transform(new CircleTransform(context))
                    .into(logo);
        }
    }

    /**
     * Empty bodies are required by ViewPager.OnPageChangeListener.
     */
    @Override
    public void onPageScrollStateChanged(  int state) {

    }

    @Override
    public void onPageScrolled(  int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(  int position) {

    }



    /***
     * 获取新的版本信息
     */
    private void checkUpdate() {
        // Sends an empty parameter map; when the server's version is greater than the installed
        // versionCode, UpdateHelper is given the Apk info, and failures are ignored.
        mRequestHelper = new RequestHelper(this, Model.ApkModel.class,Urls.checkUpdate);
        mRequestHelper.SetCallback(new RequestHelper.RequestCallBack() {
            @Override
            public void onSuccess(Model.BaseModel<?> result) {
                if (result.code == 200) {
                    mapk = (Define.Apk) result.data;
                    try {
                        // getVersionCode can throw if the package lookup fails, and the catch only
                        // prints the trace, so no update prompt appears in that case.
                        if (mapk.version > getVersionCode()) {
                            mUpdateHelper.checkUpdateInfo(mapk);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFail(int code, String msg) {

            }
        });
        mRequestHelper.baseRequest(new HashMap<String, String>());
    }

    /**
     * Reads versionCode from this app's own PackageInfo and is the value compared with the
     * server's version in checkUpdate.
     */
    public int getVersionCode() throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
                0);
        return packInfo.versionCode;
    }


    @Override
    public void onBackPressed() {
        // The first back press closes an open city overlay; only a back press with the overlay
        // hidden finishes the activity.
        if (cityLayout.getVisibility() == View.VISIBLE) {
            Animation out = AnimationUtils.loadAnimation(context, R.anim.pop_exit);
            cityLayout.setVisibility(View.GONE);
            cityLayout.startAnimation(out);
        } else {
            finish();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate; the receiver field is set there before
        // registration.
        unregisterReceiver(receiver);
    }
}
