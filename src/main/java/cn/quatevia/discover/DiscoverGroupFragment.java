/*
 * Lists corporations the user can apply to join, with pull-to-refresh paging and keyword search.
 * On creation it inflates its own content into the ProgressFragment shell. It then shows the last
 * cached first page from DiscoverGroupPref_ at once and requests a fresh first page of 20. Every
 * reply, whether a page or a keyword search, goes through handleGroupResp. That method merges
 * corporations into one list by id, caches first-page replies and advances the paging offset. The
 * host must be DiscoverGroupActivity, which supplies the access token and prefs.
 */
package cn.quatevia.discover;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;

import cn.quatevia.R;
import cn.quatevia.adapter.AdapterDiscoverCorpListView;
import cn.quatevia.component.ProgressFragment;
import cn.quatevia.network.ProtocolUtil;
import cn.quatevia.network.RowMessageHandler;
import cn.quatevia.object.Constant;
import cn.quatevia.object.Corporation;
import cn.quatevia.object.Corporations;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.Touch;

@EFragment(R.layout.fragment_discover)
public class DiscoverGroupFragment extends ProgressFragment {
	private AdapterDiscoverCorpListView mAdapter;
	private View mContentView;
	
	/**
	 * Plain list replies go here and keyword replies go to keywordGroupMsgHandler, so
	 * handleGroupResp knows whether to advance the offset or reapply the search filter.
	 */
	private GroupMsgHandler groupMsgHandler=new GroupMsgHandler();
	private KeywordGroupMsgHandler keywordGroupMsgHandler=new KeywordGroupMsgHandler();
	
	//上拉下拉列表
    PullToRefreshListView mListView;
	
	//查询按钮
	SearchView mSearchView;
	
	/**
	 * Page size sent with every request, including keyword searches.
	 */
	private final int limit=20;
	/**
	 * Offset for the next pull-up. It grows by the size of each non-keyword reply and is reset to
	 * 0 on pull-down; after two full pages it is 40.
	 */
	private int currentIndex=0;
	/**
	 * Static, so it is shared across instances; init always replaces it with a new empty list
	 * bound to a new adapter.
	 */
	private static List<Corporations> mCorporationList;
	
	/**
	 * True when the next reply with corporations should be written to prefs. It is set before
	 * first-page requests, cleared before pull-up requests, and cleared again after one save.
	 */
	private static boolean isNeedCache=false;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContentView = inflater.inflate(
				R.layout.progress_fragment_content_discover_group, null);


		mListView = (PullToRefreshListView) mContentView
				.findViewById(R.id.listview_group);
		mListView.getRefreshableView().setTextFilterEnabled(true);

