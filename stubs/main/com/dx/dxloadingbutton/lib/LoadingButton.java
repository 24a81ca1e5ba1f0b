/*
 * Stand-in for dx LoadingButton (com.dx.dxloadingbutton.lib.LoadingButton): a button that shows a
 * loading text and takes no taps while loading, then a success mark, or its own text again after a
 * failure; the end action runs once the success or failure state is reached.
 */
package com.dx.dxloadingbutton.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class LoadingButton extends AppCompatButton {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CharSequence normalText;
    private Runnable animationEndAction;

    public LoadingButton(Context context) {
        this(context, null);
    }

    public LoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimationEndAction(Runnable action) {
        animationEndAction = action;
    }

    public void startLoading() {
        if (isEnabled()) normalText = getText();
        setEnabled(false);
        setText("加载中…");
    }

    public void loadingSuccessful() {
        setText("✓");
        animationEnded();
    }

    public void loadingFailed() {
        reset();
        animationEnded();
    }

    public void reset() {
        if (normalText != null) setText(normalText);
        setEnabled(true);
    }

    private void animationEnded() {
        handler.post(() -> {
            if (animationEndAction != null) animationEndAction.run();
        });
    }
}
