package com.talrolia.ezgc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;

import com.talrolia.ezgc.Constants;
import com.talrolia.ezgc.R;
import com.talrolia.ezgc.utils.PreferencesUtil;

/**
 * Sub widget item of TabHost, TabItem.
 */
public class TabItem extends View {

    /**
     * TabHost parent view which holds this item.
     */
    private TabHost mParent;

    /**
     * Text paint.
     */
    private Paint mTextPaint;

    /**
     * Pixel number of ascend width off the Text to the TabItem.
     */
    private int mAscend;

    /**
     * Height of Text.
     */
    private int mTextHeight;

    /**
     * Width of screen.
     */
    private int mScreenWidth;

    /**
     * Icon of normal state.
     */
    private Drawable mIcon_normal;

    private Drawable mIcon_up;

    private Drawable mIcon_press;

    private Drawable mIcon_down;

    /**
     * Item height.
     */
    private int mItemHeight;

    /**
     * Item width.
     */
    private int mItemWidth;

    /**
     * Top Margin.
     */
    private int mTopMargin = 5;

    /**
     * Background.
     */
    private Drawable mBackground;

    private String mTag;

    private Context mContext;

    private PreferencesUtil preferences;

    private boolean isKeyDown;

    /**
     * Constructor.
     * 
     * @param context Context of View.
     * @param parent Parent TabHost.
     * @param label Label of TabItem Text.
     */
    public TabItem(Context context, TabHost parent, String label) {
        super(context);
        this.mParent = parent;
        this.mTag = label;
        mContext = context;

        preferences = PreferencesUtil.getInstance(mContext);
        // The handle opened here is the one setKeyIcon reads later without fetching it again, so
        // it must be set before any icon call.
        preferences.openXML(Constants.markId, "config");

        // Parameter initialization.
        initLabelView();

    }

    /**
     * Parameter initialization.
     */
    private final void initLabelView() {
        // The top padding only affects the height through the background term in measureHeight.
        setPadding(0, 5, 0, 0);

        // 使用getApplicationContext()方法可以获取到一个全局的Context参数，当我们需要使用Context参数时，
        // 但是又不想因此而产生内存泄漏问题，就可以使用getApplicationContext()方法。
        // 不过不要总是想着使用getApplicationContext()方法来避免内存泄漏，通常在一些生命周期比较短的引用中就不必使用生命周期
        // 比较长的引用了，直接使用参数中传入的Context就可以了。
        DisplayMetrics dm = mContext.getApplicationContext().getResources()
                .getDisplayMetrics();

        // Get width of screen.
        mScreenWidth = dm.widthPixels;

        // Text style initialization.
        mTextPaint = new Paint();

        mTextPaint.setAntiAlias(true);

        // Only language type 1 uses the smaller 10 size; every other value uses size 12.
        if (Constants.LANGUAGE_TYPE == 1) {
            mTextPaint.setTextSize(mContext.getResources().getDimension(
                    R.dimen.font_size_10));
        } else {
            mTextPaint.setTextSize(mContext.getResources().getDimension(
                    R.dimen.font_size_12));
        }

        mTextPaint.setFakeBoldText(false);

        mTextPaint.setColor(mContext.getResources().getColor(R.color.tab_name_color));

        mTextPaint.setTextAlign(Paint.Align.CENTER);

        // Calculation the height of Text.
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Ascent is negative, so descent - ascent is the full line height. For example, ascent
        // -11.1 and descent 2.9 give ceil(14.0) + 2 = 16.
        mTextHeight = (int) Math.ceil(fm.descent - fm.ascent) + 2;
    }

