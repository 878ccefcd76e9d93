/*
 * Base fragment that wraps subclass content in a header bar built in code, and offers helpers to
 * customise that bar. onCreate caches the host BaseActivity, the screen size and a BitmapUtils
 * loader. onCreateView then calls initActionBar to build the header and content containers once,
 * and lets subclasses fill contentLayout through addChildView and addChildViewAfter. The built
 * view is kept in contentView and reused when the view is requested again. The title, logo, left
 * and right helpers act on views created in initActionBar, so they need onCreateView to have run
 * first; onResume reapplies the default title style each time.
 */
package com.ixrimex.app.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextPaint;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrimex.app.sdk.R;
import com.lidroid.xutils.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;

public class BaseFragment extends Fragment {

    /**
     * 是否显示标题栏透明标志,如果不设置默认为不透明
     */
    public static final String TITLE_TRANSPARENT_FLAG = "TITLE_TRANSPARENT_FLAG";
    /**
     * 标题栏透明
     */
    public final static int TITLE_TRANSPARENT = 0;
    /**
     * 标题栏不透明
     */
    public final static int TITLE_NOTRANSPARENT = 1;
    public final static String SHAREPATH = "app_share";
    public SharedPreferences abSharedPreferences = null;
    public LayoutParams layoutParamsFF = null;
    public LayoutParams layoutParamsFW = null;
    public LayoutParams layoutParamsWF = null;
    public LayoutParams layoutParamsWW = null;
    protected ImageView logoView = null;
    protected ImageView logoLineView = null;
    public RelativeLayout ab_base = null;
    protected LinearLayout titleLayout = null;
    protected LinearLayout titleTextLayout = null;
    protected BaseActivity act;
    protected RelativeLayout contentLayout = null;
    protected Button titleTextBtn = null;
    protected LinearLayout rightLayout = null;
    /**
     * Fallback screen size in pixels, replaced by the real display size in onCreate.
     */
    public int displayWidth = 320;
    public int displayHeight = 480;
    public LayoutInflater mInflater;
    /**
     * 标题
     */
    private static final int titleLayoutID = 1;
    /**
     * Square size taken from the icon_img dimension, shared by the logo and right-side icon views.
     */
    private LayoutParams iconHeightLL;
    private LinearLayout leftLayout;
    private WindowManager mWindowManager = null;
    /**
     * Never changed within this class, so onCreateView takes the header-building branch.
     */
    private boolean hasActionBar = true;
    private LinearLayout.LayoutParams titleTextLayoutParams = null;
    private LinearLayout.LayoutParams rightViewLayoutParams = null;
    public BitmapUtils fb;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host activity to be a BaseActivity; any other host throws
        // ClassCastException here.
        act = (BaseActivity) getActivity();

