/*
 * Shows one carousel banner image and turns a tap on it into in-app navigation. getFragment puts
 * the Banner in the argument bundle, onCreate reads it back, and onCreateView binds it through
 * setImag. setImag loads the picture with Glide and installs the click handler. The handler parses
 * the banner link: a special-topic link opens SpecialListFragment, and any other link is treated
 * as news and opens NewsDetailFragment, either inside MainActivity or by starting it.
 */
package com.veltetro.djzc.main.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.veltetro.djzc.R;
import com.veltetro.djzc.http.Urls;
import com.veltetro.djzc.main.MainActivity;
import com.veltetro.djzc.main.news.NewsDetailFragment;
import com.veltetro.djzc.main.special.SpecialListFragment;
import com.veltetro.djzc.model.Define;
import com.veltetro.djzc.util.DeviceUtil;
import com.veltetro.djzc.view.BaseFragment;

public class BannerFragment extends BaseFragment {
    ImageView img;
Define.Banner banner;
    Context context;

    /**
     * Create instances only through this factory, because onCreate reads the "data" argument
     * without a null check and a fragment built with the bare constructor would fail there.
     */
    public static BannerFragment getFragment(  Define.Banner banner ) {

        BannerFragment frag = new BannerFragment();

        Bundle b = new Bundle();

        b.putSerializable("data", banner);

        frag.setArguments(b);


        return frag;
    }
 @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        banner = (Define.Banner) getArguments().getSerializable("data");

    }




    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,
                              Bundle savedInstanceState) {



         context = getActivity();
        View v = View.inflate(getActivity(), R.layout.fragment_banner, null);

        img=(ImageView)v.findViewById(R.id.banner_img);

        ViewGroup.LayoutParams layoutParams = img.getLayoutParams();
        // Height keeps a 355:720 ratio to screen width, and multiplying before the integer
        // division keeps precision: a width of 1080 gives 1080*355/720 = 532.
        layoutParams.height = DeviceUtil.getWidth(context)*355/720;
        img.setLayoutParams(layoutParams);

        setImag(banner);

        return v;
    }
    /**
     * Also stores the banner, and returns without loading when the view is not built yet, the
     * banner is null or the fragment is detached, so calling it before onCreateView has no effect.
     */
    private void setImag(  Define.Banner ban){
        banner=ban;
if(img==null || ban==null || getActivity()==null){
    return;
}

        Glide.with(getActivity()).load(Urls.IMG_URL + banner.imagePath).placeholder(R.drawable.default_banner)
                .error(R.drawable.default_banner).into(img);



        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {

                Log.i("zch",banner.imageLink);

                // 专题链接：取 contentList/ 之后的部分作为专题 id
                if(  banner.imageLink .contains("contentList/")){
                    // "contentList/" is 12 characters, so start points just past it and the id is
                    // the rest of the link: ".../contentList/42" gives "42".
                    int start=banner.imageLink.indexOf("contentList/")+12;
                   String specialId=banner.imageLink.substring(start);
                    Define.Special special=new Define.Special();
                    special.subjectName="党建专题";
                    special.subjectId=specialId;
                    // Inside MainActivity the fragment is swapped in place. Elsewhere MainActivity
                    // is started with a bundle "b" holding the special as JSON and type 1, and
                    // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing MainActivity
                    // in the task.
                    if(context instanceof MainActivity){
                        MainActivity.getInstance(context).changFragment(SpecialListFragment.getFragment(new Gson().toJson(special)));
                    }else{
                        Intent intent=new Intent(getActivity(),MainActivity.class);
                        Bundle b=new Bundle();
                        b.putString("params",new Gson().toJson(special));
                        b.putInt("type",1);
                        intent.putExtra("b",b);

                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }else{
                    // 新闻链接：取 /info/ 与 ? 之间的部分作为新闻 id
                    try{
                        // A link without "/info/" is thrown here so it reaches the same catch as a
                        // malformed link and shows the error toast.
                        if(!banner.imageLink.contains("/info/")) throw new IllegalArgumentException(banner.imageLink);
                        int start=banner.imageLink.indexOf("/info/")+6;
                        // "/info/" is 6 characters, so ".../info/123?x=1" yields "123"; with no
                        // "?" end is -1, substring throws, and the catch shows the toast.
                        int end=banner.imageLink.indexOf("?");
                        String newsId=banner.imageLink.substring(start,end);
                        System.out.println("=news========"+newsId+"==="+banner.imageLink);
                        if(context instanceof MainActivity){
                            MainActivity.getInstance(context).changFragment(NewsDetailFragment.getInstance("新闻详情", newsId));
                        }else{
                            Intent intent=new Intent(getActivity(),MainActivity.class);
                            Bundle b=new Bundle();
                            b.putString("params",newsId);
                            b.putInt("type",2);
                            intent.putExtra("b",b);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }catch(Exception e){
                        Toast.makeText(context,"网址不正确，请联系管理员",Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }


}
