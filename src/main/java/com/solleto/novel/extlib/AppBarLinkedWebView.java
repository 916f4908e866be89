/*
 * WebView that slides an external app bar view out of sight as the user drags, and grows its own
 * height by the same amount so the freed space is filled. onTouchEvent turns finger movement into
 * a scroll delta and passes it to handleToolbar, which absorbs as much as fits into the bar offset
 * (kept between -appBarHeight and 0) through setToolbarOffset and setHeightOffset. Only the rest
 * reaches the WebView's own scrolling. On release or fling, toolbarExpand animates the bar fully
 * in or out. initialize must run before touch handling can move the bar; until appBarHeight is
 * nonzero, the bar methods only log and return.
 */
package com.solleto.novel.extlib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;

public class AppBarLinkedWebView extends WebView {

    /**
     * Only onFling is overridden, so this detector is used solely to catch flings.
     */
    private GestureDetector gestureDetector;

    /**
     * Becomes true once movement passes touchSlop or a fling fires; it decides whether ACTION_UP
     * snaps the bar and whether long clicks are swallowed.
     */
    private boolean isBeingDragged;
    /**
     * Set by onFling so that ACTION_UP does not snap the bar a second time.
     */
    private boolean isFlinging;
    private float startX;
    private float startY;
    private float lastTouchY;
    private float lastTouchX;

    private View appBarLayout;
    private boolean isToolbarFixed;
    private boolean isImmediateExpand = false;
    private boolean isScrollBegin = false;
    private int touchSlop;
    /**
     * Current bar translation, clamped to [-appBarHeight, 0]; 0 means fully shown, -appBarHeight
     * fully hidden.
     */
    private int appBarOffset = 0;
    private int appBarHeight = 0;
    /**
     * Height with the bar fully shown; the view's height is kept at baseHeight - appBarOffset.
     */
    private int baseHeight;
    /**
     * Each gesture starts this at the fractional part of the down y; every height change made by
     * setHeightOffset is then added to it.
     */
    private double heightCompensation = 0.0;
    /**
     * Height difference from the last setHeightOffset call, reset to 0 at every ACTION_MOVE.
     */
    private int heightChanged;

    /**
     * Recomputed at each ACTION_DOWN; while true, drags and flings leave the bar where it is.
     */
    private boolean forceExpandToolbar;
    /**
     * While true, ACTION_MOVE events are consumed without scrolling; each ACTION_DOWN resets it.
     */
    boolean stop = false;

    public AppBarLinkedWebView(Context context) {
        super(context);
        init(context);
    }

    public AppBarLinkedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AppBarLinkedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void addCompensation(int d){
        heightCompensation += d;
    }

    /**
     * Snaps to the nearer end: with appBarHeight 100, offset -40 is above -50 and expands, while
     * -60 collapses.
     */
    private void finalizeToolbarExpand(){
        toolbarExpand((appBarOffset > (-appBarHeight / 2)));
    }

    private int getTargetOffset(boolean isExpand) {
        return isExpand ? 0 : -appBarHeight;
    }

    /**
     * Positive dy means content should scroll up, which pushes the bar upward. The clamped new
     * offset is old - dy, and dy is reduced by what the bar took. Example with height 100 at
     * offset 0: dy 30 gives offset -30 and returns 0, while dy 130 clamps to -100 and returns 30
     * for the WebView. With the bar at -50, dy -20 gives -30 and returns 0.
     */
    private int handleToolbar(int dy,MotionEvent ev){
        if (isToolbarFixed) {
            return dy;
        }
        if (forceExpandToolbar) {
            return dy;
        }
        // In immediate mode the bar does not follow the finger; it moves only on release, in
        // toolbarExpand.
        if (isImmediateExpand) {
            return dy;
        }

        if (appBarHeight == 0) {
            Log.w("LinkedWV","appBarHeight is not set");
            return dy;
        }

        int oldOffset = appBarOffset;


        int moveToOffset = oldOffset - dy;
        if (moveToOffset < -appBarHeight) {
            moveToOffset = -appBarHeight;
        } else if (moveToOffset > 0) {
            moveToOffset = 0;
        }
        Log.d("LinkedWV","moveY: "+dy+" offset:"+moveToOffset+" comp:"+heightCompensation);

        if (oldOffset != moveToOffset) {
            setToolbarOffset(moveToOffset);
            dy += (moveToOffset - oldOffset);

            Log.d("TEST25", "TOOLBAR: diff: " + (moveToOffset - oldOffset) + " remain: " + dy + " comp:"+heightCompensation);
        }

        return dy;
    }

