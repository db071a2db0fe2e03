/*
 * Adds a rubber-band stretch to a ScrollView. Once the scroll has reached the top or bottom,
 * further dragging shifts the first child's own content with resistance. On release, a Handler
 * loop eases that content back to rest. onInterceptTouchEvent records where each gesture starts,
 * and onTouchEvent passes every event to handleTouch before normal scrolling runs.
 */
package com.example.bbqtemperature.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class StretchScrollView extends ScrollView {

    private View scrollChild; //滚动的布局，即本ScrollView的第一个子View

    private float lastTouchY; //记录手指之前的位置

    private boolean springBack = false; //滚动的布局是否需要回弹
    private int releaseScrollY = 0; //手指松开后滚动布局的偏移位置
    private int springStep = 0; //回弹时，滚动的步长

    public StretchScrollView(Context context) {
        super(context);
        init();
    }

    public StretchScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StretchScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOverScrollMode(OVER_SCROLL_NEVER); //去掉自带滚动到头时的阴影
    }

    /**
     * Each what==1 message moves the child one step toward zero and posts the next 20 ms later,
     * until releaseScrollY reaches 0 or a new drag clears springBack. Release at 95 gives step 9:
     * 86, 77, and so on down to 5, then -4 is clamped to 0, about 220 ms in all.
     */
    private Handler springHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (1 != msg.what) return;

            if (0 == releaseScrollY) return;

            if (!springBack) return;

            releaseScrollY -= springStep;

            //如果是向上的回弹，步长小于0，滚动的位置大于0
            if ((springStep < 0 && releaseScrollY > 0) ||
                    //如果是向下的回弹，步长大于0，滚动的位置小于0
                    (springStep > 0 && releaseScrollY < 0)) {
                //直接将滚动位置置0
                releaseScrollY = 0;
            }

            scrollChild.scrollTo(0, releaseScrollY);
            sendEmptyMessageDelayed(1, 20);
        }
    };


    private void handleTouch(MotionEvent event) {
        switch (event.getAction()) {
            // deltaV is positive when the finger moves up; a 50 px move becomes a 20 px child
            // scroll at the 0.4 factor.
            case MotionEvent.ACTION_MOVE:
                //移动时的坐标
                float ver = event.getY();
                //计算差值，手指要拖动的距离
                int deltaV = (int) (lastTouchY - ver);
                //记录移动的坐标
                lastTouchY = ver;

                //如果滚动区域在上下边缘
                if (isAtEdge()) {
                    //在边缘再继续向当前方向滑动拉伸的真正值
                    int stretchV = scrollChild.getScrollY();

                    //设置一个阀值，如果拉伸的偏移量超过这个阀值，就不再拉伸
                    //这就表示继续拖动也不是无限拖动
                    if (!(stretchV >= 400 || stretchV <= -400)) {
                        //按手指移动距离的0.4倍滚动，产生阻尼效果
                        scrollChild.scrollBy(0, (int) (deltaV * 0.4f));
                        //拖动时停止回弹
                        springBack = false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                //松开时滚动视图的偏移量
                releaseScrollY = scrollChild.getScrollY();

                if (releaseScrollY == 0) {
                    return;
                }

                //松开时需要回弹
                springBack = true;
                //每过20毫秒回弹1/10的偏移量
                springStep = (int) (releaseScrollY / 10f);
                //偏移量很小时步长至少为1，保证能回到0
                if (springStep == 0) {
                    // Release at 7 gives 7/10, which truncates to 0, so the step becomes 1 and the
                    // child returns in seven steps.
                    springStep = releaseScrollY > 0 ? 1 : -1;
                }
                //回弹的时候向原位滚动
                springHandler.sendEmptyMessage(1);
                break;
        }
    }


    /**
     * Tests the ScrollView's own scroll rather than the child's stretch offset, and needs exact
     * equality, so stretching engages only once normal scrolling has fully reached an end.
     */
    private boolean isAtEdge() {
        //最大垂直滚动偏移量
        int offset = scrollChild.getMeasuredHeight() - getHeight();
        //当前滚动的坐标位置
        int scrollY = getScrollY();
        //等于最大偏移量，意味着已经滚动到底部
        //等于0，意味着已经滚动到顶部
        return (scrollY == 0 || scrollY == offset);
    }

    /**
     * If there are no children, scrollChild stays null and onTouchEvent skips stretching.
     */
    @Override
    protected void onFinishInflate() {
        if (getChildCount() > 0) {
            scrollChild = getChildAt(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            // Interception also sees the down event when a child consumes it, so the first move's
            // delta starts from the real touch point.
            case MotionEvent.ACTION_DOWN:
                //记录按下的坐标
                lastTouchY = ev.getY();
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Stretch handling runs in addition to the normal ScrollView scrolling, whose result is
        // returned.
        if (null != scrollChild) {
            handleTouch(ev);
        }

        return super.onTouchEvent(ev);
    }
}
