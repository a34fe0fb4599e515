/*
 * Screen where the user picks one transition effect from a list and saves it as either the desktop
 * effect or the all-apps effect. onCreate inflates the layout from the style resources, skins the
 * header, list and back button, and then builds AnimAdapter. Tapping a row stores its index
 * through Settings and closes the activity.
 */
package com.mellario.launcher3d.pbc.desktop;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellario.launcher3d.pbc.AnimManageListView;
import com.mellario.launcher3d.pbc.LauncherApplication;
import com.mellario.launcher3d.pbc.adapter.ActivityAdapter;
import com.mellario.launcher3d.pbc.model.Settings;
import com.mellario.launcher3d.pbc.style.miui.R;

import org.xmlpull.v1.XmlPullParser;

public class AnimationManage extends ActivityAdapter {

    private Resources res = null;

    private Activity mAct;

    private AnimManageListView mListView;

    private AnimAdapter mAdapter;

    private String[] mAnimName = null;

    private View mTopLayout;

    private ImageView mImgView;

    private TextView mTextTitle;

    private String mSetting;

    public void onCreate(Activity act, Bundle savedInstanceState) {
        super.onCreate(act, savedInstanceState);

        mAct = act;

        // Every layout, drawable, string and string array below is looked up in these style
        // resources.
        res = LauncherApplication.getInstance().getStyleResources();

        XmlResourceParser xrr = res.getLayout(R.layout.animlist);
        View v = act.getLayoutInflater().inflate(xrr, null);

        act.setContentView(v);

        mTopLayout = (RelativeLayout)act.findViewById(R.id.top_layout);
        mTopLayout.setBackgroundDrawable(res.getDrawable(R.drawable.top));

        mListView = (AnimManageListView)act.findViewById(R.id.animlist);
        mListView.setBackgroundDrawable(res.getDrawable(R.drawable.bg));

        mImgView = (ImageView)act.findViewById(R.id.imageview);
        mImgView.setBackgroundDrawable(res.getDrawable(R.drawable.menuback_selector));
        mImgView.setImageDrawable(res.getDrawable(R.drawable.menu_back));
        mImgView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mAct.finish();
            }
        });

        mAnimName = res.getStringArray(R.array.sky_desktop_trans_entries);

        mTextTitle = (TextView)act.findViewById(R.id.animtoptitle);
        mTextTitle.setText(res.getString(R.string.manageanim));

        // This must be read before AnimAdapter is built, because its constructor compares the
        // value with "desktopEffect" and "allappEffect", so the extra has to be present.
        mSetting = act.getIntent().getStringExtra("effectsettings");

        mAdapter = new AnimAdapter(act, mAnimName);
        mListView.setAdapter(mAdapter);
        // With single choice, at most one row is selectable, which matches the single stored
        // effect index.
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setOnItemClickListener(mAdapter);
    }

    /**
     * Backs the effect list and handles its taps. defaultindex decides which row's checkbox is
     * shown checked.
     */
    public class AnimAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        private Context mContext = null;

        private Resources mStyleRes = null;

        private String[] mAnims = null;

        /**
         * Holds the row index of the selected effect. It stays 0 when mSetting matches neither
         * key.
         */
        private int defaultindex = 0;

        public AnimAdapter(Context context, String[] anims) {
            mStyleRes = LauncherApplication.getInstance().getStyleResources();
            mContext = context;
            mAnims = anims;

            // Loads the saved effect so the matching row starts checked. For example, a stored
            // desktop effect of 2 checks the third row.
            if (mSetting.equals("desktopEffect")) {
                defaultindex = Settings.getDesktopEffect();
            } else if (mSetting.equals("allappEffect")) {
                defaultindex = Settings.getAllAppEffect();
            }
        }

        public int getCount() {
            return mAnims != null ? mAnims.length : 0;
        }

        /**
         * No item objects or ids are exposed, because rows are addressed only by position.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        @SuppressWarnings("deprecation")
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;

            // A new row is inflated only when the list has no recycled view to reuse.
            if (convertView == null) {
                XmlPullParser xpp = mStyleRes.getLayout(R.layout.animlistitem);
                view = LayoutInflater.from(mContext).inflate(xpp, parent, false);
            } else {
                view = convertView;
            }

            CheckBox box = (CheckBox)view.findViewById(R.id.checkBox1);

            // Uses the outer activity's res, which holds the same style resources as mStyleRes.
            box.setBackgroundDrawable(res.getDrawable(R.drawable.checkbox_selector));

            // The check state is set on every bind, because a recycled row may still show another
            // row's check.
            if (defaultindex == position) {
                box.setChecked(true);
            } else {
                box.setChecked(false);
            }

            TextView tv = (TextView)view.findViewById(R.id.AnimateText);
            tv.setText(mAnims[position]);

            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Moving defaultindex and notifying the list shifts the check to the tapped row before
            // the activity finishes.
            defaultindex = position;

            if (mSetting.equals("desktopEffect")) {
                Settings.setDesktopEffect(position);
            } else if (mSetting.equals("allappEffect")) {
                Settings.setAllAppEffect(position);
            }
            notifyDataSetChanged();
            mAct.finish();
        }

    };

}
