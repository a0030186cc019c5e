/*
 * Implements a draggable floating button that lives in its own application window over the game
 * page. The constructor sizes the window by screen density, centres it vertically at the left
 * edge, adds it through the window manager and hides it; show, hide and destroy control it after
 * that. onTouchEvent tells a tap from a drag. A tap calls the page's openConfirmView, and a drag
 * moves the window with the finger and snaps it to the nearer side on release. updateScreen caches
 * the screen size that the centring, drag and snap code read.
 */
package game.script.customseeingcomponent;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.xs.eggguess.hw.R;

import game.script.WebvPage;

public class CustomRlytLayout extends RelativeLayout   {

    private static final int LEFT = 0;
    private static final int RIGHT = 1;
    private static final int TOP = 3;
    private static final int BOTTOM = 4;
    private float x;                             //当前手指位置在手机屏幕上的横坐标
    private float y;                             //当前手指位置在手机屏幕上的纵坐标
    private int h=88;
    private int w=83;
    private WindowManager.LayoutParams mWmLayoutParams;      //布局的参数
    private float mTouchStartX;                                 //按下时的橫坐标，相对于自身控件的位置
    private float mTouchStartY;                                 //按下时的纵坐标，相对于自身控件的位置
    private int screenWidth;                                     //屏幕宽度
    private int screenHeight;                                    //屏幕高度
    private boolean isScroll;                                    //是否滑动
    private WebvPage mWebViewActivity;
    private WindowManager windowMgr;

    public CustomRlytLayout(Activity context, WebvPage webPage) {
        super(context);

        // This must be assigned before updateScreen runs, because updateScreen reads this page's
        // window manager and display.
        this.mWebViewActivity = webPage;
        setBackgroundResource(R.drawable.back_btn);
        updateScreen();
        //屏幕坐标
        windowMgr= (WindowManager) mWebViewActivity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metric);
        mWmLayoutParams = new WindowManager.LayoutParams();
        mWmLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        mWmLayoutParams.format = PixelFormat.RGBA_8888;

        //悬浮球 所需成的window窗口的gravity
        mWmLayoutParams.gravity = Gravity.LEFT | Gravity.TOP; //悬浮球现实的坐标位置的xy基点  xy坐标的基点 此处为左上角

        //window窗口的flag
        // Not focusable and not touch-modal, so touches outside the button and key events go to
        // the activity.
        mWmLayoutParams.flags=WindowManager.LayoutParams.FLAG_FULLSCREEN|WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                |WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;


        //悬浮球 所需成的window窗口的宽和高
        mWmLayoutParams.width = (int) (w*dpiScale(metric.densityDpi));
        mWmLayoutParams.height = (int) (h*dpiScale(metric.densityDpi));

        // Centred by the scaled height: a 1920 px screen at 160 dpi gives (1920 - 88) >> 1 = 916.
        mWmLayoutParams.y = (screenHeight-mWmLayoutParams.height)>>1;

