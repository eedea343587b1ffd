/*
 * Callback that receives a carousel mask's horizontal position as a float.
 */
package carousel;

public interface CarouselMaskListener {
    void setMaskXPercentage(float progress);
}
