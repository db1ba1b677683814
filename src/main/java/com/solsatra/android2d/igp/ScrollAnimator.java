/*
 * Moves and draws one copy of scrolling text for an IGPTextViewScroller, which owns two instances
 * and supplies sizes, step, pause length and direction. Each draw of a running instance renders
 * the text at origin plus or minus position, then usually advances position by scrollStep. Near
 * viewWidth it holds still for pauseDuration milliseconds. Past a threshold it sets both instances
 * running, and past textWidth + viewWidth + extra it resets and stops itself.
 */
package com.solsatra.android2d.igp;

import android.graphics.Canvas;

final class ScrollAnimator
{
    final IGPTextViewScroller scroller;
    /**
     * position is the distance travelled from origin and only grows until resetScroll sets it back
     * to 0. origin is 0 for rightward scrolling and viewWidth otherwise.
     */
    float position;
    float y;
    float origin;
    /**
     * Only a running instance draws or moves. resetScroll stops it, and startScrolling restarts
     * it.
     */
    boolean running;
    /**
     * Time in milliseconds when the current pause began, or 0 when no pause is being timed.
     */
    private long lastPauseTime;
    
    private ScrollAnimator(final IGPTextViewScroller scroller) {
        this.scroller = scroller;
        this.position = 0.0f;
        this.y = 0.0f;
        this.origin = 0.0f;
        this.running = false;
        this.lastPauseTime = 0L;
    }
    
    ScrollAnimator(final IGPTextViewScroller scroller, final byte marker) {
        this(scroller);
    }
    
    /**
     * Stops this instance and returns it to position 0, with origin 0 for rightward scrolling and
     * viewWidth for leftward. The existing y is kept.
     */
    final void resetScroll() {
        this.running = false;
        this.setState(this.position = 0.0f, this.scroller.scrollRight ? 0.0f : this.scroller.viewWidth, this.y, this.running);
    }
    
    /**
     * Sets both instances running without touching their positions, so a stopped instance resumes
     * from wherever resetScroll left it.
     */
    final void startScrolling() {
        if (!this.scroller.firstScroller.running) {
            this.scroller.firstScroller.running = true;
        }
        if (!this.scroller.secondScroller.running) {
            this.scroller.secondScroller.running = true;
        }
    }
    
    final void setState(final float position, final float origin, final float y, final boolean running) {
        this.position = position;
        this.origin = origin;
        this.y = y;
        this.running = running;
        this.lastPauseTime = 0L;
    }
    
    final void draw(final Canvas canvas) {
        if (this.running) {
            float position;
            if (this.scroller.scrollRight) {
                position = this.position;
            }
            else {
                position = -this.position;
            }
            IGPTextViewScroller.drawText(this.scroller, canvas, position + this.origin, this.y);
            float extra;
            if (this.scroller.scrollRight) {
                extra = this.scroller.viewWidth / (3.0f * this.scroller.scaleFactor);
            }
            else {
                extra = 0.0f;
            }
            // The pause window spans viewWidth ± scrollStep, 2*scrollStep wide, so a position
            // advancing by scrollStep always lands in it. Position does not advance inside the
            // window. While scroller.paused is set, the start time keeps being refreshed, so the
            // wait restarts. After pauseDuration the position jumps by scrollStep + 5 to leave the
            // window: with viewWidth 300 and step 2, 299 becomes 306, past 302.
            if (this.position >= this.scroller.viewWidth - this.scroller.scrollStep && this.position <= this.scroller.viewWidth + this.scroller.scrollStep) {
                final long currentTimeMillis = System.currentTimeMillis();
                if (this.lastPauseTime == 0L || this.scroller.paused) {
                    this.lastPauseTime = currentTimeMillis;
                }
                else if (currentTimeMillis - this.lastPauseTime > this.scroller.pauseDuration) {
                    this.lastPauseTime = 0L;
                    this.position += this.scroller.scrollStep + 5;
                }
            }
            else if (this.position > this.scroller.textWidth + this.scroller.viewWidth + extra) {
                this.resetScroll();
            }
            else {
                // For example, leftward with textWidth 500 and viewWidth 400 gives a threshold of
                // 600. From then on, each frame sets both instances running.
                float threshold;
                if (this.scroller.scrollRight) {
                    threshold = extra + this.scroller.textWidth;
                }
                else {
                    threshold = this.scroller.textWidth + this.scroller.viewWidth / 4.0f;
                }
                if (this.position > threshold) {
                    this.startScrolling();
                }
                this.position += this.scroller.scrollStep;
            }
        }
    }
}
