package com.solleto.novel.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.snackbar.Snackbar;
import com.solleto.novel.R;

/**
 * Text view of SafeEpisode2Activity. A single tap is reported to OnSingleTapListener. A long press
 * starts text selection only while selection is enabled; on copy-limited pages it shows a message
 * instead.
 */
public class EpisodeTextView extends AppCompatTextView {

    public interface OnSingleTapListener {
        void onSingleTap();
    }

    private OnSingleTapListener onSingleTapListener;
    private boolean enableSelectText = true;
    private boolean limitSelectTextForUrl = false;
    private GestureDetector gestureDetector;

    public EpisodeTextView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public EpisodeTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EpisodeTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onSingleTapListener != null) {
                    onSingleTapListener.onSingleTap();
                    return true;
                }
                return super.onSingleTapConfirmed(e);
            }
        });
    }

    public void setOnSingleTapListener(OnSingleTapListener listener) {
        this.onSingleTapListener = listener;
    }

    public void setEnableSelectText(boolean enableSelectText) {
        this.enableSelectText = enableSelectText;
    }

    /**
     * true on pages whose site limits copying; a long press then explains why nothing is selected.
     */
    public void setLimitSelectTextForUrl(boolean limitSelectTextForUrl) {
        this.limitSelectTextForUrl = limitSelectTextForUrl;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performLongClick() {
        // The press is consumed without starting the selection.
        if (!enableSelectText) {
            if (limitSelectTextForUrl) {
                Snackbar.make(this, R.string.limit_select_text_error, Snackbar.LENGTH_SHORT).show();
            }
            return true;
        }
        return super.performLongClick();
    }
}
