/*
 * Builds a title bar from an inflated layout that holds a status-bar spacer and left, center and
 * right FrameLayout slots. The constructor inflates the layout and sizes the spacer to the system
 * status bar height. It then puts a default back view in the left slot and a centered text title
 * in the center slot. The setters swap slot contents through addLayoutView, but mVBack and
 * mTitleView keep pointing at the defaults. So getBackView, setOnBackClickCommand, getTitle,
 * setTitle and setTitleTextColor act on those defaults even after a slot has been replaced.
 */
package com.netease.nim.uikit.common.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.util.sys.SystemBarTintManager;

public class TitleBarView extends FrameLayout {
    public AppCompatTextView mTitleView;
    public View mVBack;
    public View mStatusBar;

    public Context mContext;
    public Activity mActivity;

    public TitleBarView(Context context) {
        this(context, null);
    }

    public TitleBarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The context must be an Activity, because it is cast for the status bar work; any other
     * context makes the cast throw ClassCastException.
     */
    public TitleBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;
        mActivity = (Activity) context;
        initView();

    }

    /**
     * Empties the slot before adding, so each slot holds at most one child. A null view just
     * clears the slot, and an id with no matching view does nothing. Errors from addView, such as
     * passing a view that already has a parent, are caught and printed.
     */
    private void addLayoutView(int slotId, View view) {
        try {
            FrameLayout slot = findViewById(slotId);
            if (slot != null) {
                slot.removeAllViews();
                if (view != null) {
                    slot.addView(view);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates once and caches the result in mVBack. Because the root is null, the layout
     * attributes on the XML root are not applied.
     */
    private View getDefaultBackView() {
        if (mVBack == null) {
            mVBack = LayoutInflater.from(mContext).inflate(R.layout.nim_ly_back, null);
        }
        return mVBack;
    }

    private AppCompatTextView getDefaultTitleView() {
        if (mTitleView == null) {
            mTitleView = new AppCompatTextView(mContext);
            mTitleView.setGravity(Gravity.CENTER);
            mTitleView.setTextColor(getResources().getColor(R.color.color_333333));
            // getDimension already returns pixels, so the size is set in PX units to keep it from
            // being scaled a second time.
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dp_size_20));
            mTitleView.setText("");

            // These are FrameLayout params with center gravity, which match the FrameLayout slot
            // that holds the title.
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            mTitleView.setLayoutParams(lp);
        }
        return mTitleView;
    }

    /**
     * The layout has to be inflated before the status bar view and the slots can be found by id.
     */
    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.nim_titile_bar, this);
        mStatusBar = findViewById(R.id.v_status_bar);

        showStatusBar();

        addLayoutView(R.id.fl_left, getDefaultBackView());
        addLayoutView(R.id.fl_center, getDefaultTitleView());
    }

    private void showStatusBar() {
        final SystemBarTintManager tintManager = new SystemBarTintManager(mActivity);
        final SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
        int statusBarH = config.getStatusBarHeight();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // LinearLayout params assume the spacer's parent in the inflated layout is a
            // LinearLayout.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusBarH);
            mStatusBar.setLayoutParams(lp);
            mStatusBar.setVisibility(VISIBLE);
        } else {
            mStatusBar.setVisibility(GONE);
        }

        // On API 23 and up this replaces the decor view's system UI flags with the light status
        // bar flag alone, which asks for dark status bar icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }


    /**
     * 获取标题左边的view
     *
     * @return ..
     */
    public View getBackView() {
        return mVBack;
    }

    /**
     * 获取标题右边的view
     *
     * @return ..
     */
    public View getRightView() {
        // Returns the first child of the right slot, of which addLayoutView keeps at most one, or
        // null when the slot is empty.
        FrameLayout fl_right = findViewById(R.id.fl_right);
        if (fl_right.getChildCount() > 0) {
            return fl_right.getChildAt(0);
        }
        return null;
    }

    /**
     * 获取标题
     *
     * @return ..
     */
    public String getTitle() {
        // mTitleView is created in the constructor, so this branch is reached only if the public
        // field is later set to null.
        if (mTitleView == null) {
            return "";
        }
        return mTitleView.getText().toString();
    }

    /**
     * 获取标题TextView
     *
     * @return ..
     */
    public AppCompatTextView getTitleView() {
        return mTitleView;
    }

    /**
     * 设置中间区域View
     *
     * @param centerView 中间的view
     */
    public void setCenterView(View centerView) {

        addLayoutView(R.id.fl_center, centerView);

    }

    /**
     * 设置TitleBar 左边view
     *
     * @param leftView 左边的view
     */
    public void setLeftView(View leftView) {
        addLayoutView(R.id.fl_left, leftView);
    }

    /**
     * 设置左边view的显示或隐藏
     *
     * @param visibility 可见性
     */
    public void setLeftVisibility(int visibility) {
        // Shows or hides the whole left slot, so it affects whatever view setLeftView put there,
        // not just the default back view.
        findViewById(R.id.fl_left).setVisibility(visibility);
    }

    /**
     * 设置点击监听
     *
     * @param onClickListener
     */
    public void setOnBackClickCommand(OnClickListener onClickListener) {
        // Only the default back view gets the listener, not a view passed to setLeftView. A null
        // listener is ignored rather than clearing the old one.
        if (mVBack != null && onClickListener != null) {
            mVBack.setOnClickListener(onClickListener);
        }
    }

    /**
     * 设置TitleBar 右边view
     *
     * @param rightView 右边的view
     */
    public void setRightView(View rightView) {
        addLayoutView(R.id.fl_right, rightView);
    }

    /**
     * 设置状态栏是否显示
     **/
    public void setStatusBarVisibility(int visibility) {
        mStatusBar.setVisibility(visibility);
    }

    /**
     * 设置中间标题文字
     *
     * @param title ...
     */
    public void setTitle(String title) {
        // A null or empty title leaves the current text in place, so this method cannot clear the
        // title.
        if (mTitleView == null || TextUtils.isEmpty(title)) {
            return;
        }
        try {
            mTitleView.setText(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置中间标题文字TextView color
     *
     * @param color ...
     */
    public void setTitleTextColor(int color) {
        if (mTitleView != null) {
            mTitleView.setTextColor(color);
        }
    }

}
