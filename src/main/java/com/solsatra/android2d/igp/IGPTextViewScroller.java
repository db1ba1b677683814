package com.solsatra.android2d.igp;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The hint line of a game row: its text runs across the view as a marquee, drawn by two
 * ScrollAnimator runners so that the next copy follows the one leaving. It scrolls while the view
 * is selected, from its start, holds when the text reaches its start, and runs rightwards for
 * right-to-left text.
 */
public class IGPTextViewScroller extends TextView
{
    boolean rightToLeft = false;
    boolean scrollRight = false;
    boolean paused = false;
    float viewWidth = 0.0f;
    float textWidth = 0.0f;
    float scaleFactor;
    float scrollStep;
    long pauseDuration = 1500L;
    ScrollAnimator firstScroller = new ScrollAnimator(this, (byte)0);
    ScrollAnimator secondScroller = new ScrollAnimator(this, (byte)0);
    
    public IGPTextViewScroller(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.scaleFactor = context.getResources().getDisplayMetrics().density;
        this.scrollStep = 2.0f * this.scaleFactor;
    }
    
    static void drawText(final IGPTextViewScroller scroller, final Canvas canvas, final float x, final float y) {
        canvas.drawText(scroller.getText().toString(), x, y, scroller.getPaint());
    }
    
    @Override
    protected void onDraw(final Canvas canvas) {
        this.viewWidth = getWidth();
        this.textWidth = getPaint().measureText(getText().toString());
        this.scrollRight = this.rightToLeft;
        this.paused = !isSelected();
        getPaint().setColor(getCurrentTextColor());
        final float origin = this.scrollRight ? 0.0f : this.viewWidth;
        final float y = getBaseline();
        this.firstScroller.origin = this.secondScroller.origin = origin;
        this.firstScroller.y = this.secondScroller.y = y;
        if (!this.firstScroller.running && !this.secondScroller.running) {
            final float start = this.scrollRight ? this.viewWidth - this.textWidth : 0.0f;
            if (!isSelected()) {
                drawText(this, canvas, start, y);
                return;
            }
            // The first run starts from the text's place, where it holds before it scrolls.
            this.firstScroller.running = true;
            this.firstScroller.position = this.scrollRight ? start : this.viewWidth - start;
        }
        this.firstScroller.draw(canvas);
        this.secondScroller.draw(canvas);
        invalidate();
    }
    
    @Override
    public Parcelable onSaveInstanceState() {
        final TextScrollSavedState state = new TextScrollSavedState(super.onSaveInstanceState());
        state.checked = this.firstScroller.running;
        state.offset = this.firstScroller.position;
        return state;
    }
    
    @Override
    public void onRestoreInstanceState(final Parcelable state) {
        if (!(state instanceof TextScrollSavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        final TextScrollSavedState saved = (TextScrollSavedState)state;
        super.onRestoreInstanceState(saved.getSuperState());
        this.firstScroller.running = saved.checked;
        this.firstScroller.position = saved.offset;
    }
}
