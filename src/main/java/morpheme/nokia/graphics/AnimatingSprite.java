/*
 * Adds frame animation to Sprite. startAnimation takes a list of frame numbers and per-step delays
 * and shows the starting step at once. update, called with the current time, moves one step each
 * time that step's delay has passed. Steps run forwards or backwards and either wrap to the other
 * end or stop there. update returns true whenever it set a frame, so the caller can tell a repaint
 * is needed.
 */
package morpheme.nokia.graphics;

import javax.microedition.lcdui.Image;

public class AnimatingSprite extends Sprite {
    public boolean animating;
    public boolean forwards;
    public boolean loop;
    public int animationIndex;
    public int animationLength;
    public byte[] animationFrames;
    public int[] animationDelays;
    public long updateTime;

    public AnimatingSprite(Image i, int w, int h) {
        this(i, w, h, true);
    }

    public AnimatingSprite(Image i, int tileWidth, int tileHeight, boolean dirtyDefault) {
        super(i, tileWidth, tileHeight, dirtyDefault);
    }

    public boolean isAnimating() {
        return animating;
    }

    /**
     * frames and delays are read with the same index, so delays must be at least as long as
     * frames. startOfAnimation must be a valid index into both.
     */
    public void startAnimation(int startOfAnimation, byte[] frames, int[] delays, boolean forwards, boolean loop) {
        animationFrames = frames;
        animationDelays = delays;
        animationLength = animationFrames.length;
        this.animating = true;
        this.animationIndex = startOfAnimation;
        this.loop = loop;
        this.forwards = forwards;
        updateSprite(System.currentTimeMillis());
    }

    public void stopAnimation() {
        animating = false;
    }

    private void updateSprite(long currentTime) {
        // updateTime is the deadline for the current step. For example, a delay of 100 at time
        // 5000 gives 5100, and update only advances once currentTime is above 5100.
        updateTime = currentTime + animationDelays[animationIndex];
        setFrame(animationFrames[animationIndex]);
    }

    public boolean update(long currentTime) {
        if (animating) {
            if (currentTime > updateTime) {
                if (forwards) {
                    // At the final step without loop, animating is cleared, but updateSprite below
                    // still runs once more. It reshows the same frame, and update returns true
                    // that one time.
                    if (animationIndex >= animationLength - 1) {
                        if (!loop) {
                            animating = false;
                        } else {
                            animationIndex = 0;
                        }
                    } else {
                        animationIndex++;
                    }
                } else {
                    if (animationIndex <= 0) {
                        if (!loop) {
                            animating = false;
                        } else {
                            animationIndex = animationLength - 1;
                        }
                    } else {
                        animationIndex--;
                    }
                }
                updateSprite(currentTime);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

}