		mSearchView = (SearchView) mContentView.findViewById(R.id.searchView);
		mSearchView.setOnQueryTextListener(new QueryListener());
		customizeSearchView();
		// init needs mListView and mSearchView, so it runs only after both are looked up.
		init();
	}


	void init() 
	{
		final android.view.View.OnClickListener onItemClickListener=new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 mSearchView.clearFocus();
				 mListView.setFocusable(true);
				 mListView.setFocusableInTouchMode(true);
				 mListView.requestFocus();
				// Every row view carries its ViewHolder as tag; rows without a corporation do
				// nothing when tapped.
				AdapterDiscoverCorpListView.ViewHolder vh=(AdapterDiscoverCorpListView.ViewHolder)v.getTag();
				if(vh.mCorp!=null)
				{
				 DiscoverApply2JoinCorpActivity_.intent(v.getContext()).corpInfo(vh.mCorp).start();	
				}
			}
		};
		mCorporationList = new ArrayList<Corporations>();
		mAdapter = new AdapterDiscoverCorpListView(getActivity(),
				mCorporationList, "", "", onItemClickListener);
		mListView.setAdapter(mAdapter);
		
		setEmptyText(R.string.not_found_group);
		setContentView(mContentView);
		// Content stays hidden until handleGroupResp shows it, which happens after the cached page
		// below or after the first server reply.
		setContentShown(false);
		
		String lastCorporations=((DiscoverGroupActivity)getActivity()).discoverGroupPref.groups().get();
		if(lastCorporations!=null && !lastCorporations.isEmpty())
		{
			// The cached reply is handled as a plain page, so it also advances currentIndex; that
			// is why the offset is reset to 0 after the fresh request is sent.
			handleGroupResp(lastCorporations, false);
		}
		
		// Set only after the cached page is handled, so the cached text is not rewritten and the
		// fresh first page replaces it.
		isNeedCache=true;
		ProtocolUtil.getGroupList(getActivity(), groupMsgHandler, 
				((DiscoverGroupActivity)getActivity()).userPref.accessToken().get(), 
				String.valueOf(limit), "0", "");
		currentIndex=0;
		
		//设置下拉刷新和上拉加载
		// Set a listener to be invoked when the list should be refreshed.
	    mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) 
			{
				//初始化下拉刷新缓存标志
				isNeedCache=true;
				// Pull-down does not clear the list; corporations in the new first page update
				// their existing entries by id and new ones are appended.
				ProtocolUtil.getGroupList(getActivity(), groupMsgHandler, 
						((DiscoverGroupActivity)getActivity()).userPref.accessToken().get(), 
						String.valueOf(limit), "0", "");
				currentIndex=0;
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				//进行上拉加载时，设置缓存标志为false
				isNeedCache=false;
				// currentIndex is not changed here; it advances only when handleGroupResp
				// processes the reply.
				ProtocolUtil.getGroupList(getActivity(), groupMsgHandler, 
						((DiscoverGroupActivity)getActivity()).userPref.accessToken().get(), 
						String.valueOf(limit), String.valueOf(currentIndex),"");
			}
		});
	}
	
	/**
	 * Restyles the support SearchView's internal parts found by their ids: text colour,
	 * transparent text and plate backgrounds, an empty hint, and custom close and search icons.
	 */
	private void customizeSearchView() {
		// Search text box
		mSearchView.findViewById(R.id.search_edit_frame);
		View mSearchPlate = mSearchView
				.findViewById(R.id.search_plate);
		mSearchView.findViewById(R.id.submit_area);


		ImageView mSearchButton = (ImageView) mSearchView
				.findViewById(R.id.search_button);
		ImageView searchGoBtn = (ImageView) mSearchView
				.findViewById(R.id.search_go_btn);
		ImageView mCloseButton = (ImageView) mSearchView
				.findViewById(R.id.search_close_btn);
		ImageView searchVoiceBtn = (ImageView) mSearchView
				.findViewById(R.id.search_voice_btn);
		ImageView searchMagIcon = (ImageView) mSearchView
				.findViewById(R.id.search_mag_icon);
		SearchView.SearchAutoComplete text = (SearchView.SearchAutoComplete) mSearchView
				.findViewById(R.id.search_src_text);
		mSearchView.findViewById(R.id.search_badge);
		mSearchView.findViewById(R.id.search_bar);


		text.setTextColor(getResources().getColor(R.color.main_tab_text_color_dis));
		text.setBackgroundColor(Color.TRANSPARENT);
		SpannableStringBuilder ssb = new SpannableStringBuilder("");

		text.setHint(ssb);


		mCloseButton.setImageResource(R.drawable.search_close);
		mSearchPlate.setBackgroundColor(Color.TRANSPARENT);
		mSearchButton.setImageResource(R.drawable.search_icon);
		// Forwards any tap on the SearchView to its search button, so the whole bar opens the text
		// field.
		mSearchView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSearchButton.callOnClick();
			}
		});
	}
	
	private class QueryListener implements SearchView.OnQueryTextListener {

		@Override
		public boolean onQueryTextSubmit(String query) {
			// Returns true to consume the submit event; searching is driven entirely by text
			// changes.
			return true;
		}

		@Override
		public boolean onQueryTextChange(String newText) 
		{
			if (newText != null&&!newText.isEmpty()) 
			{
				// Every non-empty change sends a server keyword search and also filters the loaded
				// rows at once; clearing the text only clears the local filter.
				ProtocolUtil.getGroupList(getActivity(), keywordGroupMsgHandler, 
						((DiscoverGroupActivity)getActivity()).userPref.accessToken().get(), 
						String.valueOf(limit), "0", newText);
				mAdapter.getFilter().filter(newText);
			} 
			else 
			{
				mAdapter.getFilter().filter("");
			}
			return true;
		}
		
	}
	
	public void handleGroupResp(String resp,boolean isUsedKeyword)
	{
		// Only a success reply with at least one corporation changes the list, adapter and offset.
		// Any other reply just stops the refresh spinner and updates the empty state below.
		Corporation corpInfo=new Gson().fromJson(resp, Corporation.class);
		if (corpInfo != null && !TextUtils.isEmpty(corpInfo.returnCode) && corpInfo.returnCode.equals(Constant.RES_SUCCESS))
		{
			//设置我的企业ID和名称
			if(corpInfo.corporations!=null&&!corpInfo.corporations.isEmpty()&&corpInfo.corporations.size()>0)
			{
				// Tells the adapter which corporation is the user's own, taken from each
				// successful reply.
				mAdapter.setmMyCorpID(corpInfo.myCorporationId);
				mAdapter.setmMyCorpName(corpInfo.myCorporationName);
				
				//如果是第一页的数据，则缓存到SharedPref中
				if(isNeedCache && getActivity()!=null)
				{
					((DiscoverGroupActivity)getActivity()).discoverGroupPref.groups().put(resp);
					// Cleared after one save, so later replies in the same cycle do not overwrite
					// the cached first page.
					isNeedCache=false;
				}
				
				for(Corporations aCorp:corpInfo.corporations)
				{
					//查看是否重复，重复则覆盖并不添加
					Corporations foundCorp=null;
					// Linear search by id. Example: the list holds A and a reply has A and B; A
					// goes through Corporations.copy and B is appended, so one entry per id
					// remains.
					for(Corporations currCorp:mCorporationList)
					{
						if(currCorp.id.equals(aCorp.id))
						{
							foundCorp=currCorp;
							break;
						}
					}
					
					if(foundCorp!=null)
					{
						Corporations.copy(aCorp, foundCorp);
					}
					else
					{
						mCorporationList.add(aCorp);
					}
				}
				mAdapter.notifyDataSetChanged();
				// Keyword results are not pages of the plain list, so they must not move the
				// pull-up offset.
				if(isUsedKeyword==false)//未使用关键字时才累加index
				{
					currentIndex+=corpInfo.corporations.size();
				}
				else //反向更新检索结果
				{
					// Uses the current query text rather than the keyword of the request, since
					// the user may have typed more before this reply arrived.
					String searchString=mSearchView.getQuery().toString();
					if(searchString.isEmpty())
					{
						mAdapter.getFilter().filter("");
					}
					else
					{
						mAdapter.getFilter().filter(searchString);
					}
				}
			}	
		}
		// Runs for every reply, including failures, so the pull-to-refresh spinner always stops.
		mListView.onRefreshComplete();
		// The empty state depends on the whole merged list, not on this reply; an empty reply
		// keeps earlier rows shown.
		if(mCorporationList.size() == 0){
			setContentEmpty(true);
		}else{
			setContentEmpty(false);
		}
		setContentShown(true);
	}
	
	private class GroupMsgHandler extends RowMessageHandler
	{

		@Override
		protected void handleResp(String resp) 
		{
			handleGroupResp(resp, false);
		}
		
	}
	
	private class KeywordGroupMsgHandler extends RowMessageHandler
	{

		@Override
		protected void handleResp(String resp) 
		{
			handleGroupResp(resp, true);
		}
		
	}
	
	@Touch(R.id.discover_group_main_layout)
	public void touchMainLayout()
	{
		InputMethodManager imm = (InputMethodManager) getActivity() .getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard when the main layout is touched.
		imm.hideSoftInputFromWindow(mSearchView.getWindowToken(),0);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(DiscoverGroupFragment.class.getName());
	}
	
	@Override
	public void onPause() {
		//当用户在搜索框有输入新内容时，隐藏输入法框
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard before the base pause runs, so it does not stay open over the next
		// screen.
		imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
		
		super.onPause();
		// Pairs with onPageStart in onResume so analytics times how long the page is visible.
		MobclickAgent.onPageEnd(DiscoverGroupFragment.class.getName());
	}
}
