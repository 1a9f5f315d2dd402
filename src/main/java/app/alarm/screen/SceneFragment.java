/*
 * Shows the current theme's scenes in a two-column grid, loaded by SceneLoader from a JSON config
 * under that theme's folder, with an AdMob banner loaded only when a network is available. The
 * grid spacing reuses the RecyclerView's own left padding.
 */
package app.alarm.screen;

import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import pelleza.alarmclockforme.R;
import pelleza.alarmclockforme.application.AlarmApplication;

import app.alarm.model.SceneConfig;
import app.alarm.model.SceneLoader;
import app.ui.lists.SceneAdapter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public final class SceneFragment extends Fragment {
    private RecyclerView sceneList;
    private ArrayList<SceneConfig> scenes = new ArrayList<>(); // 场景
    LinearLayout adContainer;
    private AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.layout_scene_fragment, container, false);
        adContainer = view.findViewById(R.id.adsize);
        // The AdView comes from the layout; a request is loaded into it only on the connected
        // branch below.
        adView = view.findViewById(R.id.adView);
        // 检查网络
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = (activeNetInfo != null) && activeNetInfo.isConnectedOrConnecting();
        // A network that is connected or connecting counts as online. With no active network, the
        // ad container is hidden and no request is made.
        if(isConnected) {
            adContainer.setVisibility(View.VISIBLE); // 广告view可见
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest); // 加载广告
        } else {
            adContainer.setVisibility(View.GONE); // 广告view不可见
        }

        sceneList = view.findViewById(R.id.recycler_scene_list); // 场景列表
        // The left padding is read once, before layout, and reused as the spacing around every
        // item.
        final int paddingLeft = sceneList.getPaddingLeft(); // RecyclerView的左内边距
        sceneList.setLayoutManager(new GridLayoutManager(getContext(), 2)); // 网格布局管理器
        sceneList.addItemDecoration(new RecyclerView.ItemDecoration() { // 添加自定义的itemdecoration
            @Override
            public void getItemOffsets(Rect outRect, int position, RecyclerView parent) {
                super.getItemOffsets(outRect, position, parent);
                // Each item gets the padding on all four sides. With 8 px padding, neighbouring
                // cells end up 16 px apart, and outer cells sit 8 px inside the list's own
                // padding.
                outRect.set(paddingLeft, paddingLeft, paddingLeft, paddingLeft); // 设置使用outRect设置space的边距
            }
        });


        sceneList.setAdapter(new SceneAdapter(getContext(),
                SceneLoader.loadAll(getContext(), "theme/" + AlarmApplication.getThemeName() + "/scene/scene_list_config.json"))); // 设置adapter

        return view;
    }
}
