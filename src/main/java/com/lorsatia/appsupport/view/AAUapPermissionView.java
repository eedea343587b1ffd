/*
 * Composite view that inflates a permission dialog layout under the theme from ResourceUtils,
 * fills its header, app name, icon and caption from XML attributes, and on its first measure
 * overlays a dimming mask with a clear circle over the reveal switch. If animateReveal is set, an
 * AnimatorSet fades the mask in and then grows the circle. Three listener classes drive it through
 * this view's public fields: FocusRadiusUpdateListener pushes each radius into focusMaskView,
 * AntiAliasToggleListener switches edge smoothing off while it grows, and CheckToggleListener
 * checks revealFocusPoint after the set ends.
 */
package com.lorsatia.appsupport.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;

import com.velnovel.android.mdm.R;

import app.hibernation2.ResourceUtils;
import androidx.appcompat.content.res.AppCompatResources;

public class AAUapPermissionView extends RelativeLayout {

    /**
     * Stays null until the first onMeasure creates it; the animation listeners dereference it.
     */
    public FocusMaskView focusMaskView;
    /**
     * Also looked up in onMeasure; while it is null, the mask and animation setup has not run yet.
     */
    public SwitchCompat revealFocusPoint;
    /**
     * Read only in the constructor and used at the first measure, so a later change has no effect
     * once setup has run.
     */
    public boolean animateReveal = false;
    public TextView dialogHeader, appName, permissionCaption;
    public AppCompatImageView appIcon;
    public ImageView backIcon;

    public AAUapPermissionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated under the wrapped theme, while the styled attributes below are
        // still read from the original context.
        Context localContext = new ContextThemeWrapper(context, ResourceUtils.getThemeResId());
        View.inflate(localContext, R.layout.dialog_data_permission, this);

        ResourceUtils.getThemeResId();
        RelativeLayout headerContainer = findViewById(R.id.dialog_header_container);
        RelativeLayout appContainer = findViewById(R.id.app_container);
        RelativeLayout permissionContainer = findViewById(R.id.permission_container);

        dialogHeader = findViewById(R.id.tv_dialog_header);
        appName = findViewById(R.id.tv_app_name);
        permissionCaption = findViewById(R.id.tv_permission_caption);
        appIcon = findViewById(R.id.iv_app_icon);
        backIcon = findViewById(R.id.iv_back_icon);

        // Without attrs, the texts keep the layout's defaults and no back icon background is set.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AAUapPermissionView);
            try {
                if (ta.hasValue(R.styleable.AAUapPermissionView_as_uap_animateReveal)) {
                    animateReveal = ta.getBoolean(R.styleable.AAUapPermissionView_as_uap_animateReveal, false);
                }

                if (ta.hasValue(R.styleable.AAUapPermissionView_as_uap_toolbarText)) {
                    setToolbarText(ta.getString(R.styleable.AAUapPermissionView_as_uap_toolbarText));
                }

                if (ta.hasValue(R.styleable.AAUapPermissionView_as_uap_appName)) {
                    setAppNameText(ta.getString(R.styleable.AAUapPermissionView_as_uap_appName));
                }

                // getResourceId returns the grey circle when the value is not a resource
                // reference; if the drawable lookup throws IllegalArgumentException, the same
                // fallback is used.
                if (ta.hasValue(R.styleable.AAUapPermissionView_as_uap_appIcon)) {
                    try {  // Try using the value from attrs
                        final int defaultDrawable = R.drawable.ic_circle_dark_gray;
                        final int resolvedId = ta.getResourceId(R.styleable.AAUapPermissionView_as_uap_appIcon, defaultDrawable);
                        Drawable drawable = AppCompatResources.getDrawable(getContext(), resolvedId);
                        setAppIcon(drawable);
                    } catch (IllegalArgumentException iae) {
                        setAppIcon(getAppIconFallbackDrawable());
                    }
                }

                // Follow OEM naming conventions if applicable (Samsung): the Samsung caption is used on Samsung devices
                final int permissionCaptionRes;
                // When both caption attributes exist, Build.MANUFACTURER decides
                // case-insensitively; otherwise whichever attribute is present wins, and -1 marks
                // that neither is.
                if (ta.hasValue(R.styleable.AAUapPermissionView_as_uap_permissionCaption) && ta.hasValue(R.styleable.AAUapPermissionView_as_uap_permissionCaptionSamsung)) {
                    permissionCaptionRes = Build.MANUFACTURER.equalsIgnoreCase("samsung") ? R.styleable.AAUapPermissionView_as_uap_permissionCaptionSamsung :
                            R.styleable.AAUapPermissionView_as_uap_permissionCaption;
                } else if (ta.hasValue(R.styleable.AAUapPermissionView_as_uap_permissionCaption)) {
                    permissionCaptionRes = R.styleable.AAUapPermissionView_as_uap_permissionCaption;
                } else if (ta.hasValue(R.styleable.AAUapPermissionView_as_uap_permissionCaptionSamsung)) {
                    permissionCaptionRes = R.styleable.AAUapPermissionView_as_uap_permissionCaptionSamsung;
                } else {
                    permissionCaptionRes = -1;
                }

                // An empty string replaces any caption text that the layout had.
                final String permissionText = permissionCaptionRes != -1 ? ta.getString(permissionCaptionRes) : "";
                setPermissionCaptionText(permissionText);

                Drawable backDrawable = getResources().getDrawable(ResourceUtils.getBackIconResId());
                backIcon.setBackground(backDrawable);
            } finally {
                // Recycling in finally releases the TypedArray even if a setter above throws.
                ta.recycle();
            }
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Setup runs once, on the first measure, because it assigns revealFocusPoint, which later
        // passes then find non-null.
        if (revealFocusPoint == null) {
            revealFocusPoint = findViewById(R.id.reveal_focus_point);
            if (focusMaskView == null && getContext() != null) {
                final float iconOffsetFromRightPx = getResources().getDimensionPixelSize(R.dimen.usage_access_dialog_icon_offset);
                // 12 dp converted to pixels and truncated to a whole number.
                final float bottomOffsetPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
                final int width = getMeasuredWidth();
                final int height = getMeasuredHeight();
                // Centre of the switch measured from the bottom-right corner, with integer halves;
                // e.g. width 1000, height 600, icon offset 48, switch 41x24, bottom offset 24
                // gives (1000-(48+20), 600-(24+12)) = (932, 564).
                PointF centerInView = new PointF(width - (iconOffsetFromRightPx + revealFocusPoint.getMeasuredWidth() / 2),
                        height - (bottomOffsetPx + revealFocusPoint.getMeasuredHeight() / 2));
                // The mask bitmap is sized to this view's first measured size and is not resized
                // later.
                focusMaskView = new FocusMaskView(getContext(), width, height, centerInView);
                ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
                ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.ALIGN_TOP);
                focusMaskView.setLayoutParams(layoutParams);
                RelativeLayout imageContainer = findViewById(R.id.screenshot_container);
                // Added last to the screenshot container, so it draws above that container's other
                // children.
                imageContainer.addView(focusMaskView);
            }

