/*
 * Runs the search entry screen: a keyword box whose button reads "search" when text is present and
 * "cancel" when empty, a list of past searches, and a panel of hot keywords. onCreate builds the
 * views and starts one background fetch of hot keywords. onResume reloads the history, so searches
 * and deletions made elsewhere show up when the screen returns. Tapping a typed keyword or a hot
 * keyword saves it through HistorySearchTable and opens SearchResultActivity. Every launch passes
 * mRefer along unchanged. The two inner LinearLayouts draw the hot keywords as wrapping colored
 * tags and the history as a collapsible list.
 */
package com.belvilor.android.vertical_ttfc.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.vertical_ttfc.R;
import com.belvilor.android.vertical_ttfc.base.BaseActivity;
import com.belvilor.android.vertical_ttfc.config.WaquAPI;
import com.belvilor.android.vertical_ttfc.tables.HistorySearchTable;
import com.belvilor.android.vertical_ttfc.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements View.OnClickListener{

	private EditText mKeywordText;
	private Button mSearchBtn;
	private ViewGroup mSearchHistoryViewGroup;
	private ViewGroup mHotKeywordViewGroup;
	private HotKeywordList mHotKeywordListView;
	private HistoryKeywordList mSearchHistoryListView;
	private View mHistoryArea;
	private View mHotArea;
	/**
	 * Read from the launching intent's "refer" extra and forwarded to every SearchResultActivity
	 * this screen opens, from the button, hot tags and history rows alike.
	 */
	private String mRefer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_search);
		mKeywordText = (EditText)findViewById(R.id.et_keyword);
		mSearchBtn = (Button)findViewById(R.id.btn_search);
		mHistoryArea = findViewById(R.id.v_history_area);
		mHotArea = findViewById(R.id.v_hot_area);
		mSearchHistoryViewGroup = (ViewGroup)findViewById(R.id.fl_search_history);
		mSearchHistoryListView = new HistoryKeywordList(this);
		mHotKeywordViewGroup = (ViewGroup)findViewById(R.id.fl_search_hot);
		mHotKeywordListView = new HotKeywordList(this);
		mSearchBtn.setOnClickListener(this);
		// The watcher's emptiness test matches the one in onClick, so the button label always
		// names what a tap will do.
		mKeywordText.addTextChangedListener(mTextWatcher);
		// Hot keywords are fetched only once per creation, unlike history, which is refreshed in
		// every onResume.
		setHotKeywords();
		mRefer = getIntent().getStringExtra("refer");
	}

	@Override
	public void onResume(){
		super.onResume();
		setSearchHistory();
	}

	public static void invoke(Context context,String refer){
		Intent intent = new Intent(context,SearchActivity.class);
		intent.putExtra("refer", refer);
		context.startActivity(intent);
	}

	public void setSearchHistory(){
		List<String> historys = HistorySearchTable.getInstance().getAll();
		if(historys == null || historys.size() == 0){
			mHistoryArea.setVisibility(View.GONE);
		}else{
			mHistoryArea.setVisibility(View.VISIBLE);
			// setHistoryKeywords also resets the expanded state, so coming back to this screen
			// shows at most five rows again.
			mSearchHistoryListView.setHistoryKeywords(historys);
			mSearchHistoryViewGroup.removeAllViews();
			mSearchHistoryViewGroup.addView(mSearchHistoryListView);
		}
		// Registered on every call, so the newest listener replaces the previous one rather than
		// adding another.
		mSearchHistoryListView.setOnDeleteEmptyListener(new OnDeleteEmptyListener() {
			@Override
			public void onDeleteEmpty(boolean isEmpty) {
				if(isEmpty){
					mHistoryArea.setVisibility(View.GONE);
				}
			}
		});
	}

	public void setHotKeywords(){
		new AsyncTask<Void, Void, String>(){

			@Override
			protected String doInBackground(Void... params) {
				String json = null;
				try {
					// getSync runs in doInBackground, off the UI thread; any exception is
					// swallowed and leaves json null.
					json = ServiceManager.getNetworkService().getSync(WaquAPI.HOTS_QUERY);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return json;
			}

			@Override
			protected void onPostExecute(String json){
				// A null result from a failed request lands here too, so a network error hides the
				// whole hot area.
				if(TextUtils.isEmpty(json)){
					mHotArea.setVisibility(View.GONE);
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(json);

					JSONObject queries = jsonObject.optJSONObject("queries");
					List<String> hotKeywords = new ArrayList<String>();
					// Only the keys of the "queries" object become keywords, and their values are
					// ignored. If "queries" is absent, queries is null and the catch below hides
					// the area.
					Iterator<String> it = queries.keys();
					while(it.hasNext()){
						String key = it.next();
						hotKeywords.add(key);
					}
					// The tag panel is removed and re-added to the container, so it appears
					// exactly once.
					mHotKeywordListView.setHotKeywords(hotKeywords);
					mHotKeywordViewGroup.removeAllViews();
					mHotKeywordViewGroup.addView(mHotKeywordListView);

				}catch (Exception e){
					e.printStackTrace();
					mHotArea.setVisibility(View.GONE);
				}

			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		if(mKeywordText.length() > 0){
			String keyword = mKeywordText.getText().toString();
			HistorySearchTable.getInstance().saveOrUpdate(keyword);
			SearchResultActivity.invoke(this, keyword,mRefer);
			// Clearing fires the TextWatcher, which resets the button label to cancel for when the
			// user comes back.
			mKeywordText.getText().clear();
		}else{
			finish();
		}
	}

	private TextWatcher mTextWatcher = new TextWatcher(){

		@Override
		public void beforeTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if(s.length() > 0){
				mSearchBtn.setText(R.string.action_search);
			}else{
				mSearchBtn.setText(R.string.action_cancel);
			}
		}

	};

	/**
	 * Flow layout of colored keyword buttons. onMeasure computes every child's rectangle and
	 * stores it in map, and onLayout only applies those stored rectangles, so layout depends on a
	 * measure pass having run first.
	 */
	final class HotKeywordList extends LinearLayout implements View.OnClickListener{
		private List<String> mHotKeywords;
		/**
		 * Child view to the rectangle computed in onMeasure; onLayout skips any child with no
		 * entry.
		 */
		private Map<View,Position> map = new HashMap<View,Position>();
		public HotKeywordList(Context context){
			super(context);
		}

		private int mLeft;
		private int mRight;
		private int mTop;
		private int mBottom;
		private class Position{
			int left;
			int top;
			int right;
			int bottom;
		}

		/**
		 * Backgrounds are picked by index modulo 6, so the seventh keyword (index 6) gets red
		 * again.
		 */
		private int[] mTagBackgrounds = new int[]{R.drawable.bg_tag_red,
				R.drawable.bg_tag_orange,
				R.drawable.bg_tag_purple,
				R.drawable.bg_tag_green,
				R.drawable.bg_tag_pink,
				R.drawable.bg_tag_blue};

		public void setHotKeywords(List<String> keywords){
			mHotKeywords = keywords;
			// A null or empty list leaves the buttons already shown in place.
			if(mHotKeywords != null && mHotKeywords.size() != 0){
				removeAllViews();
				for(int i = 0;i<mHotKeywords.size();i++){
					addView(createView(i));
				}
			}
		}

		private View createView(int index){
			Button button = new Button(getContext());
			button.setText(mHotKeywords.get(index));
			button.setTextColor(getResources().getColor(R.color.white));
			button.setBackgroundResource(mTagBackgrounds[index%mTagBackgrounds.length]);
			button.setOnClickListener(this);
			return button;
		}


		@Override
		public void onClick(View v) {
			// The button text is the keyword itself; unlike a history row, a hot tag is saved to
			// history before opening results.
			String keyword = ((Button)v).getText().toString();
			HistorySearchTable.getInstance().saveOrUpdate(keyword);
			SearchResultActivity.invoke(getContext(), keyword,mRefer);
		}

		// Lays the keyword buttons out in rows, wrapping to a new row when the width is used up
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Rows may use the given width less 10 pixels, and the same value is reported as this
			// view's measured width.
			final int width = MeasureSpec.getSize(widthMeasureSpec)-10;

			final int count = getChildCount();
			int lineWidth = 0;
			int lineHeight = 0;
			mLeft =0;
			mRight = 0;
			mTop = 5;
			mBottom = 0;
			int rowIndex = 0;
			for(int i = 0;i<count;i++){
				View childView = getChildAt(i);
				childView.measure(0, MeasureSpec.EXACTLY);
				int childWidth = childView.getMeasuredWidth();
				// Every row is a fixed 45dp tall, whatever height the button itself measured.
				int childHeight = DisplayUtil.dip2px(getContext(),45);
				lineWidth = lineWidth + childWidth;
				Position pos = new Position();

				// i - rowIndex is the child's place within its row; getPosition turns it into an x
				// offset from the widths of the earlier children in that row.
				mLeft = getPosition(i - rowIndex, i);
				mRight = mLeft+ childView.getMeasuredWidth();

				// lineWidth sums only button widths, not the 10-pixel gaps. When it reaches the
				// limit, this child starts a new row and becomes the row's first child at x 0.
				if(lineWidth >= width){
					lineWidth = childWidth;
					rowIndex = i;
					lineHeight = lineHeight + childHeight;

					mLeft = 0;
					mRight = mLeft+ childView.getMeasuredWidth();
					// lineHeight held the previous row's top, so the new top is that top plus one
					// row plus 5. With 90-pixel rows, the rows start at 5, 100, 195 and so on.
					mTop =  lineHeight + 5;
				}
				mBottom = mTop + childHeight;
				lineHeight = mTop;
				pos.left = mLeft;
				// The drawn button spans from 12 pixels below the row top to the row bottom, so it
				// is 12 pixels shorter than the row.
				pos.top = mTop + 12;
				pos.right = mRight;
				pos.bottom = mBottom;
				map.put(childView,pos);
			}
			// The height is the bottom of the last child, or 0 when there are no children.
			setMeasuredDimension(width, mBottom);
		}

		@Override
		protected LinearLayout.LayoutParams generateDefaultLayoutParams(){
			// Buttons are added without layout params, so each one gets these 1x1 params; the real
			// size comes from onMeasure's rectangles.
			return new LinearLayout.LayoutParams(1, 1);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int count = getChildCount();
			for(int i = 0;i<count;i++){
				View childView = getChildAt(i);
				Position pos = map.get(childView);
				if(pos!= null){
					childView.layout(pos.left, pos.top, pos.right, pos.bottom);
				}
			}
		}

		/**
		 * Recursive x position. For place 0 it returns the left padding; otherwise it returns the
		 * previous child's x plus that child's width plus 10. With padding 0 and widths 80 and 60,
		 * the third child in a row sits at 160.
		 */
		public int getPosition(int index,int childIndex) {
			if(index >0){
				int pre = getPosition(index - 1,childIndex - 1) + getChildAt(childIndex - 1).getMeasuredWidth();
				return pre + 10;
			 }else{
				 return getPaddingLeft();
			 }
		}
	}

	/**
	 * Vertical list of history rows separated by 1-pixel lines. It shows at most five rows plus an
	 * expand or collapse row when there are more. Each row and its delete icon carry their list
	 * index as a tag, which onClick uses to find the keyword.
	 */
	final class HistoryKeywordList extends LinearLayout implements View.OnClickListener{

		private List<String> mHistoryKeywords;
		private static final int SHOW_MAX_SIZE = 5;
		private boolean mExpandAll = false;
		private OnDeleteEmptyListener mDeleteEmptyListener;

		public HistoryKeywordList(Context context){
			super(context);
			setOrientation(LinearLayout.VERTICAL);
		}

		public void setOnDeleteEmptyListener(OnDeleteEmptyListener l){
			mDeleteEmptyListener = l;
		}

		public void setHistoryKeywords(List<String> keywords){
			mHistoryKeywords = keywords;
			mExpandAll = false;
			layoutItems();
		}

		private void layoutItems(){
			// On an empty list the old rows are left on screen; hiding them is up to the
			// OnDeleteEmptyListener.
			if(isEmptyKeywords()){
				return;
			}
			removeAllViews();
			int showSize = 0;
			if(mExpandAll){
				showSize = mHistoryKeywords.size();
			}else if(mHistoryKeywords.size() > SHOW_MAX_SIZE){
				showSize = SHOW_MAX_SIZE;
			}else{
				showSize = mHistoryKeywords.size();
			}
			for(int i = 0;i<showSize;i++){
				View itemView = createItemView(i);
				if(i >0){
					addView(createLineView());
				}
				addView(itemView);
			}
			// The toggle row appears whenever there are more than five keywords, in both the
			// collapsed and the expanded state.
			if(mHistoryKeywords.size() > SHOW_MAX_SIZE){
				addView(createLineView());
				addView(createMoreItemView());
			}
		}

		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.more_search_keyword:
					// Flips between five rows and all rows and rebuilds the list, which also
					// relabels the toggle row.
					if(!mExpandAll){
						mExpandAll = true;
						layoutItems();
					}else{
						mExpandAll = false;
						layoutItems();
					}
					break;
				case R.id.img_delete:
					// The tag is the index given in createItemView. The list is rebuilt right
					// after the delete, so the remaining rows get fresh indexes.
					int deletePos = ((Integer)v.getTag()).intValue();
					String deleteKeyword = mHistoryKeywords.get(deletePos);
					HistorySearchTable.getInstance().delete(deleteKeyword);
					deleteLocal(deleteKeyword);
					layoutItems();
					// Fires only once the last keyword is gone; the activity then hides the whole
					// history area.
					if(mDeleteEmptyListener != null && isEmptyKeywords()){
						mDeleteEmptyListener.onDeleteEmpty(true);
					}
					break;
				default:
					// Any other clicked view is a history row; its keyword opens results without
					// being saved again.
					int pos = ((Integer)v.getTag()).intValue();
					SearchResultActivity.invoke(getContext(), mHistoryKeywords.get(pos),mRefer);
					break;
			}
		}

		private void deleteLocal(String keyword){
			// Removes only the first entry equal to the keyword.
			for(int i = 0;!isEmptyKeywords() && i<mHistoryKeywords.size();i++){
				if(mHistoryKeywords.get(i).equals(keyword)){
					mHistoryKeywords.remove(i);
					break;
				}
			}
		}

		private boolean isEmptyKeywords(){
			if(mHistoryKeywords == null || mHistoryKeywords.size() == 0){
				return true;
			}
			return false;
		}

		private View createItemView(int index){
			// Each row is a fixed 50dp tall; the params are set after inflating with a null
			// parent.
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,DisplayUtil.dip2px(getContext(), 50));
			View view = getLayoutInflater().inflate(R.layout.list_item_search_history, null);
			view.setLayoutParams(params);
			TextView historyKeyword = (TextView) view.findViewById(R.id.tv_history_keyword);
			ImageView deleteBtn = (ImageView) view.findViewById(R.id.img_delete);
			deleteBtn.setTag(index);
			view.setTag(index);
			historyKeyword.setText(mHistoryKeywords.get(index));
			view.setOnClickListener(this);
			deleteBtn.setOnClickListener(this);
			return view;
		}

		private View createLineView(){
			View view = new View(getContext());
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
			view.setBackgroundResource(R.color.light_gray);
			return view;
		}

		private View createMoreItemView(){
			View view = getLayoutInflater().inflate(R.layout.list_item_search_history, null);
			// This id sends clicks to the toggle case in onClick; the row reuses the history item
			// layout with its delete icon hidden.
			view.setId(R.id.more_search_keyword);
			TextView historyKeyword = (TextView) view.findViewById(R.id.tv_history_keyword);
			view.findViewById(R.id.img_delete).setVisibility(View.GONE);
			if(mExpandAll){
				historyKeyword.setText(R.string.collapse_more);
			}else{
				historyKeyword.setText(R.string.expand_more);
			}
			view.setOnClickListener(this);
			return view;
		}
	}

	/**
	 * Called by HistoryKeywordList, which only ever passes true.
	 */
	public interface OnDeleteEmptyListener{
		void onDeleteEmpty(boolean hideArea);
	}
}