        // The initial x is the LayoutParams default of 0, so the button starts at the left edge;
        // it then stays hidden until show is called.
        windowMgr.addView(this, mWmLayoutParams);
        hide();
    }
    public void updateScreen(){
        //屏幕坐标
        windowMgr= (WindowManager) mWebViewActivity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        mWebViewActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        //得到屏幕宽度
        screenWidth = metric.widthPixels;
        //得到屏幕高度
        screenHeight = metric.heightPixels;
    }

    public void show(){
        // isShown is true only while the view is attached and visible up the tree, and in that
        // case nothing changes.
        if(isShown()){
            return;
        }
        setVisibility(View.VISIBLE);
    }
    public void hide(){
        setVisibility(View.GONE);
    }

    public void destroy(){
        hide();
        // Removes the window synchronously, so the view must not be updated through windowMgr
        // after this.
        windowMgr.removeViewImmediate(this);
    }

    /**
     * 按屏幕密度返回尺寸缩放系数
     */
    private float dpiScale(int dpi) {

        // Bands use inclusive upper bounds. At 200 dpi the ≤240 band gives 1.2, which turns the 83
        // × 88 base into a 99 × 105 px window.
        if(dpi<=120)
            return 0.8f;

        if(dpi<=160)
            return 1.0f;

        if(dpi<=240)
            return 1.2f;
        if(dpi<=320)
            return 1.4f;
        return 1.6f;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        //获取相对屏幕的坐标，即以屏幕左上角为原点
        x = event.getRawX();
        y = event.getRawY();
         // 返回当前的事件代码。
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchStartX = event.getX();  //event.getX--返回相对于当前的组件的左上角的原点的x坐标
                mTouchStartY = event.getY();  //event.getY--返回相对于当前的组件的左上角的原点的y坐标
                break;
            case MotionEvent.ACTION_MOVE:
                // A move counts as a drag once the finger is more than w/3 = 27 px across or h/3 =
                // 29 px down from the press point. Smaller moves leave it a tap. Once dragging,
                // every move repositions the window.
                if(isScroll){   //滑动中
                    updateViewPosition();
                }else{

                    if(!(Math.abs(mTouchStartX-event.getX())>w/3) && !(Math.abs(mTouchStartY-event.getY())>h/3) ){
                        break;
                    }
                    updateViewPosition();
                }
                isScroll = true;  //进行了滑动操作
                break;
            case MotionEvent.ACTION_UP:
                if(isScroll){
                    snapToEdge();
                }else{
                    mWebViewActivity.openConfirmView();
                }
                isScroll = false;
                mTouchStartX=mTouchStartY=0;
                break;
        }

        // Consuming every event, ACTION_DOWN included, is what keeps later MOVE and UP events
        // coming here.
        return true;
    }

    /**
     * 自动靠屏幕边缘
     */
    private void snapToEdge() {
        //判断当前的坐标位于哪个区域
        int[] location = new int[2];
        getLocationOnScreen(location);
        // True when the view's centre is left of the screen's centre. At 1080 px wide with an 83
        // px view the bound is 540 − 41 = 499, so a left edge at 400 snaps left and one at 600
        // snaps right. Only x changes.
        if(location[0]<(screenWidth/2-getWidth()/2) ){  //在屏幕左边缘
            updateViewPosition(LEFT);
        }else{  //在屏幕右边缘
            updateViewPosition(RIGHT);
        }

    }

    /**
     * 更新view位置
     */
    private void updateViewPosition(int i) {   //更新浮动空间位置
       // TOP and BOTTOM set y to 0 or to the screen height minus the window height, e.g. 1920 − 88
       // = 1832 at 160 dpi. The new params are applied at once.
       switch (i){
           case LEFT:
               mWmLayoutParams.x=0;
               break;
           case RIGHT:
               // Uses the scaled width: 1080 - 83 = 997 at 160 dpi.
               mWmLayoutParams.x=screenWidth-mWmLayoutParams.width;
               break;
           case TOP:
               mWmLayoutParams.y=0;
               break;
           case BOTTOM:
               mWmLayoutParams.y=screenHeight-mWmLayoutParams.height;
               break;
       }
        windowMgr.updateViewLayout(this, mWmLayoutParams);
    }

    /**
     * 更新view位置
     */
    private void updateViewPosition() {
        //更新浮动空间位置
        mWmLayoutParams.x= (int) (x-mTouchStartX); //设置空间的xy坐标 基点是左上角
        // Subtracting the press offset keeps the finger at the same spot in the button. y is also
        // raised by screenHeight/25, which is 76 px on a 1920 px screen.
        mWmLayoutParams.y= (int) (y-mTouchStartY-screenHeight/25);//设置空间的xy坐标 基点是左上角
        windowMgr.updateViewLayout(this, mWmLayoutParams);
    }

}
