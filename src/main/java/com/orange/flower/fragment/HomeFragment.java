/*
 * Drives the home screen: a ViewPager banner of three images with a row of indicator dots,
 * advanced every two seconds by a Timer, plus category buttons that open other screens. setPics
 * builds the pages and dots, registers this fragment as page listener and starts the timer; each
 * page selection then updates the dots through setDot. The timer runs off the UI thread, so it
 * moves the pager through main, which AndroidAnnotations posts to the UI thread. init and
 * onDestroyView both stop the timer, so a recreated view never shares a running task with an
 * earlier one.
 */
package com.orange.flower.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.orange.flower.R;
import com.orange.flower.activity.MainActivity;
import com.orange.flower.activity.NoContentActivity_;
import com.orange.flower.activity.SearchActivity_;
import com.orange.flower.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.home_activity)
public class HomeFragment extends Fragment implements ViewPager.OnPageChangeListener
{
    @ViewById(R.id.homeViewPager)
    ViewPager viewPager;
    @ViewById(R.id.homeDotLinear)
    LinearLayout dotLinear;
    /**
     * One dot per image; the dot at index current is the only disabled one, and that disabled
     * state marks the shown page.
     */
    private ImageView[] dots;
    private int[] imgs = new int[]{R.mipmap.home_img01, R.mipmap.home_img02, R.mipmap.home_img03};
    private ArrayList<View> views = new ArrayList<>();
    private int current = 0; //current dot;
    private Timer timer;
    private TimerTask task;

    @AfterViews
    public void init()
    {
        // init runs again whenever the view is recreated, so a timer left over from an earlier
        // view is cancelled first.
        stopTimer();
        setPics();
    }

    @Override
    public void onDestroyView()
    {
        // Stopping here keeps the timer from moving a pager whose view is being destroyed.
        stopTimer();
        super.onDestroyView();
    }

    @Click({R.id.home3c, R.id.homeSports, R.id.homeCosmetics, R.id.homePartTime, R.id.homeService, R.id.homeTravel, R.id.homeRepast, R.id.homeLife})
    public void clickMethod(View v)
    {
        Intent intent;
        switch (v.getId())
        {
            case R.id.home3c:
                ((MainActivity) getActivity()).setFragment("sort");
                break;
            case R.id.homeCosmetics:
                intent = new Intent(getActivity(), SearchActivity_.class);
                intent.putExtra("catId", "108");
                startActivity(intent);
                break;
            case R.id.homeSports:
            case R.id.homePartTime:
            case R.id.homeService:
            case R.id.homeTravel:
            case R.id.homeRepast:
            case R.id.homeLife:
                intent = new Intent(getActivity(), NoContentActivity_.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 初始化viewpager，和dot，viepager添加监听器
     */
    private void setPics()
    {
        int length = imgs.length;
        dots = new ImageView[length];
        // Clearing the dot row, the page list and current lets setPics run again without
        // duplicating views or keeping a stale selection.
        dotLinear.removeAllViews();
        views.clear();
        current = 0;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < length; i++)
        {
            //为ViewPager添加图片
            ImageView icon = new ImageView(getActivity());
            ImageView dot = new ImageView(getActivity());
            icon.setLayoutParams(params);
            icon.setBackgroundResource(imgs[i]);
            views.add(icon);
            //界面下方的小点点
            dot.setBackgroundResource(R.drawable.dot);
            dot.setEnabled(false);
            if (i == 0)
            {
                // The first dot starts disabled, which is how the selected dot is shown; the
                // others are enabled.
                dot.setEnabled(false);//设置首个默认为选中状态
            }
            else
            {
                dot.setEnabled(true);
            }
            params.setMargins(5, 0, 5, 0);
            dots[i] = dot;
            dots[i].setTag(i);
            dotLinear.addView(dot, params);
        }
        ViewPagerAdapter adapter = new ViewPagerAdapter(getActivity(), views);
        viewPager.setAdapter(adapter);
        // This fragment receives onPageSelected, which is the only callback that does work.
        viewPager.setOnPageChangeListener(this);
        startTimer();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        setDot(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @UiThread
    public void main(int nextPage)
    {
        viewPager.setCurrentItem(nextPage);
    }

    /**
     * 定时器播放图片
     */
    private void startTimer()
    {
        // A cancelled Timer or TimerTask cannot be scheduled again, which is why stopTimer nulls
        // both and fresh ones are created here.
        if (null == timer)
        {
            timer = new Timer();
        }
        if (null == task)
        {
            task = new TimerTask()
            {
                @Override
                public void run()
                {
                    // Runs on the timer thread; main is annotated @UiThread, so setCurrentItem is
                    // applied on the UI thread.
                    int nextPage = viewPager.getCurrentItem() + 1;
                    main(nextPage);
                }
            };
        }
        // The first advance comes after 2000 ms, then one every 2000 ms.
        timer.schedule(task, 2000, 2000);
    }

    private void stopTimer()
    {
        if (null != timer)
        {
            timer.cancel();
            timer = null;
        }
        if (null != task)
        {
            task.cancel();
            task = null;
        }
    }

    private void setDot(int page)
    {
        // Maps the page number onto an image index, e.g. page 4 with three images gives 4 % 3 = 1;
        // the new dot is disabled to show selection and the old one is enabled again.
        int position = page % imgs.length;
        if (position != current)
        {
            dots[position].setEnabled(false);
            dots[current].setEnabled(true);
            current = position;
        }
    }
}
