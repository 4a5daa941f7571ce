/*
 * Shows a kid's homework tasks by sending one network request per school of the selected kid, in
 * sequence. getTaskList sends the request for the school at pos_school. The reply arrives as a
 * broadcast in onReceive, which tags the tasks with that school, appends them to task_list,
 * records the school's cutoff and posts to the handler. The handler then requests the next school,
 * or ends the sequence and refreshes the adapter. Picking a kid or a date, or a successful return
 * from the solve screen, clears everything and restarts at school 0, while pull-up restarts
 * without clearing.
 */
package com.syvitia.android.homework;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.Config;
import com.syvitia.android.db.account.Account;
import com.syvitia.android.db.account.Children;
import com.syvitia.android.db.account.School;
import com.syvitia.android.home.R;
import com.syvitia.android.homework.object.ResultTaskListHandler;
import com.syvitia.android.homework.object.Task;
import com.syvitia.android.main.ui.BaseActivity;
import com.syvitia.android.pulltolistview.PullToRefreshBase;
import com.syvitia.android.pulltolistview.PullToRefreshListView;
import com.syvitia.android.ui.widget.RefreshListView;
import com.syvitia.android.utils.TimeUtils;
import com.syvitia.android.utils.ToastUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

/**
 * Lists homework tasks for one kid and fetches them one school at a time. The kid is picked from
 * the title. The cutoff time comes from the date picker, or from each school's last loaded task
 * when the list is pulled up.
 */
public class HomeWorkListActivity extends BaseActivity{

	/**
	 * Kids of the current account; stays null when there is no account or it has no kids, which
	 * getTaskList and showClassDialog check.
	 */
	private List<Children> kids;
	/**
	 * Collects tasks across all schools of the selected kid; the adapter is handed this same list
	 * object.
	 */
	private List<Task> task_list;
	
	private TextView tv_month;
	private ImageView iv_chose_mouth,iback;
	private PullToRefreshListView lv_task_list;
	private HomeWorkListAdapter mHomeWorkListAdapter;
	
	private TextView titleName;
	private TextView title_kid_name;
	private ProgressDialog mProgress;
	
	private static final int GET_TASK_LIST_SUCCESS 	= 1;
	private static final int GET_TASK_LIST_FAIL 		= 2;
	
	private DialogInterface.OnClickListener mClassDialogListener;
	private DatePickerDialog mDataDialog;
	/**
	 * pos_kid indexes kids and pos_school indexes the selected kid's schools; pos_school also
	 * tells onReceive which school a reply belongs to, so it must not change between a request and
	 * its reply.
	 */
	private int pos_kid=0,pos_school=0;
	
	/**
	 * Cutoff in milliseconds for any school with no entry in school_times; set to now, to the
	 * picked date, or on pull-up to the last loaded task's creation time.
	 */
	private Long time;
	
