/*
 * Single activity that hosts content fragments in R.id.content and keeps fragmentlist as its own
 * back stack, whose last element is the fragment on screen. The start screen comes from intent
 * extras: a bundle "b" opens a special list or a news detail, otherwise the "position" code goes
 * through chooseFragment. Screens are pushed with a changFragment overload and tab buttons replace
 * the top. closeFragment pops the top, hands its onClose result to the fragment beneath through
 * onChange, and returns to HomeActivity when nothing is left to go back to.
 */
package com.veltetro.djzc.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.veltetro.djzc.R;
import com.veltetro.djzc.http.Citys;
import com.veltetro.djzc.http.Urls;
import com.veltetro.djzc.main.bmfw.BmfwFragment;
import com.veltetro.djzc.main.farm.xinxi.FarmerFragment;
import com.veltetro.djzc.main.home.HomeActivity;
import com.veltetro.djzc.main.my.MyFragment;
import com.veltetro.djzc.main.news.NewsDetailFragment;
import com.veltetro.djzc.main.news.NewsFragment;
import com.veltetro.djzc.main.reading.ReadingFragment;
import com.veltetro.djzc.main.special.SpecialListFragment;
import com.veltetro.djzc.main.special.SpecialPageFragment;
import com.veltetro.djzc.main.study.NoticeFragment;
import com.veltetro.djzc.main.study.StudyFragment;
import com.veltetro.djzc.main.teach.HenanTeachFragment;
import com.veltetro.djzc.main.teach.MoreFragment2;
import com.veltetro.djzc.main.teach.TeachFragment;
import com.veltetro.djzc.view.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {
    static MainActivity mMainActivity;
    RadioGroup tab;
    Context context = this;
    FrameLayout content;
    NewsFragment newsFragment;
    List<BaseFragment> fragmentlist;
    RadioButton country, henan, mine;
    int checkPosition;
    Citys.City city = new Citys.City();

    /**
     * Returns the most recently created MainActivity only when the caller passes a MainActivity
     * context; any other context, including null, yields null. The returned instance need not be
     * the object that was passed.
     */
    public static MainActivity getInstance(Context mainActivity) {
        if (!(mainActivity instanceof MainActivity)) {
            return null;
        }
        return mMainActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMainActivity = this;
        setContentView(R.layout.activity_main);
        fragmentlist = new ArrayList<>();
        initView();
    }


    /**
     * 点击edittext 以外的区域隐藏键盘
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Returns true when the focused view is an EditText and the touch lies outside its window
        // rectangle. Example: an EditText at (100, 200) sized 300 by 50 gives right 400 and bottom
        // 250, so a touch at (450, 220) fails x < 400 and returns true. The comparisons are
        // strict, so a touch exactly on an edge also counts as outside.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            // 获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
        }
        // 如果焦点不是EditText则忽略
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN can hide the keyboard, and the check uses the view that held focus
        // before this touch is dispatched.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Other actions go straight to the window and fall back to onTouchEvent when no view
        // consumes them, the same order Activity.dispatchTouchEvent uses.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    private void initView() {
        checkPosition = getIntent().getIntExtra("position", 0);
        tab = (RadioGroup) findViewById(R.id.main_tab);
        content = (FrameLayout) findViewById(R.id.content);
        country = (RadioButton) findViewById(R.id.main_country);
        henan = (RadioButton) findViewById(R.id.main_henan);
        mine = (RadioButton) findViewById(R.id.main_mine);

        // The listener must be attached before a start screen is chosen, because chooseFragment
        // codes 1, 2 and 5 only check a radio button and rely on onCheckedChanged to load the
        // fragment.
        tab.setOnCheckedChangeListener(this);

        newsFragment = new NewsFragment();

        //跳转时传过来的消息参数，type为1则跳转到专题列表，否则跳转到新闻详情界面
        Bundle b = getIntent().getBundleExtra("b");

        // A bundle takes priority over "position". Type 1 opens the special list for params; any
        // other or missing type (default 0) opens a news detail for params.
        if (b != null) {
            if (b.getInt("type", 0) == 1) {
                changFragment(SpecialListFragment.getFragment(b.getString("params")));
            } else {
                changFragment(NewsDetailFragment.getInstance("新闻详情", b.getString("params")));
            }
        } else {
            chooseFragment(checkPosition);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.main_home:
                Intent intent = new Intent(context, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.main_country:
                MoreFragment2 fragment = new MoreFragment2();
                Bundle b = new Bundle();
                b.putInt("flag", 0);
                fragment.setArguments(b);
                changFragment(fragment, 1);
                break;
            case R.id.main_henan:
                MoreFragment2 fragmentHenan = new MoreFragment2();
                Bundle b2 = new Bundle();
                b2.putInt("flag", 1);
                fragmentHenan.setArguments(b2);
                changFragment(fragmentHenan, 2);
                break;
            case R.id.main_mine:
                changFragment(new MyFragment(), 3);
                break;
            default:
                break;
        }
    }

    /**
     * Pushes a fragment over the current one. The previous top is hidden rather than removed, so
     * its state survives and closeFragment can show it again.
     */
    public void changFragment(BaseFragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.right_in, R.anim.left_out);
        ft.add(R.id.content, fragment);
        if (fragmentlist.size() > 0) {
            ft.hide(fragmentlist.get(fragmentlist.size() - 1));
        }
        fragmentlist.add(fragment);
        ft.commit();
    }

    /**
     * Pushes without hiding the previous top. With flag true the list is cleared first, which only
     * forgets earlier entries; they stay in the FragmentManager but closeFragment can no longer
     * return to them.
     */
    public void changFragment(BaseFragment fragment, boolean flag) {
        if (flag) {
            fragmentlist.clear();
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.right_in, R.anim.left_out);
        ft.add(R.id.content, fragment);

        fragmentlist.add(fragment);
        ft.commit();
    }

    int formalPos;

    /**
     * Replaces the top entry instead of stacking. The new fragment is appended, then the entry
     * below it (the old top) is removed from both the list and the manager, so [news, detail]
     * becomes [news, tab]. A higher position than the last one, e.g. 1 to 3, slides in from the
     * right; a lower or equal one, e.g. 3 to 2, slides in from the left.
     */
    public void changFragment(BaseFragment fragment, int pos) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (pos > formalPos) {
            ft.setCustomAnimations(R.anim.right_in, R.anim.left_out);
        } else {
            ft.setCustomAnimations(R.anim.left_in, R.anim.right_out);
        }
        fragmentlist.add(fragment);
        ft.add(R.id.content, fragment);
        if (fragmentlist.size() > 1) {
            ft.remove(fragmentlist.remove(fragmentlist.size() - 2));
        }
        ft.show(fragment);
        ft.commit();
        formalPos = pos;
    }

    public void closeFragment() {
        closeFragment(null);
    }

    public void closeFragment(Object obj) {
        // With one fragment or none there is nothing to reveal, so the user goes back to
        // HomeActivity and the list is left as it is.
        if (fragmentlist.size() <= 1) {
            Intent intent = new Intent(context, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.left_in, R.anim.right_out);

            if (fragmentlist.size() > 1) {
                Fragment fragment = fragmentlist.get(fragmentlist.size() - 1);
                // Tab-level screens are not popped one by one: every tracked fragment is removed,
                // the list is emptied, and HomeActivity is brought to the front.
                if (fragment instanceof MyFragment || fragment instanceof TeachFragment || fragment instanceof HenanTeachFragment) {
                    Intent intent = new Intent(context, HomeActivity.class);
                    for (BaseFragment f : fragmentlist) {
                        ft.remove(f);
                    }
                    fragmentlist.clear();
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    return;
                }
            }

            // Pops the top entry and shows the one now on top. The closed fragment's onClose(obj)
            // result is passed into the revealed fragment's onChange, so a child screen can return
            // data to the screen beneath it.
            BaseFragment fragment = fragmentlist.remove(fragmentlist.size() - 1);
            BaseFragment fragment1 = fragmentlist.get(fragmentlist.size() - 1);
            ft.show(fragment1);
            ft.commit();
            fragment1.onChange(fragment.onClose(obj));
            ft.remove(fragment);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets the visible fragment refresh when the activity returns to the foreground; an empty
        // list has nothing to notify.
        if (fragmentlist.size() > 0) {
            fragmentlist.get(fragmentlist.size() - 1).onChange();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (fragmentlist.size() > 0) {
            fragmentlist.get(fragmentlist.size() - 1).onClose();
        }
    }

    /**
     * Maps a start code to a screen: 0 news, 1 country tab, 2 henan tab, 3 special page, 4
     * BmfwFragment on Urls.BMFU, 5 mine tab, 6 study, 7 farmer, 8 reading, 9 notices. Other codes
     * do nothing. Codes 1, 2 and 5 only check a radio button; the rest push through
     * changFragment(BaseFragment). The branches differ only at code 7, which opens the farmer page
     * when a user is logged in.
     */
    public void chooseFragment(int flag) {
        if (App.getInstance().getuser() == null) {
            switch (flag) {
                case 0://新闻资讯
                    changFragment(NewsFragment.getInstance());
                    break;
                case 1:
                    country.setChecked(true);
                    break;
                case 2:
                    henan.setChecked(true);
                    break;
                case 3://专题
                    changFragment(SpecialPageFragment.getFragment(""));
                    break;
                case 4:
                    changFragment(BmfwFragment.getFragment(Urls.BMFU, false));
                    break;
                case 5://未登录
                    mine.setChecked(true);
                    break;
                case 6://学习培训
                    changFragment(new StudyFragment());
                    break;
                case 7:
                    if (App.getInstance().getuser() != null && App.getInstance().getuser().accountNo.length() == 11) {
                        changFragment(FarmerFragment.getFragment(Urls.farmer));
                    }
                    break;
                case 8:
                    changFragment(new ReadingFragment());
                    break;
                case 9:
                    changFragment(new NoticeFragment());
                    break;
                default:
                    break;
            }
        } else {
            switch (flag) {
                case 0://新闻资讯
                    changFragment(NewsFragment.getInstance());
                    break;
                case 1:
                    country.setChecked(true);
                    break;
                case 2:
                    henan.setChecked(true);
                    break;
                case 3://专题
                    changFragment(SpecialPageFragment.getFragment(""));
                    break;
                case 4:
                    changFragment(BmfwFragment.getFragment(Urls.BMFU, false));
                    break;
                case 5://个人中心
                    mine.setChecked(true);
                    break;
                case 6://学习培训
                    changFragment(new StudyFragment());
                    break;
                case 7:
                    Log.i("======", "三农服务过来");
                    changFragment(FarmerFragment.getFragment(Urls.farmer));
                    break;
                case 8:
                    changFragment(new ReadingFragment());
                    break;
                case 9:
                    changFragment(new NoticeFragment());
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Cleared after each handled back press and set again 300 ms later, so presses inside that
     * window are ignored.
     */
    boolean needBackKeyDown = true;

    @Override
    public void onBackPressed() {
        // Fewer than two fragments means nothing to reveal, so back goes to HomeActivity. super is
        // never called, so back never finishes this activity directly.
        if (needBackKeyDown) {
            if (fragmentlist.size() < 2) {
                Intent intent = new Intent(context, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                closeFragment();
            }
            needBackKeyDown = false;
        }
        // Every press, handled or ignored, posts its own reset, so the flag returns to true 300 ms
        // after the first press in a burst.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                needBackKeyDown = true;
            }
        }, 300);
    }
}
