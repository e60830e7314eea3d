/*
 * A tab header view with an indicator image and a label, which also holds the content view for its
 * tab. The content can come from a layout id, a TabHost content factory, a ready view, or an
 * activity and intent that initView later starts inside a LocalActivityManager. isInit records
 * whether view has been set. setContent(Activity, Intent) leaves it false until initView runs. The
 * setters return this, so calls can be chained.
 */
package com.belvefen.beta.music.baseview;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.belvefen.beta.R;

public class TabViewSpec extends LinearLayout {
    private ImageView img;
    public boolean isInit; /* 是否已经初始化View */
    protected View view; /* Tab的内容View */
    private Intent mIntent;
    private Activity mParents;
    private Context context;
    protected LocalActivityManager mLocalActivityManager;

    private interface ContentStrategy {
        View getContentView();
        void tabClosed();
    }
    public TabViewSpec(Context context, int direction, String tag) {
        super(context);
        this.context = context;
        LayoutInflater inflater;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is attached to this view, so its children become children of this
        // LinearLayout and findViewById below can find them.
        inflater.inflate(R.layout.define_tab_head_item, this, true);
        LayoutParams lp;
        // Both branches give the same params: full width, wrapped height, and weight 1, so the
        // tabs in a row share its space equally.
        if (direction == 1) {
            lp = new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT);
            lp.weight = 1;
        } else {
            lp = new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT);
            lp.weight = 1;
        }
        // The factory form of setContent reads this tag with toString, so it needs a non-null tag.
        setTag(tag);
        setLayoutParams(lp);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        img = (ImageView)findViewById(R.id.img_indicator);
    }

    /**
     * The label is shown over the drawable.
     */
    public TabViewSpec setIndicator(CharSequence label, Drawable drawable) {
        img.setImageDrawable(drawable);
        ((TextView) findViewById(R.id.text)).setText(label);
        return this;
    }

    public TabViewSpec setContent(int viewId) {
            // The layout is inflated with no parent, so the layout params on its root element are
            // not applied.
            view = View.inflate(context, viewId, null);
            isInit = true;
        return this;
    }
    public TabViewSpec setContent(TabHost.TabContentFactory fc) {
        view = new FactoryContentStrategy(
                getTag().toString(), fc).getContentView();
        isInit = true;
        return this;
    }
    public TabViewSpec setTabLongClickListener(
            View.OnLongClickListener longClickListener) {
        setOnLongClickListener(longClickListener);
        return this;
    }
    public TabViewSpec setContent(Activity parents, Intent intent) {
        mParents = parents;
        // Only stored here; view stays unset and isInit stays false until initView runs.
        mIntent = intent;
        return this;
    }
    public TabViewSpec setContent(View v) {
        view = v;
        isInit = true;
        return this;
    }
    public void initView(){
        // Needs setContent(Activity, Intent) first. Calling dispatchCreate and then dispatchResume
        // brings the manager to the resumed state, so the activity started below is resumed too.
        // The activity is started under the fixed id "test", and its window's decor view becomes
        // this tab's content.
        mLocalActivityManager = new LocalActivityManager(mParents, true);
        mLocalActivityManager.dispatchCreate(null);
        mLocalActivityManager.dispatchResume();
        Window win = mLocalActivityManager.startActivity("test", mIntent);
        view = win.getDecorView();
        isInit = true; /* 设置为已经初始化View */
    }
    private class FactoryContentStrategy implements ContentStrategy {
        private View mTabContent;
        private final CharSequence mTag;
        private TabHost.TabContentFactory mFactory;

        public FactoryContentStrategy(CharSequence tag,
                TabHost.TabContentFactory factory) {
            mTag = tag;
            mFactory = factory;
        }

        public View getContentView() {
            // Content is created once per strategy and then reused.
            if (mTabContent == null) {
                mTabContent = mFactory.createTabContent(mTag.toString());
            }
            mTabContent.setVisibility(View.VISIBLE);
            return mTabContent;
        }

        public void tabClosed() {
            // Assumes getContentView has already run, since mTabContent is set there.
            mTabContent.setVisibility(View.GONE);
        }
    }
}
