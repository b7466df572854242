/*
 * Side menu with six radio buttons. Each button is found by a tag equal to a tab label string, and
 * checking one switches the activity to the matching fragment. mChooseTab holds the current tab
 * index. It can be set from the "fragment_argment" argument and is applied in onActivityCreated
 * once the buttons exist. mRadioButtons is indexed by MainActivity's TAB_ constants, so the label
 * order in initView decides which button each index reaches.
 */
package com.belvilor.android.vertical_ttfc.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belvilor.android.vertical_ttfc.R;
import com.belvilor.android.vertical_ttfc.ui.activities.MainActivity;

public class LeftMenuFragment extends MainPageFragment implements CompoundButton.OnCheckedChangeListener{
    private RadioButton mRadioButtons[];
    public int mChooseTab = MainActivity.TAB_HOME;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When arguments are present, their value replaces the TAB_HOME default.
        Bundle bundle = getArguments();
        if(bundle != null){
            mChooseTab = bundle.getInt("fragment_argment");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.layer_left_menu, null);
        initView(v);
        return v;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has filled mRadioButtons. Checking the button fires
        // onCheckedChanged, which opens that tab's fragment.
        mRadioButtons[mChooseTab].setChecked(true);
    }

    /**
     * 初始化视图组件
     */
    private void initView(View view) {
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.main_radio);
        String[] tabArray = new String[] {
                mActivity.getString(R.string.tab_label_home),
                mActivity.getString(R.string.tab_label_0m),
                mActivity.getString(R.string.tab_label_fav),
                mActivity.getString(R.string.tab_label_history),
                mActivity.getString(R.string.tab_label_settings),
                mActivity.getString(R.string.tab_label_feedback)};
        mRadioButtons = new RadioButton[tabArray.length];
        // findViewWithTag matches each button's tag against the label string, so layout tags must
        // equal these strings exactly. Each button reports to this fragment.
        for(int i = 0; i<mRadioButtons.length; i++){
            mRadioButtons[i] = (RadioButton)radioGroup.findViewWithTag(tabArray[i]);
            mRadioButtons[i].setOnCheckedChangeListener(this);
        }
    }

    /**
     * For a new index, checking the button triggers onCheckedChanged, which switches fragments and
     * sets mChooseTab again. For the current index, the activity is only asked to invalidate its
     * view.
     */
    public void setMenuChecked(int index){
        if(mChooseTab != index){
            mRadioButtons[index].setChecked(true);
            mChooseTab = index;
        }else{
            mActivity.invalidateView();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Calls with isChecked false are ignored, so only the newly checked button causes a
        // switch. The current fragment is paused and the soft keyboard hidden first.
        if(isChecked){
            mActivity.fragmentPause();
            //关闭软键盘
            if(mActivity.getCurrentFocus() != null){
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }

            // The tag is compared with each label in turn. A tag that matches none leaves
            // mChooseTab unchanged and opens nothing, after the pause.
            if(mActivity.getString(R.string.tab_label_home).equals(buttonView.getTag())){
                mChooseTab = MainActivity.TAB_HOME;
                HomeFragment.invoke(mActivity);
            }else if (mActivity.getString(R.string.tab_label_0m).equals(buttonView.getTag())) {
                mChooseTab = MainActivity.TAB_0M;
                ZeroMFragment.invoke(mActivity);
            }else if (mActivity.getString(R.string.tab_label_fav).equals(buttonView.getTag())) {
                mChooseTab = MainActivity.TAB_FAV;
                FavoriteFragment.invoke(mActivity);
            }else if (mActivity.getString(R.string.tab_label_history).equals(buttonView.getTag())) {
                mChooseTab = MainActivity.TAB_HIS;
                HistoryFragment.invoke(mActivity);
            }else if (mActivity.getString(R.string.tab_label_settings).equals(buttonView.getTag())) {
                mChooseTab = MainActivity.TAB_SETTINGS;
                SettingsFragment.invoke(mActivity);
            }else if (mActivity.getString(R.string.tab_label_feedback).equals(buttonView.getTag())) {
                mChooseTab = MainActivity.TAB_FEEDBACK;
                FeedbackFragment.invoke(mActivity);
            }
        }
    }

}
