/*
 * Lists one business's comments under three tabs: latest, after-meal and editor's pick. Each tab
 * keeps its own cached list, page number and pending-request flag, indexed by tab number minus
 * one. onCreate requires a businessId extra and finishes the activity without it. changePage
 * either requests page 1 for an empty tab or shows its cached list. Pull-to-refresh clears the tab
 * and reloads page 1, while load-more advances the page and appends. Responses are parsed into
 * CommentContent rows, and loadData copies the current tab's list into commArray, the one list the
 * adapter displays.
 */
package com.ixdemex.view.mall.sj;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdemex.R;
import com.ixdemex.domain.Comment;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.net.file.FileHttpMessage;
import com.ixdemex.net.file.FileHttpPackage;
import com.ixdemex.utils.LocalPath;
import com.ixdemex.utils.PullDownListView;
import com.ixdemex.utils.RoundImageView;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.loading.Loading;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentActivity extends FragmentActivity {
	Button lastButton;
	Button mealedButton;
	Button editHotButton;
	
	PullDownListView listView;
	CommentAdapter adapter;
	private RelativeLayout loadLayout;
	ArrayList<CommentContent> lastCommArray;
	ArrayList<CommentContent> mealedCommArray;
	ArrayList<CommentContent> editHotCommArray;
	ArrayList<CommentContent> commArray;
	TextView typeText;
	
	Loading loading = null; 
	/**
	 * -1 means no tab is selected yet, so the first changePage call always takes effect. Tabs are
	 * numbered 1 to 3.
	 */
	int currentPage = -1;
	/**
	 * The last page requested for each tab, in the same order as type.
	 */
	int[] pageNo = {1,1,1};
	/**
	 * Whether a request for each tab is still waiting for its response, in the same order.
	 */
	boolean[] requesting = {false,false,false};
	/**
	 * The typeId sent for each tab, in the same order.
	 */
	String[] type = {"0", "1", "2"};
	String businessId = "";
	
	@Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        this.setContentView(R.layout.comm_activity);
        
        Intent intent = getIntent();
        // Defaults to the first tab; a value outside 1 to 3 matches no case in changePage, so no
        // tab is selected or loaded.
        int page = intent.getIntExtra("page", 1);
        businessId = intent.getStringExtra("businessId");
        if(businessId==null || businessId.length()==0) {
        	this.finish();
        } else {
        	init();

        	changePage(page);
        }
    }
	
	//初始化
	private void init() {
		lastButton = (Button) this.findViewById(R.id.last_comm);
		mealedButton = (Button) this.findViewById(R.id.meal_comm);
		editHotButton = (Button) this.findViewById(R.id.edit_hot_comm);
		listView = (PullDownListView) this.findViewById(R.id.cellList);
		listView.setDividerHeight(0);
		
		loadLayout = (RelativeLayout) this.findViewById(R.id.load_layout);
		Button back = (Button) this.findViewById(R.id.back);

		lastButton.setOnClickListener(onLast);
		mealedButton.setOnClickListener(onMealed);
		editHotButton.setOnClickListener(onEditHot);
		
		// The header only holds the label naming the current tab; it scrolls with the list.
		View head = LayoutInflater.from(this).inflate(R.layout.comm_head_view, null);
		typeText = (TextView) head.findViewById(R.id.type);
		listView.addHeaderView(head);
		
		back.setOnClickListener(onBack);
		listView.setOnLoadListener(onLoadMore);
		listView.setOnRefreshListener(onRefresh);
		
		lastCommArray = new ArrayList<CommentContent>();
		mealedCommArray = new ArrayList<CommentContent>();
		editHotCommArray = new ArrayList<CommentContent>();
		commArray = new ArrayList<CommentContent>();
		
		adapter = new CommentAdapter(commArray);
		listView.setAdapter(adapter);
		
		// Load-more stays off until the first loadData, so no page 2 request can come before page
		// 1.
		listView.setCanLoadMore(false);
	}
	
	private void changePage(int index) {
		// Selecting the tab that is already current does nothing, so no request is sent again.
		if(currentPage!=index) {
			currentPage = index;
			
			switch(currentPage) {
			case 1:
				lastButton.setSelected(true);
				mealedButton.setSelected(false);
				editHotButton.setSelected(false);
				typeText.setText("最新点评");
				changeData(lastCommArray, currentPage);
				break;
			case 2:
				lastButton.setSelected(false);
				mealedButton.setSelected(true);
				editHotButton.setSelected(false);
				typeText.setText("饭后点评");
				changeData(mealedCommArray, currentPage);
				break;
			case 3:
				lastButton.setSelected(false);
				mealedButton.setSelected(false);
				editHotButton.setSelected(true);
				typeText.setText("编辑精选");
				changeData(editHotCommArray, currentPage);
				break;
			}
		}
	}
	
	private void changeData(ArrayList<CommentContent> array, int index) {
		// An empty tab list counts as not yet loaded: its page is reset to 1 and the loading view
		// is shown. A request goes out only if none is pending for that tab, so switching tabs
		// back and forth doesn't send duplicates.
		if(array.size()==0) {
			pageNo[index-1] = 1;
			if(loading==null)
				loading = new Loading(this);
			loading.show(loadLayout,"加载中...");
			if(!requesting[index-1])
				requestCommData(type[index-1], array);
		}else {
			loadData(array);
		}
	}
	
	View.OnClickListener onLast = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			changePage(1);
		}
	};
	
	View.OnClickListener onMealed = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			changePage(2);
		}
	};
	
	View.OnClickListener onEditHot = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			changePage(3);
		}
	};
	
	View.OnClickListener onBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CommentActivity.this.finish();
		}
	};
	
	PullDownListView.OnRefreshListener onRefresh = new PullDownListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// The tab's list is cleared before the request, and the response refills it from page
			// 1.
			pageNo[currentPage-1] = 1;
			switch(currentPage) {
			case 1:
				lastCommArray.clear();
				requestCommData(type[currentPage-1],lastCommArray);
				break;
			case 2:
				mealedCommArray.clear();
				requestCommData(type[currentPage-1],mealedCommArray);
				break;
			case 3:
				editHotCommArray.clear();
				requestCommData(type[currentPage-1],editHotCommArray);
				break;
			}
		}
	};
	
	PullDownListView.OnLoadMoreListener onLoadMore = new PullDownListView.OnLoadMoreListener() {
		@Override
		public void onLoadMore() {
			// The page is advanced before the request and is moved back if the request fails.
			pageNo[currentPage-1]++;
			switch(currentPage) {
			case 1:
				requestCommData(type[currentPage-1],lastCommArray);
				break;
			case 2:
				requestCommData(type[currentPage-1],mealedCommArray);
				break;
			case 3:
				requestCommData(type[currentPage-1],editHotCommArray);
				break;
			}
		}
	};
	
	private void requestCommData(String type, final ArrayList<CommentContent> array) {
		// Turns load-more off while a first page is loading; loadData turns it on again.
		if(pageNo[currentPage-1]==1) {
			listView.setCanLoadMore(false);
		}
		// Tab and page are captured so the response updates the tab that sent it, even if the user
		// has switched tabs in the meantime.
		final int tab = currentPage;
		final int page = pageNo[tab-1];
		requesting[tab-1] = true;
		
		new AsyHttpReqPackage() {
			@Override
			public void onResponse(AsyHttpMessage message) {
				requesting[tab-1] = false;
				// On failure the page is moved back only for pages above 1, and only if no newer
				// request has changed it. For example, load-more moves tab 1 from page 2 to 3 and
				// the request fails: pageNo goes back to 2, so the next load-more asks for page 3
				// again.
				if((message.getData()==null || message.getCode()!=0) && page>1 && pageNo[tab-1]==page) {
					pageNo[tab-1]--;
				}
				if(message.getData()!=null) {
					if(message.getCode() == 0) {//获取数据成功
						coverFromJson(message.getData(),array);
					} else {
						Toast.makeText(CommentActivity.this, message.getMsg(), 1000).show();
					}
				}
				// Rows go into the list captured when the request was sent, and that list is
				// shown only if its tab is still the current one.
				if(tab==currentPage)
					loadData(array);
			}
		}.setUrl("/homeController.do?getBusinessMoreComment")
		.addParam("typeId", type)
		.addParam("businessId", businessId)
		.addParam("pageNo", String.valueOf(pageNo[currentPage-1]))
		.commit();
	}
	
	private void coverFromJson(String data,ArrayList<CommentContent> array) {
		// A parse error or a success flag other than true adds nothing, so the list keeps its
		// earlier rows.
		if(data!=null && data.length()!=0) {
			try {
				JSONObject jData = new JSONObject(data);
				if(jData.optBoolean("success")) {
					convertToNormalComment(jData.optJSONArray("comment"),array);
				}
			} catch (Exception ex) {}
		}
	}
	
	private void convertToNormalComment(JSONArray jCommentArray, ArrayList<CommentContent> comments) {
		if(jCommentArray!=null && jCommentArray.length()!=0) {
    		for(int i=0; i<jCommentArray.length(); i++) {
    			// Each element becomes a Comment with its fields copied by key; optString yields
    			// an empty string for a missing key.
    			JSONObject jComm = jCommentArray.optJSONObject(i);
    			
    			Comment comment = new Comment();
    			comment.setId(jComm.optString("id"));
    			comment.setEditTime(jComm.optString("editCommentTime"));
    			// A missing picIds array leaves the comment with no pictures, and setView then
    			// hides its picture area.
    			JSONArray jPicIds = jComm.optJSONArray("picIds");
    			if(jPicIds!=null) {
    				for(int j=0; j<jPicIds.length(); j++) {
    					comment.addPicId(jPicIds.optString(j));
    				}
    			}
    			
    			comment.setAddress(jComm.optString("commentAddress"));
    			comment.setUserHeadId(jComm.optString("userHeadId"));
    			comment.setCommentTime(jComm.optString("commentTime"));
    			comment.setNickName(jComm.optString("nickName"));
    			comment.setUserId(jComm.optString("userId"));
    			comment.setContent(jComm.optString("commentContent"));
    			comment.setBusinessId(jComm.optString("businessId"));
    			comment.setPicNum(jComm.optString("picNum"));
    			comment.setCommentType(jComm.optString("commentType"));
    			
    			comments.add(new CommentContent(comment));
    		}
    	}
	}
	
	/**
	 * commArray is the list the adapter was built with, so it is changed in place rather than
	 * replaced.
	 */
	private void loadData(ArrayList<CommentContent> array) {
		commArray.clear();
		commArray.addAll(array);
		adapter.notifyDataSetChanged();
		// Turns load-more on and ends both the refresh and the load-more indicators, whichever one
		// started the request.
		listView.setCanLoadMore(true);
		listView.onRefreshComplete();
		listView.onLoadMoreComplete();
		loading.hide();
	}
	
	public class CommentAdapter extends BaseAdapter {
		ArrayList<CommentContent> array;
		
		public CommentAdapter(ArrayList<CommentContent> array) {
			this.array = array;
		}
		
		@Override
		public int getCount() {
			return array.size();
		}

		@Override
		public Object getItem(int position) {
			return array.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CommentContent comment = array.get(position);
			// Only the last row hides its split line.
			Boolean isExistSplit = true;
			if(position==array.size()-1)
				isExistSplit = false;
			
			CommCell view = null;
			// A new row inflates the cell and finds its views once, storing them as the tag. A
			// recycled row takes them back from the tag.
			if(convertView == null) {
				convertView = LayoutInflater.from(CommentActivity.this).inflate(R.layout.comm_list_cell_view, null);
				view = new CommCell();
				view.headImg = (RoundImageView) convertView.findViewById(R.id.user_head);
				view.userName = (TextView) convertView.findViewById(R.id.user_name);
				view.time = (TextView) convertView.findViewById(R.id.time);
				view.picLayout = (LinearLayout) convertView.findViewById(R.id.pic_layout);
				view.content = (TextView) convertView.findViewById(R.id.content);
				view.split = (ImageView) convertView.findViewById(R.id.split);

				view.addressIcon = (ImageView) convertView.findViewById(R.id.address_icon);
				view.addressName = (TextView) convertView.findViewById(R.id.address_name);
				
				convertView.setTag(view);
			} else {
				view = (CommCell) convertView.getTag();
			}
			comment.setView(view,isExistSplit);
			return convertView;
		}	
	}
	
	public class CommentContent {
		private Comment comment;
		ImageView img;
		
		public CommentContent(Comment comment) {
			this.comment = comment;
		}
		
		public Comment getComment() {
			return this.comment;
		}
		public void setComment(Comment comment) {
			this.comment = comment;
		}
		
		/**
		 * Every field is rebound because the row may be recycled from another comment. The address
		 * is shown only when it is non-empty, and the picture area is cleared and rebuilt with one
		 * CommPic per id, or hidden when there are none.
		 */
		public void setView(CommCell comm, Boolean isExistSplit) {
			img = comm.headImg;
			// The tag records which comment the avatar view currently shows, so a late download is
			// applied only if the view still belongs to this comment.
			img.setTag(comment.getId());
			loadImag();
			
			comm.userName.setText(comment.getNickName());
			comm.time.setText(comment.getCommentTime());
			comm.content.setText(comment.getContent());
			comm.userName.setText(comment.getNickName());
			
			if(comment.getAddress() != null && comment.getAddress().length() != 0) {
				comm.addressIcon.setVisibility(View.VISIBLE);
				comm.addressName.setVisibility(View.VISIBLE);
				comm.addressName.setText(comment.getAddress());
			} else {
				comm.addressIcon.setVisibility(View.GONE);
				comm.addressName.setVisibility(View.GONE);
			}
			
			ArrayList<String> picIds = comment.getPicIds();
			comm.picLayout.removeAllViews();
			if(picIds.size()==0) {
				comm.picLayout.setVisibility(View.GONE);
			} else {
				comm.picLayout.setVisibility(View.VISIBLE);
				for(String id : picIds) {
					comm.picLayout.addView(new CommPic(CommentActivity.this,id));
				}
			}

			if(isExistSplit) {
				comm.split.setVisibility(View.VISIBLE);
			} else {
				comm.split.setVisibility(View.GONE);
			}
		}
		
		private void loadImag() {
			// The default avatar is set first, so a recycled row never keeps the previous
			// comment's face while this one loads.
			img.setImageDrawable(CommentActivity.this.getResources().getDrawable(R.drawable.an_user_head));
			if(comment.getUserHeadId()!=null && comment.getUserHeadId().length()!=0) {
				boolean isSuccess = SystemUtil.loadBitmap(img,LocalPath.getLocalDir("/imgCache"),comment.getUserHeadId());
				if(!isSuccess) {
					float scale = CommentActivity.this.getResources().getDisplayMetrics().density;
					// 28 dp in pixels: at density 3.0 both sides are 84, so dpi becomes "84*84".
					int pixHeight = (int)(28*scale);
                    int pixWidth = (int)(28*scale);
                    
                    String dpi = String.valueOf(pixWidth)+"*"+String.valueOf(pixHeight);
					new FileHttpPackage() {
			            @Override
			            public void onResponse(FileHttpMessage message) {
			                if(message.getCode()==0){
			                	// Compares the view's current tag with this comment's id; if the
			                	// row has since been rebound to another comment, the downloaded
			                	// avatar is not shown.
			                	String id = (String)img.getTag();
			                	if(comment.getId().equals(id)) {
			                		SystemUtil.loadBitmap(img,LocalPath.getLocalDir("/imgCache"),comment.getUserHeadId());
			                	}
			                }
			            }
			            @Override
			            public void onProgress(FileHttpMessage message) {}
			        }.setUrl("/homeController.do?getPicByIdAndDpi")
			        .addParam("picId", comment.getUserHeadId())
			        .addParam("dpi", dpi)
			        .setLocalDir(LocalPath.getLocalDir("/imgCache/"))
			        .setLocalName(comment.getUserHeadId())
			        .commit();
				}
			}
		}
	}
}