            if (animateReveal) {
                // Hidden first so the mask stays invisible through the 1000 ms start delay.
                focusMaskView.setAlpha(0f);
                final ObjectAnimator revealAnimation = ObjectAnimator.ofFloat(focusMaskView, "alpha", 0f, 1.0f)
                        .setDuration(300);
                revealAnimation.setInterpolator(new DecelerateInterpolator());
                revealAnimation.setStartDelay(1000);

                // Animates the radius from 0 to 160 px; FocusRadiusUpdateListener writes each
                // value into the mask and redraws it.
                final ObjectAnimator scaleAnimation = ObjectAnimator.ofFloat(focusMaskView, "focusRadius", 0f, (float) 160.0)
                        .setDuration(600);
                scaleAnimation.addUpdateListener(new FocusRadiusUpdateListener(this));
                scaleAnimation.addListener(new AntiAliasToggleListener(this));
                scaleAnimation.setStartDelay(200);
                // An overshoot tension of 0.8 lets the radius briefly pass 160 before settling on
                // it.
                scaleAnimation.setInterpolator(new OvershootInterpolator(.8f));

                final AnimatorSet animationSet = new AnimatorSet();
                // Timeline: 1000 ms wait, 300 ms fade, then 200 ms wait and 600 ms growth, about
                // 2.1 s in all.
                animationSet.playSequentially(revealAnimation, scaleAnimation);
                animationSet.start();
                animationSet.addListener(new CheckToggleListener(this));
            }
        }
    }

    public final void setAppNameText(String appName) {
        this.appName.setText(appName);
    }

    public final void setPermissionCaptionText(String permissionCaption) {
        this.permissionCaption.setText(permissionCaption);
    }

    public final void setToolbarText(String toolbarText) {
        this.dialogHeader.setText(toolbarText);
    }

    /**
     * These overloads take string resource ids instead of literal text.
     */
    public final void setAppNameText(@StringRes int stringRes) {
        this.appName.setText(stringRes);
    }

    public final void setPermissionCaptionText(@StringRes int stringRes) {
        this.permissionCaption.setText(stringRes);
    }

    public final void setToolbarText(@StringRes int stringRes) {
        this.dialogHeader.setText(stringRes);
    }

    private Drawable getAppIconFallbackDrawable() {
        return AppCompatResources.getDrawable(getContext(), R.drawable.ic_circle_dark_gray);
    }

    public final void setAppIcon(Drawable iconDrawable) throws IllegalArgumentException {
        this.appIcon.setImageDrawable(iconDrawable);
    }

    /**
     * Inner class, so every instance is tied to its enclosing AAUapPermissionView.
     */
    public final class FocusMaskView extends View {
        /**
         * Off-screen bitmap in which the tint and hole are composed before being copied to the
         * view's canvas; allocated once at construction.
         */
        public final Canvas maskCanvas;
        public final Paint clearPaint;
        public final Bitmap maskBitmap;
        public final PointF focusCenter;
        /**
         * Hole radius in pixels; at 0 the whole view is tinted.
         */
        public float focusRadius;

        public FocusMaskView(Context context, int width, int height, PointF focusCenter) {
            super(context);
            maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            maskCanvas = new Canvas(maskBitmap);
            this.focusCenter = focusCenter;
            this.clearPaint = new Paint();
            clearPaint.setAntiAlias(false);
            // DST_OUT removes the destination's alpha wherever the circle is drawn, which punches
            // a clear hole in the tint.
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            focusRadius = 0f;
        }

        @Override
        public final void onDraw(Canvas canvas) {
            // Erasing first stops the 0x33 tint from stacking up across frames and removes the
            // previous, smaller hole.
            maskBitmap.eraseColor(Color.TRANSPARENT);
            maskCanvas.drawColor(0x33000000);
            maskCanvas.drawCircle(focusCenter.x, focusCenter.y, focusRadius, clearPaint);
            canvas.drawBitmap(maskBitmap, 0f, 0f, null); // Draw the masked bitmap with alpha to the canvas.
        }
    }
}