    /**
     * Set icon according to setUI theme.
     * 
     * @param icon_ids Icon of the item.
     */
    public void setIcons(int[] icon_ids) {
        // icon_ids needs at least two entries: [0] is the normal icon and [1] the pressed one. A
        // theme id other than 0, 1 or 2 keeps the previous background.
        preferences = PreferencesUtil.getInstance(mContext);
        mIcon_normal = mContext.getResources().getDrawable(icon_ids[0]);
        mIcon_press = mContext.getResources().getDrawable(icon_ids[1]);

        long setUI_id = preferences.getLong("setUI_id",
                Constants.SETUITYPEID);
        switch ((int) setUI_id) {
            case 0:
                mBackground = mContext.getResources().getDrawable(
                        R.drawable.tab_select_bg);
                break;
            case 1:
                mBackground = mContext.getResources().getDrawable(
                        R.drawable.tab_select_bg_white);
                break;
            case 2:
                mBackground = mContext.getResources().getDrawable(
                        R.drawable.tab_select_bg_blue);
                break;
        }

        // The measured height depends on icon and background intrinsic heights, so a new layout
        // pass is needed as well as a redraw.
        requestLayout();
        invalidate();
    }

    /**
     * Only the pressed icon is replaced: state true takes icon_ids[0], false takes icon_ids[1].
     * The normal icon stays as setIcons left it.
     */
    public void setKeyIcon(int[] icon_ids, boolean state) {

        if (state) {
            mIcon_press = mContext.getResources().getDrawable(icon_ids[0]);
        } else {
            mIcon_press = mContext.getResources().getDrawable(icon_ids[1]);
        }

        long setUI_id = preferences.getLong("setUI_id",
                Constants.SETUITYPEID);
        switch ((int) setUI_id) {
            case 0:
                mBackground = mContext.getResources().getDrawable(
                        R.drawable.tab_select_bg);
                break;
            case 1:
                mBackground = mContext.getResources().getDrawable(
                        R.drawable.tab_select_bg_white);
                break;
            case 2:
                mBackground = mContext.getResources().getDrawable(
                        R.drawable.tab_select_bg_blue);
                break;
        }

        requestLayout();
        invalidate();

    }

    public void setKeyType(boolean state) {

    }

    /**
     * Make sure the size of the control, call setMeasuredDimension in the end
     * to store the result.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are not used; both sizes come only from the screen width, the icons
        // and the text.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(measureWidth(widthMeasureSpec),
                measureHeight(heightMeasureSpec));
    }

    /**
     * Measure width of per TabItem.
     * 
     * @param width Width measure spec.
     * @return Width of the item.
     */
    private int measureWidth(int width) {

        int length = mParent.getTabWidget().getChildCount();
        int totalPaddingLeft = mParent.getTabWidget().getPaddingLeft();
        // Integer division. For example, screen 480, padding 0 and 4 tabs give 480 * 2 / 5 = 192
        // px per item.
        mItemWidth = (mScreenWidth - 2 * totalPaddingLeft) * 2 / (length + 1);

        return mItemWidth;
    }

    /**
     * Measure height of per TabItem.
     * 
     * @param height Height measure spec.
     * @return Height of the item.
     */
    private int measureHeight(int height) {

        int BackgroundHeight = 0;
        if (null != mBackground) {
            BackgroundHeight = mBackground.getIntrinsicHeight();
        }

        // mIcon_normal must be set by setIcons before the first measure. For example, icon 48 +
        // text 16 + 2 * 5 = 74, which beats 5 padding + 60 background = 65.
        int contextHeight = mIcon_normal.getIntrinsicHeight() + mTextHeight
                + 2 * mTopMargin;
        int contentWidthHeight = getPaddingTop() + BackgroundHeight
                + getPaddingBottom();

        mItemHeight = Math.max(contextHeight, contentWidthHeight);

        return mItemHeight;
    }

    /**
     * Draw background image.
     * 
     * @param canvas Canvas,2D graphics rendering object.
     */
    private void drawBackground(Canvas canvas) {
        mBackground.setBounds(0, 0, mItemWidth, mItemHeight);
        mBackground.draw(canvas);
    }