	/**
	 * Cutoff in milliseconds per school index, taken from the last task loaded for that school.
	 */
	private TreeMap<Integer, Long> school_times = new TreeMap<Integer, Long>();
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id == R.id.hw_back){
				finish();
			}else if(id == R.id.tv_month){
				showCalendarDialog();
			}else if(id == R.id.iv_hw_mouth){
				showCalendarDialog();
			}else if(id == R.id.hw_title_kid_name){
				showClassDialog();
			}
		}
	};
	
	/**
	 * Messages posted from onReceive land here: a success either continues the per-school sequence
	 * or finishes it, and a failure stops it.
	 */
	final Handler handler = new Handler() {
	    public void handleMessage(Message msg){
	        super.handleMessage(msg);
	        switch (msg.what) {
	        case GET_TASK_LIST_SUCCESS:
	        	
				// request the tasks of the kid's next school until all schools are loaded
				if(pos_school < kids.get(pos_kid).schools.size()-1){
					// Example: with three schools, successes at pos_school 0 and 1 request schools
					// 1 and 2, and the success for school 2 takes the else branch.
					pos_school++;
					getTaskList(schoolTime());
				}else{
					if (mProgress != null && mProgress.isShowing()) {
						mProgress.dismiss();
					}
					lv_task_list.onRefreshComplete();
					// The list is redrawn only after the last school, so rows appear once per
					// sequence.
					initListView();
				}
				
	            break;
	        // A failure stops the sequence, so schools after pos_school are not requested; tasks
	        // already appended are still shown.
	        case GET_TASK_LIST_FAIL:
	        	if (mProgress != null && mProgress.isShowing()) {
	        		mProgress.dismiss();
				}
	        	lv_task_list.onRefreshComplete();
	        	initListView();
	        	ToastUtils.showLongToast(mCurrentActivity, R.string.homework_list_get_fail);
	        	break;
	        }
	    }
	};
	
	@Override
	protected int getLayoutId(){
		return R.layout.activity_homework_layout;
	}

	@Override
	protected void initTitle(){
		titleName.setText(R.string.homework_list_title);
	}
	
	@Override
	protected void findViewById(){
		iback = (ImageView)findViewById(R.id.hw_back);
		iback.setOnClickListener(onClickListener);
		
		titleName = (TextView)findViewById(R.id.hw_title_name);
		
		title_kid_name = (TextView)findViewById(R.id.hw_title_kid_name);
		title_kid_name.setOnClickListener(onClickListener);
		
		
		tv_month = (TextView)findViewById(R.id.tv_month);
		tv_month.setOnClickListener(onClickListener);
		iv_chose_mouth = (ImageView)findViewById(R.id.iv_hw_mouth);
		iv_chose_mouth.setOnClickListener(onClickListener);
		
		lv_task_list = (PullToRefreshListView) findViewById(R.id.lv_task_list);
		lv_task_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Row positions are one ahead of task_list indices, so position-1 picks the task;
				// unfinished tasks open the solve screen and finished ones the check screen.
				boolean status = task_list.get(position-1).getfinished();
				
				if(status == false){
					Intent intent = new Intent(HomeWorkListActivity.this, SolutionHomeWorkActivity.class);
					
					Task task = task_list.get(position-1);
					intent.putExtra("click_task_post", task);
					
					Children kid = kids.get(pos_kid);
					intent.putExtra("click_task_kid_post", kid);
					
					// Request code 111 is matched in onActivityResult to reload the list when the
					// solve screen returns RESULT_OK.
					startActivityForResult(intent, 111);
					
				}else if(status == true){
					Intent intent = new Intent(HomeWorkListActivity.this, CheckAllKidsTaskActivity.class);
					
					Task task = task_list.get(position-1);
					intent.putExtra("click_task_check", task);
					startActivity(intent);
				}
			}
		});
		
		// Only pull-up is enabled; it loads older tasks through onRefreshListener2.
		lv_task_list.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		lv_task_list.setOnRefreshListener(onRefreshListener2);
	}
	
	   PullToRefreshBase.OnRefreshListener2<RefreshListView> onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<RefreshListView>() {
	        @Override
	        public void onPullDownToRefresh(PullToRefreshBase<RefreshListView> refreshView) {
	                setPulltoRefreshTime(refreshView);
	        }

	        @Override
	        public void onPullUpToRefresh(PullToRefreshBase<RefreshListView> refreshView) {
	            setPulltoRefreshTime(refreshView);
				// Pull-up loads older tasks: each school's cutoff is the creation time of its last
				// loaded task, and results are appended without clearing. A school with no loaded
				// task uses the creation time of the last loaded task; with an empty list or an
				// unparsable time, the previous cutoff is reused.
				if(task_list.size()>0){
					// If the last task's time parses to 1700000000000, that value becomes time,
					// and it is used only by schools missing from school_times.
					String creattiem = task_list.get(task_list.size()-1).getcreattime();
				    
					if(creattiem != null && creattiem.length()>0){
						
					    try {
							time = TimeUtils.DateToTimeStemp2(creattiem);
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				}
				// school_times is kept here, so schoolTime() returns each school's own cutoff
				// where one was recorded.
				pos_school = 0;
				getTaskList(schoolTime());
			}	
	    };
	
	@Override
	protected void initData(Bundle savedInstanceState){
		// If there is no account or no kids, kids stays null and getTaskList then shows the no-kid
		// toast.
		Account account = AppContext.getInstance().mAccountManager.getAccount();
		if(account != null){
			if(account.kids != null){
				kids = account.kids;
			}
		}
		if(kids!=null && kids.size()>0){

			String name = kids.get(pos_kid).getName();
			title_kid_name.setText(name+" "+"▼");
		}
		task_list = new ArrayList<Task>();
		
		// Choosing a kid resets all per-kid state and reloads from now, starting at that kid's
		// first school.
		mClassDialogListener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which){
				
				pos_kid = which;
				String name = kids.get(pos_kid).getName();
				title_kid_name.setText(name+" "+"▼");
				task_list.clear();
				school_times.clear();
				
				pos_school = 0;
				time = new Date().getTime();
				getTaskList(time);
			}
		};

		// Shows today's month and day in the header, with both numbers passed through
		// TimeUtils.monthToUppder.
		Time dtime = new Time();
		dtime.setToNow();
		int month = dtime.month+1;
		int day = dtime.monthDay;
		String smon = TimeUtils.monthToUppder(month);
		String sday = TimeUtils.monthToUppder(day);
		tv_month.setText(smon+"月"+sday+"日");
		
		// Initial load: empty list, no cutoffs, first school, cutoff now.
		task_list.clear();
		school_times.clear();
		pos_school = 0;
		time = new Date().getTime();
		getTaskList(time);
	}

	/**
	 * Creates the adapter on the first call; later calls hand it task_list again and redraw.
	 */
	public void initListView() {
		if (mHomeWorkListAdapter == null) {
			mHomeWorkListAdapter = new HomeWorkListAdapter(mCurrentActivity, task_list);
			lv_task_list.setAdapter(mHomeWorkListAdapter);
		} else {
			mHomeWorkListAdapter.updateList(task_list);
			mHomeWorkListAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A successful return from the solve screen clears everything and reloads from now.
		if(requestCode == 111 && resultCode == RESULT_OK){
			
			task_list.clear();
			school_times.clear();
			pos_school = 0;
			time = new Date().getTime();
			getTaskList(time);
		}
	}
	
	@Override
	protected void setBroadcastFilter(IntentFilter filter){
		// Replies to the task-list request arrive under this action and are handled in onReceive.
		filter.addAction("notify_hw_get_alltask");
	}
	
	@Override
	protected boolean registerReceiver(){
		return true;
	}

	@Override
	public void onReceive(String action, int type, Bundle bundle) {
		super.onReceive(action,type,bundle);
		if(action.equals("notify_hw_get_alltask")){
			
			// Any type other than 1048580 is treated as a reply carrying data; that value alone
			// takes the failure path.
			if(type != 1048580){
				Log.i("HOME", "---------get task list success!------------");
				ResultTaskListHandler Taskhandler = (ResultTaskListHandler)bundle.get("bundle_hw_get_alltask");
				Log.i("HOME", "------code----- "+Taskhandler.code);
				Log.i("HOME", "------message---- "+Taskhandler.message);
				
				List<Task> data = Taskhandler.data;
				if(data != null){
					
					// The school is read from pos_school when the reply is handled, which ties
					// each reply to the school that was requested.
					School school = kids.get(pos_kid).schools.get(pos_school);
					for(int i=0; i<data.size(); i++){
						data.get(i).setshool(school);
					}
					
					task_list.addAll(data);
					
					// The last task in a reply sets this school's cutoff for the next pull-up; an
					// empty reply or an unparsable time leaves the old entry.
					if(data.size()>0){
						String ct = data.get(data.size()-1).getcreattime();
						if(ct != null && ct.length()>0){
							try {
								school_times.put(pos_school, TimeUtils.DateToTimeStemp2(ct));
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					}
				}
				// Posted even when data is null, so the sequence still advances to the next
				// school.
				handler.sendEmptyMessage(GET_TASK_LIST_SUCCESS);
				
			}else{
				Log.i("HOME", "---------get task list fail!------------");
				handler.sendEmptyMessage(GET_TASK_LIST_FAIL);
			}
		}
	}
	
	public void getTaskList(Long time){
		// Needs a kid at pos_kid and at least one school; otherwise a toast is shown, no request
		// is sent and the sequence stops.
		if(kids != null && kids.size()>0 && pos_kid< kids.size()){
			
			// first 10 digits of the millisecond timestamp = seconds
			String getime = String.valueOf(time).toString();
			// For example, 1700000000123 gives the seconds value 1700000000.
			String timestr = getime.substring(0, 10);
			long time1 =  Long.parseLong(timestr);
		
			List<School> schools = kids.get(pos_kid).schools;
			String user_id = ""+kids.get(pos_kid).getKid_id();

			if(schools != null && schools.size()>0){
				
				showProgressDialog();
				String classid = ""+schools.get(pos_school).getClass_id();
				// The TreeMap keeps the parameters in key order: class_id, due_time, user_id.
				TreeMap<String, String> tree_params = new TreeMap<String, String>();
				tree_params.put("class_id", classid);
				tree_params.put("due_time", ""+time1);
				tree_params.put("user_id", user_id);
				
				Log.i("HOME", "---------class id------------"+classid);
				Log.i("HOME", "---------due_time------------"+time1);
				Log.i("HOME", "---------user_id------------"+user_id);
				// The request is asynchronous; its result comes back as the notify_hw_get_alltask
				// broadcast handled in onReceive.
				AppContext.getInstance().mNetManager.nSendGetRequest("homework/v1/parent/tasks/", tree_params, Config.HomeWorkState.STATE_HW_GET_ALLTASK);
	
				
			}else{
				ToastUtils.showLongToast(mCurrentActivity,"宝宝没有添加所属学校！");
			}
		}else{
			ToastUtils.showLongToast(mCurrentActivity,"该家长账户没有添加宝宝！");
		}
	}
	
	/**
	 * Cutoff for the current school: its recorded last-task time if present, else the shared time.
	 */
	private Long schoolTime() {
		Long t = school_times.get(pos_school);
		return t != null ? t : time;
	}
	
	private void showProgressDialog() {
		// One dialog is reused across loads, and show() is called for every school request in a
		// sequence.
		if (mProgress == null) {
			mProgress = new ProgressDialog(this);
			mProgress.setTitle(R.string.kid_dialog_leavealert);
			mProgress.setMessage(getString(R.string.add_filter_loading));
		}
		mProgress.show();

	}

	private void showCalendarDialog(){
	
		 // The picker always opens on today's date, not on the previously chosen one.
		 Calendar calendar = Calendar.getInstance();  
	     mDataDialog = new DatePickerDialog(this, dateListener, 
	    		 calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH)); 
	     mDataDialog.show();
	}
	
	private void showClassDialog(){
		
		if(kids!=null && kids.size()>0){
			// Dialog item indices match kids indices, so the click's which is used directly as
			// pos_kid.
			String[] choices = new String[kids.size()];
			for(int i=0;i<kids.size();i++){
				String name = kids.get(i).getName();
				choices[i] = name;
			}
			
			AlertDialog dialog = new AlertDialog.Builder(mCurrentActivity)
				.setTitle("选择宝宝")
				.setItems(choices, mClassDialogListener)
				.create();
				dialog.show();
		}
	}
	
	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {     
	    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {      
	        // The picker's month is zero-based, hence month+1; the picked day with 24:00:00 is
	        // parsed by TimeUtils.DateToTimeStemp into the new cutoff.
	        String date = year+"-"+(month+1)+"-"+dayOfMonth+ " 24:00:00";

	        try {
	        		int mm = month+1;
	        		String smon = TimeUtils.monthToUppder(mm);
	        		String sday = TimeUtils.monthToUppder(dayOfMonth);
	        		
	        		tv_month.setText(smon+"月"+sday+"日");

					time  = TimeUtils.DateToTimeStemp(date);
					Log.i("HOME", "---------timestemp--------- "+String.valueOf(time));
					
					// A picked date clears all loaded tasks and cutoffs and restarts from the
					// first school.
					pos_school = 0;
					task_list.clear();
					school_times.clear();
					getTaskList(time);
					
				} catch (ParseException e) {
					e.printStackTrace();
				}
	        
	      }         
	};
	    
	/**
	 * Sets the pull view's last-updated label to the current date and time in abbreviated form.
	 */
	private void setPulltoRefreshTime(PullToRefreshBase<RefreshListView> refreshView) {
			String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
	}
}