        mWindowManager = act.getWindowManager();
        Display display = mWindowManager.getDefaultDisplay();
        // Pixel size of the default display, replacing the 320x480 defaults.
        displayWidth = display.getWidth();
        displayHeight = display.getHeight();
        fb = BitmapHelp.getBitmapUtils(act);
        //配置加载中显示的图片
        fb.configDefaultLoadingImage(R.drawable.image_no);
        //配置加载图片失败的图片
        fb.configDefaultLoadFailedImage(R.drawable.image_no);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View ll_root;
        if (hasActionBar) {
            // contentView is built only on the first call, and later calls reuse it.
            if (contentView == null) {
                initActionBar();
                contentView = new LinearLayout(act);
                contentView.setLayoutParams(layoutParamsFF);
                contentView.setClickable(true);
                contentLayout.setClickable(true);
                // ab_base, which holds the header and the content, becomes the single child of the
                // root LinearLayout.
                contentView.addView(ab_base, layoutParamsFF);
                contentLayout.setBackgroundResource(R.color.white);
                // Subclass hook that receives the empty contentLayout to add views into. It runs
                // before ViewUtils.inject so injected fields can find the views the subclass
                // added, and addChildViewAfter runs after injection so it can use those fields.
                addChildView(contentLayout);
                //注入视图
                ViewUtils.inject(this, contentView);
                //初始化内容
                addChildViewAfter();
            } else {
                // A view can have only one parent, so the cached root is detached from its
                // previous container before it is returned again; adding it while still attached
                // would throw.
                ViewGroup parent = (ViewGroup) contentView.getParent();
                if (parent != null) {
                    parent.removeView(contentView);
                }
            }
            ll_root = contentView;
        } else {
            ll_root = super.onCreateView(inflater, container, savedInstanceState);
        }
        return ll_root;
    }

    /**
     * Empty by default; subclasses add their content views to the given parent here.
     */
    public void addChildView(ViewGroup parent) {
    }

    /**
     * Empty by default; called after view injection, once the subclass's content exists.
     */
    public void addChildViewAfter() {
    }


    /**
     * Builds the header and content containers and the shared layout params; it must run before
     * anything uses layoutParamsFF or the header views, and onCreateView calls it once.
     */
    public void initActionBar() {
        mInflater = LayoutInflater.from(act);
        layoutParamsFF = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParamsFW = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamsWF = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParamsWW = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        iconHeightLL = new LayoutParams(getResources()
                .getDimensionPixelSize(R.dimen.icon_img), getResources()
                .getDimensionPixelSize(R.dimen.icon_img));

        /** 标题布局 */
        titleTextLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
        // Weight 1 lets the title area take all the width left after the left and right layouts,
        // which have weight 0, and the logo views.
        titleTextLayoutParams.gravity = Gravity.CENTER_VERTICAL;

        /** 右边布局 */
        rightViewLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0);
        rightViewLayoutParams.gravity = Gravity.CENTER_VERTICAL;

        // 整个activity
        ab_base = new RelativeLayout(act);
        ab_base.setBackgroundResource(R.color.white);
        ab_base.setBackgroundColor(Color.WHITE);
        // 标题
        titleLayout = new LinearLayout(act);
        titleLayout.setMinimumHeight(getResources().getDimensionPixelSize(
                R.dimen.icon_img));
        // This id is what RelativeLayout.BELOW refers to when the title is opaque.
        titleLayout.setId(titleLayoutID);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        titleLayout.setGravity(Gravity.CENTER_VERTICAL);
        titleLayout.setPadding(0, 0, 0, 0);

        // 内容
        contentLayout = new RelativeLayout(act);
        contentLayout.setPadding(0, 0, 0, 0);

        // 标题
        titleTextLayout = new LinearLayout(act);
        titleTextLayout.setOrientation(LinearLayout.HORIZONTAL);
        titleTextLayout.setGravity(Gravity.CENTER_VERTICAL);
        titleTextLayout.setPadding(0, 0, 0, 0);

        titleTextBtn = new Button(act);
        titleTextBtn.setTextColor(Color.WHITE);
        titleTextBtn.setTextSize(20);
        titleTextBtn.setPadding(5, 0, 5, 0);
        titleTextBtn.setGravity(Gravity.CENTER_VERTICAL);
        // A null background removes the button look, so the title reads as plain text.
        titleTextBtn.setBackgroundDrawable(null);
        titleTextLayout.addView(titleTextBtn, layoutParamsWF);

        // 左侧
        leftLayout = new LinearLayout(act);
        leftLayout.setOrientation(LinearLayout.HORIZONTAL);
        leftLayout.setGravity(Gravity.LEFT);
        leftLayout.setPadding(0, 0, 0, 0);
        leftLayout.setHorizontalGravity(Gravity.LEFT);
        leftLayout.setGravity(Gravity.CENTER_VERTICAL);
        leftLayout.setVisibility(View.GONE);
        // The left layout is added first, so the children of titleLayout run left layout, logo,
        // logo line, title text, then the right layout added further down.
        titleLayout.addView(leftLayout, rightViewLayoutParams);

        logoView = new ImageView(act);
        logoView.setVisibility(View.GONE);
        logoLineView = new ImageView(act);
        logoLineView.setVisibility(View.GONE);
        titleLayout.addView(logoView, iconHeightLL);
        titleLayout.addView(logoLineView, layoutParamsWW);
        titleLayout.addView(titleTextLayout, titleTextLayoutParams);

        // A missing extra defaults to opaque. When transparent, the content is added first and
        // fills the area, and the title, added second, is drawn over its top. When opaque, the
        // title is added first and the content is laid out below it through the title's id.
        int titleTransparentFlag = act.getIntent().getIntExtra(
                TITLE_TRANSPARENT_FLAG, TITLE_NOTRANSPARENT);
        if (titleTransparentFlag == TITLE_TRANSPARENT) {
            ab_base.addView(contentLayout, layoutParamsFW);
            // This local RelativeLayout params object shadows the LinearLayout field of the same
            // name, because only RelativeLayout params can carry the positioning rule.
            RelativeLayout.LayoutParams layoutParamsFW = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParamsFW.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            ab_base.addView(titleLayout, layoutParamsFW);
        } else {
            ab_base.addView(titleLayout, layoutParamsFW);
            RelativeLayout.LayoutParams layoutParamsFW = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParamsFW.addRule(RelativeLayout.BELOW, titleLayoutID);
            ab_base.addView(contentLayout, layoutParamsFW);
        }
        // 右边
        rightLayout = new LinearLayout(act);
        rightLayout.setOrientation(LinearLayout.HORIZONTAL);
        rightLayout.setGravity(Gravity.RIGHT);
        rightLayout.setPadding(0, 0, 0, 0);
        rightLayout.setHorizontalGravity(Gravity.RIGHT);
        rightLayout.setGravity(Gravity.CENTER_VERTICAL);
        rightLayout.setVisibility(View.GONE);
        // Added after the title text layout, so it sits at the right end of the bar.
        titleLayout.addView(rightLayout, rightViewLayoutParams);
        // Tapping the logo pops the back stack by default; setLogoBackOnClickListener replaces
        // this.
        logoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                back();

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // ab_base is null when the header was never built, and styling is then skipped. Otherwise
        // the default background, centering and light text colour are reapplied on every resume,
        // overwriting title style changes made earlier.
        if (ab_base != null) {
            loadDefaultStyle();
        }
    }


    /**
     * Centering uses the current widths of the logo, left and right views, so views added before
     * resume affect the centering offsets.
     */
    public void loadDefaultStyle() {
        setTitleLayoutBackground(R.color.title_bg);
        setTitleLayoutGravity(Gravity.CENTER,
                Gravity.CENTER);
        setTitleTextColor(getResources().getColor(
                android.R.color.background_light));
    }


    /**
     * 返回上一个fragment
     */
    protected void back() {
        // Pops the top entry of this fragment's FragmentManager back stack.
        getFragmentManager().popBackStack();
    }


    public void setTitleTextColor(int color) {
        titleTextBtn.setTextColor(color);
    }

    public void setTitleText(String text) {
        titleTextBtn.setText(text);
    }

    public void setTitleText(int resId) {
        titleTextBtn.setText(resId);
    }

    /**
     * Both size overloads take the size in scaled pixels, the TextView default unit.
     */
    public void setTitleTextSize(float size) {
        titleTextBtn.setTextSize(size);
    }

    public void setLogo(Drawable drawable) {
        logoView.setVisibility(View.VISIBLE);
        logoView.setBackgroundDrawable(drawable);
    }

    public void setLogo(int resId) {
        logoView.setVisibility(View.VISIBLE);
        logoView.setBackgroundResource(resId);
    }

    public void setLogoLine(int resId) {
        logoLineView.setVisibility(View.VISIBLE);
        logoLineView.setBackgroundResource(resId);
    }

    public void setLogoLine(Drawable drawable) {
        logoLineView.setVisibility(View.VISIBLE);
        logoLineView.setBackgroundDrawable(drawable);
    }

    /**
     * Each added view is sized square to icon_img, and views build up until clearRightView is
     * called.
     */
    public void addRightView(View rightView) {
        rightLayout.setVisibility(View.VISIBLE);
        rightLayout.addView(rightView, iconHeightLL);
    }

    public void addRightTextView(String text) {
        TextView tv_index = new TextView(act);
        tv_index.setTextColor(getResources().getColor(R.color.white));
        tv_index.setTextSize(22);
        tv_index.setText(text);
        // The margin is written into the shared layoutParamsWF object, the same instance used for
        // the title button and any earlier right text views.
        layoutParamsWF.rightMargin = 15;
        rightLayout.setVisibility(View.VISIBLE);
        rightLayout.addView(tv_index, layoutParamsWF);
    }

    public void addRightTextView(String text, OnClickListener listener) {
        TextView tv_index = new TextView(act);
        tv_index.setTextColor(getResources().getColor(R.color.white));
        // Same as the one-argument version, but with text size 20 instead of 22 and an optional
        // click listener.
        tv_index.setTextSize(20);
        tv_index.setText(text);
        if (listener != null) {
            tv_index.setOnClickListener(listener);
        }
        layoutParamsWF.rightMargin = 15;
        rightLayout.setVisibility(View.VISIBLE);
        rightLayout.addView(tv_index, layoutParamsWF);
    }

    public void addLeftView(View leftView) {
        leftLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Attaches the view to the left layout with wrap-content width and icon_img height.
     */
    public void addLeftView2(View leftView) {
        leftLayout.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, getResources()
                .getDimensionPixelSize(R.dimen.icon_img));
        leftLayout.addView(leftView, ll);
    }

    public void addRightView(int resId) {
        rightLayout.setVisibility(View.VISIBLE);
        // With a null root the inflated layout's own root params are dropped, and iconHeightLL
        // sizes it instead.
        View childView = mInflater.inflate(resId, null);
        rightLayout.addView(childView, iconHeightLL);
    }

    /**
     * Returns the new ImageView so the caller can attach a click listener; the resource is set as
     * its background, so it stretches to the square icon size.
     */
    public View addRightButtonView(int resId) {
        rightLayout.setVisibility(View.VISIBLE);
        ImageView btn = new ImageView(act);
        btn.setBackgroundResource(resId);
        rightLayout.addView(btn, iconHeightLL);
        return btn;
    }

    public void clearRightView() {
        rightLayout.removeAllViews();
    }

    public void clearLeftView() {
        leftLayout.removeAllViews();
    }

    /**
     * Each setAbContentView form removes all existing content before adding, so it replaces rather
     * than appends; the int form inflates with a null root and fills the area.
     */
    public void setAbContentView(View headerView,
                                 ViewGroup.LayoutParams params) {
        contentLayout.removeAllViews();
        contentLayout.addView(headerView, params);
    }

    public void setAbContentView(View headerView) {
        contentLayout.removeAllViews();
        contentLayout.addView(headerView, layoutParamsFF);
    }

    public void setAbContentView(int headerView) {
        contentLayout.removeAllViews();
        View view = mInflater.inflate(headerView, null);
        contentLayout.addView(view, layoutParamsFF);
    }


    public void setLogoBackOnClickListener(OnClickListener mOnClickListener) {
        logoView.setOnClickListener(mOnClickListener);
    }

    /**
     * The confirm button runs the caller's listener, and the cancel button only dismisses.
     */
    public void dialogOpen(String title, String msg, DialogInterface.OnClickListener mOkOnClickListener) {//dialog提示
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setMessage(msg);
        builder.setTitle(title);
        builder.setPositiveButton("确认", mOkOnClickListener);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * No buttons are added, so this dialog closes only by being cancelled.
     */
    public void dialogOpen(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setMessage(msg);
        builder.setTitle(title);
        builder.create().show();

    }

    /**
     *获取titleLayout
     */
    public LinearLayout getTitleLayout() {
        return titleLayout;
    }

    /**
     * Replaces only the reference: the view already placed in ab_base stays in the layout, and
     * later setters act on the new object.
     */
    public void setTitleLayout(LinearLayout titleLayout) {
        this.titleLayout = titleLayout;
    }

    /**
     * 设置标题栏背景
     */
    public void setTitleLayoutBackground(int res) {
        titleLayout.setBackgroundResource(res);
    }

    /**
     * 设置标题栏偏移
     */
    public void setTitleTextMargin(int titleTextMarginLeft,
                                   int titleTextMarginTop, int titleTextMarginRigth,
                                   int titleTextMarginBottom) {

        // Changes the shared params object in place; setTitleLayoutGravity, which runs on each
        // resume, resets the left and right margins to 0.
        titleTextLayoutParams.setMargins(titleTextMarginLeft, titleTextMarginTop, titleTextMarginRigth, titleTextMarginBottom);

    }

    /**
     * 设置标题栏颜色
     */
    public void setTitleLayoutBackgroundColor(int color) {
        titleLayout.setBackgroundColor(color);
    }


    public void setTitleTextSize(int titleTextSize) {
        titleTextBtn.setTextSize(titleTextSize);
    }

    /**
     * 设置标题栏位置
     */
    public void setTitleLayoutGravity(int titleLayoutGravity,
                                      int rightViewGravity) {
        // Gone views still measure their children here.
        View right = measureView(rightLayout);
        View logo = measureView(logoView);
        View left = measureView(leftLayout);
        // dw is the width on the title's left side (logo plus left layout), and rw is the width on
        // its right side.
        int dw = logo.getMeasuredWidth() + left.getMeasuredWidth();
        int rw = right.getMeasuredWidth();

        // Margins are reset first, so repeated calls, such as one per resume, do not keep stale
        // offsets.
        titleTextLayoutParams.rightMargin = 0;
        titleTextLayoutParams.leftMargin = 0;

        if (titleLayoutGravity == Gravity.CENTER_HORIZONTAL
                || titleLayoutGravity == Gravity.CENTER) {
            // With nothing on either side, plain horizontal centering is enough.
            if (dw == 0 && rw == 0) {
                titleTextLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            } else {
                if (rightViewGravity == Gravity.RIGHT) {
                    if (rw != 0) {
                        // Integer division comes first: rw 100 gives 100/3 = 33, times 2 = 66 px
                        // of left padding.
                        titleTextBtn.setPadding(rw / 3 * 2, 0, 0, 0);
                    }
                    titleTextBtn.setGravity(Gravity.CENTER);
                    rightLayout.setHorizontalGravity(Gravity.RIGHT);
                }
                if (rightViewGravity == Gravity.CENTER
                        || rightViewGravity == Gravity.CENTER_HORIZONTAL) {
                    titleTextLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                    rightLayout.setHorizontalGravity(Gravity.RIGHT);
                    titleTextBtn.setGravity(Gravity.CENTER);

                    // Balances the sides: dw 120 and rw 80 give t 40, so a 40 px right margin
                    // offsets the extra left width; dw 0 and rw 90 give t -90 and a 90 px left
                    // margin.
                    int t = dw - rw;
                    if (t > 0) {
                        titleTextLayoutParams.rightMargin = t;
                    } else {
                        titleTextLayoutParams.leftMargin = Math.abs(t);
                    }
                }
            }
        } else if (titleLayoutGravity == Gravity.LEFT
                && rightViewGravity == Gravity.RIGHT) {
            // The non-centered cases only set alignment; a pair matched by none of the branches
            // leaves gravity as it was, with the margins still reset to 0.
            titleTextLayout.setGravity(Gravity.LEFT);
            rightLayout.setHorizontalGravity(Gravity.RIGHT);
        } else if (titleLayoutGravity == Gravity.RIGHT
                && rightViewGravity == Gravity.RIGHT) {
            titleTextLayout.setGravity(Gravity.RIGHT);
            rightLayout.setHorizontalGravity(Gravity.RIGHT);
        } else if (titleLayoutGravity == Gravity.LEFT
                && rightViewGravity == Gravity.LEFT) {
            titleTextLayout.setGravity(Gravity.LEFT);
            rightLayout.setHorizontalGravity(Gravity.LEFT);
        }
    }

    public Button getTitleTextButton() {
        return titleTextBtn;
    }

    public void setTitleTextBold(boolean isBold) {
        // Fake bold is drawn by the paint, so it also works for typefaces that have no bold face.
        TextPaint tp = titleTextBtn.getPaint();
        if (isBold) {
            tp.setFakeBoldText(true);
        } else {
            tp.setFakeBoldText(false);
        }
    }

    public void setTitleTextBackgroundResource(int titleTextBackgroundResource) {
        titleTextBtn.setBackgroundResource(titleTextBackgroundResource);
    }

    public void setTitleLayoutBackgroundDrawable(Drawable titleLayoutBackgroundDrawable) {
        titleLayout.setBackgroundDrawable(titleLayoutBackgroundDrawable);
    }

    public void setTitleTextBackgroundDrawable(Drawable drawable) {
        titleTextBtn.setBackgroundDrawable(drawable);
    }

    public static View measureView(View v) {
        // UNSPECIFIED with size 0 lets the view report its natural width and height without any
        // parent limit.
        int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        v.measure(w, h);
        // Returns the same view, so the measured size can be read straight off the call.
        return v;

    }


    /**
     * Root view cached across onCreateView calls; it is built once and reused, so subclass views
     * keep their state when the fragment's view is recreated.
     */
    private LinearLayout contentView;

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // Applies the slide transition to the activity started from this fragment; it follows the
        // start call, as overridePendingTransition requires.
        act.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
}