    /**
     * Draw icon on the canvas.
     * 
     * @param canvas Canvas.
     * @param selected Is the icon is selected.
     */
    private void drawIcon(Canvas canvas, boolean selected) {
        int iconWidth = mIcon_press.getIntrinsicWidth();
        int user_left_margin = 0;
        // An icon wider than the item is squeezed to the item width. Otherwise it is centered
        // horizontally.
        if (iconWidth > mItemWidth) {
            iconWidth = mItemWidth;
        } else {
            user_left_margin = (mItemWidth - iconWidth) / 2;
        }
        int user_top_margin = mTopMargin;
        // A quarter of the leftover height. For example, (90 - 48 - 16) / 4 = 6. onDraw reuses
        // mAscend for the text baseline, so this must run before the text is drawn.
        mAscend = (mItemHeight - mIcon_normal.getIntrinsicHeight() - mTextHeight) / 4;
        user_top_margin = user_top_margin + mAscend;

        Drawable resDrawable;
        if (!selected) {
            resDrawable = mIcon_normal;
        }
        else
        {
            resDrawable = mIcon_press;
        }
        resDrawable.setBounds(user_left_margin, user_top_margin,
                              user_left_margin + iconWidth,
                              user_top_margin + resDrawable.getIntrinsicHeight());

        resDrawable.draw(canvas);
    }

    /**
     * Draw the TabItem.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Turning off the drawing cache makes selection changes repaint instead of reusing a
        // cached bitmap.
        setWillNotCacheDrawing(true);

        // The current tab draws its background and the pressed icon.
        boolean bEnabled = true;
        // The tab tag is the label given to the constructor, so the item is current when the
        // labels match.
        if (mParent != null && mParent.getCurrentTabTag().equals(mTag)) {
            if (null != mIcon_normal) {
                bEnabled = false;
                drawBackground(canvas);
            }
        }

        // Draw icon on canvas.
        drawIcon(canvas, !bEnabled);

        // If the text is valid, draw the text on the canvas.
        if (null != mTag) {

            int user_left_margin = mItemWidth / 2;
            // Baseline y. With the numbers above: 48 + 5 + 6 * 3 + 16 / 2 = 79.
            int user_top_margin = mIcon_normal.getIntrinsicHeight()
                    + mTopMargin + mAscend * 3 + mTextHeight / 2;

            if (!bEnabled) {
                // Selected text is white. Otherwise the color follows the theme, and ids outside 0
                // to 2 keep the last color.
                mTextPaint.setColor(0xffffffff);
            } else {
                PreferencesUtil preferences = PreferencesUtil
                        .getInstance(mContext);
                long setUI_id = preferences.getLong("setUI_id",
                        Constants.SETUITYPEID);

                switch ((int) setUI_id) {
                    case 0:
                        mTextPaint.setColor(0xff888888);
                        break;
                    case 1:
                        mTextPaint.setColor(0xff000000);
                        break;
                    case 2:
                        mTextPaint.setColor(0xffffffff);
                        break;
                }

            }

            float strwidTatal = mTextPaint.measureText(mTag);

            Rect rect = new Rect();
            // Only the first character is measured, and it serves as the width of every character.
            // The label must be non-empty here.
            mTextPaint.getTextBounds(mTag, 0, 1, rect);
            float strwid = rect.width();

            // Too wide: cut the label by the first char width and append "..".
            if (strwidTatal > mItemWidth) {
                // Leaves room for "..". For example, a 192 px item and a 12 px first char give 16
                // - 2 = 14 chars kept.
                int num = Math.min((int) (mItemWidth / strwid) - 2, mTag.length());
                String strPar = mTag.substring(0, num);
                String strTag = strPar + "..";
                canvas.drawText(strTag, user_left_margin, user_top_margin,
                        mTextPaint);
            } else {
                canvas.drawText(mTag, user_left_margin, user_top_margin,
                        mTextPaint);
            }

        }

    }
}