    @Override
    public boolean performLongClick() {
        // Returning true here keeps a drag from also firing a long click.
        if (isBeingDragged) {
            return true;
        }
        Log.d("TEST23", "performLongClick");
        return super.performLongClick();
    }

    private void init(Context context) {
        setOverScrollMode(View.OVER_SCROLL_NEVER);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // GestureDetector reports velocities in pixels per second, with a positive velocityY for a
        // downward finger. The fling is replayed on the page with negated velocity. Slow flings
        // under 1000 snap to the nearer end, and faster ones hide or show the bar by direction.
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
                isBeingDragged = true;
                isFlinging = true;
                flingScroll((int) (-velocityX), (int) (-velocityY));
                if (isImmediateExpand) {
                    return true;
                }

                if( Math.abs(velocityY)<1000 ) {
                    finalizeToolbarExpand();
                } else {
                    toolbarExpand(velocityY > 0);
                }
                return true;
            }
        });
    }

    /**
     * The view must already have layout params, because setBaseHeight reads and changes them;
     * appBarHeight 0 leaves the bar logic disabled.
     */
    public void initialize(View appBarLayout,int appBarHeight,int baseHeight) {
        this.appBarLayout = appBarLayout;
        this.appBarHeight = appBarHeight;
        this.setBaseHeight(baseHeight);
    }

    private void setBaseHeight(int baseHeight){
        Log.d("AppBarLinkedWebView","setBaseHeight: "+baseHeight);
        this.baseHeight = baseHeight;
        ViewGroup.LayoutParams param = this.getLayoutParams();
        param.height = this.baseHeight;
        this.setLayoutParams(param);
    }

    /**
     * Sets the height to baseHeight + offset and records the change. Example: baseHeight 1000,
     * current height 1020 and offset 40 give height 1040 and diff 20.
     */
    private void setHeightOffset(int offset){
        ViewGroup.LayoutParams param = this.getLayoutParams();
        int diff = baseHeight +offset - param.height;
        param.height = baseHeight +offset;
        this.setLayoutParams(param);
        addCompensation(diff);
        heightChanged = diff;

    }

    /**
     * The translation and the height move together: offset -30 makes the view baseHeight + 30
     * tall, so it grows by exactly what the bar slid away.
     */
    private void setToolbarOffset(int offset) {
        appBarLayout.setTranslationY(offset);
        appBarOffset = offset;
        setHeightOffset(-offset);
    }

    /**
     * Animates over 100 ms toward 0 or -appBarHeight. Normal mode calls setToolbarOffset on every
     * frame, so the height tracks the bar. Immediate mode only translates the bar during the
     * animation and applies the height change and scrollBy(diff) in one step. On expand that step
     * follows the slide; on collapse it comes first. Example: collapsing from 0 with height 100
     * gives diff -100.
     */
    private void toolbarExpand(boolean isExpand) {
        Log.d("LinkedWV","toolbarExpand: "+isExpand);
        if (forceExpandToolbar) {
            return;
        }
        if (appBarHeight == 0) {
            Log.w("LinkedWV","toolbarExpand: appBarHeight is not set");
            return;
        }
        int oldOffset = appBarOffset;
        int targetOffset = getTargetOffset(isExpand);
        int diff = targetOffset - oldOffset;
        if (isImmediateExpand) {
            if(isExpand){
                ValueAnimator ani = ValueAnimator.ofInt(oldOffset, targetOffset);
                ani.setDuration(100);
                ani.addUpdateListener(updated -> {
                    int offset = (int) updated.getAnimatedValue();
                    appBarLayout.setTranslationY(offset);
                    appBarOffset = offset;
                });
                ani.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setHeightOffset(-targetOffset);
                        scrollBy(0,diff);
                    }
                });
                ani.start();
            } else {
                //scroll and height first
                setHeightOffset(-targetOffset);
                scrollBy(0,diff);

                //move
                ValueAnimator ani = ValueAnimator.ofInt(oldOffset, targetOffset);
                ani.setDuration(100);
                ani.addUpdateListener(updated -> {
                    int offset = (int) updated.getAnimatedValue();
                    appBarLayout.setTranslationY(offset);
                    appBarOffset = offset;
                });
                ani.start();
            }
        } else {
            ValueAnimator ani = ValueAnimator.ofInt(oldOffset, targetOffset);
            ani.setDuration(100);
            ani.addUpdateListener(updated -> {
                int offset = (int) updated.getAnimatedValue();
                setToolbarOffset(offset);
            });
            ani.start();
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The detector sees every event first, so on ACTION_UP onFling has already run and set
        // isFlinging before the switch below checks it.
        gestureDetector.onTouchEvent(ev);

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if(getScrollY() < 0){
                    scrollTo(getScrollX(), 0);
                }
                startX = ev.getX();
                startY = ev.getY();
                // The down y is shifted onto a whole pixel: y 412.75 leaves compensation 0.75 and
                // a y of 412.0.
                heightCompensation = startY % 1;
                ev.offsetLocation(0,-(float)heightCompensation);
                startY = ev.getY();
                lastTouchY = ev.getY();
                lastTouchX = ev.getX();
                isBeingDragged = false;
                isFlinging = false;
                isScrollBegin = false;
                stop = false;

                flingScroll(0, 0);

                if (isToolbarFixed) {
                    forceExpandToolbar = true;
                } else {
                    // Short pages keep the bar shown: with baseHeight 1000, a scroll range of 1800
                    // (no more than 2000) forces expansion.
                    forceExpandToolbar = computeVerticalScrollRange() <= baseHeight * 2;
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if(stop){
                    return true;
                }
                float x = ev.getX();
                float y = ev.getY();
                float moveY = y - lastTouchY;

                if (!isBeingDragged) {

                    // The drag starts once either axis passes touchSlop. The slop is then taken
                    // off the first vertical delta so content does not jump: with slop 8 and octY
                    // 12, moveY becomes 4.
                    int octY = (int) (y - startY);
                    int octX = (int) (x - startX);
                    if (Math.abs(octY) > touchSlop || (Math.abs(octX)) > touchSlop) {
                        isBeingDragged = true;
                        if (touchSlop < octY) {
                            moveY -= touchSlop;
                            Log.d("TEST25", "移動開始A:" + lastTouchY + " sy:" + octY);
                        } else if(octY < -touchSlop){
                            moveY += touchSlop;
                            Log.d("TEST25", "移動開始B:" + lastTouchY + " sy:" + octY);
                        } else {
                            Log.d("TEST25", "移動開始C:" + lastTouchY + " sy:" + octY);
                        }
                        if(touchSlop<octX){
                            lastTouchX = startX+touchSlop;
                        } else if(-touchSlop>octX){
                            lastTouchX = startX-touchSlop;
                        } else {
                            lastTouchX = x;
                        }
                    }
                }
                // The scroll delta is the negative of the finger movement; after handleToolbar,
                // only the part the bar did not absorb remains.
                float scrollDy = isBeingDragged ? -moveY : 0;
                heightChanged = 0;
                if (isBeingDragged) {
                    scrollDy = handleToolbar((int) scrollDy,ev);
                }
                // Marks the first nonzero scroll of a gesture in immediate mode.
                if(isImmediateExpand  && scrollDy != 0 && !isScrollBegin){
                    Log.d("TEST25","scrollBegin:"+scrollDy);
                    isScrollBegin = true;
                    Log.d("TEST25","scrollBegin: "+scrollDy);
                }
                if(scrollDy!=0){
                    Log.d("TEST25","scroll*: "+scrollDy);
                }

                //ツールバーの移動分だけタッチ位置を補正する
                ev.offsetLocation(0,-moveY - scrollDy);
                lastTouchY = ev.getY();
                lastTouchX = x;
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // A finished drag is consumed here, so the WebView never receives this up event as
                // a click.
                if (isBeingDragged) {

                    Log.d("TEST25", "終了: dy: " + (ev.getY() - startY) + " fling? " + isFlinging + " y " + ev.getY());
                    // In immediate mode the net direction of the whole gesture decides: pulled up
                    // collapses, pulled down expands.
                    if (isImmediateExpand) {
                        if (ev.getY() - startY < 0) {//dyがマイナス→上に引く→収縮
                            toolbarExpand(false);
                        } else {                    //dyがプラス→下に引く→展開
                            toolbarExpand(true);
                        }
                    } else if (!isFlinging) {
                        finalizeToolbarExpand();
                    }
                    return true;
                }
                break;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Jumps straight to the end position without animation; forceExpandToolbar is not checked, but
     * a fixed bar is left alone.
     */
    public void setToolbarExpanded(boolean isExpand) {
        if (appBarHeight == 0) {
            Log.w("LinkedWV","setToolbarExpanded: appBarHeight is not set");
            return;
        }
        if(isToolbarFixed)return;
        int offset = getTargetOffset(isExpand);

        Log.d("LinkedWV","setToolbarExpanded: "+isExpand+" offset: "+offset);
        setToolbarOffset(offset);
    }

    /**
     * When true, the bar ignores finger movement and only toggles on release or fling.
     */
    public void setImmediateExpand(boolean isImmediateExpand) {
        this.isImmediateExpand = isImmediateExpand;
    }

    public void setToolbarFixed(boolean isToolbarFixed) {
        this.isToolbarFixed = isToolbarFixed;
    }
}
