/*
 * Queries a vehicle's traffic violations by plate number and plate type, and lists them with fine
 * totals, photos and an on-the-spot penalty entry. search sends "CLWF#plate#type" through the
 * inherited execute, and showResult turns the flat rows it gets back into one map per violation,
 * fills blanks from the DICT_XCZF_WFXW dictionary, and hands them to MyAdapter. Row buttons carry
 * tags that showPic and fxccf read back. A receiver registered in onCreate and removed in
 * onDestroy fills the plate and type from a recognition broadcast, and loadCondition/saveCondition
 * keep both in shared preferences.
 */
package com.selvelix.jwt.zhcx;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.gov.dalvenia.jwt.bean.PersonInfoBean;

import com.selvelix.jwt.R;
import com.selvelix.jwt.acty.Search;
import com.selvelix.jwt.app.Executeable;
import com.selvelix.jwt.bean.XCZFBean;
import com.selvelix.jwt.component.CPHM;
import com.selvelix.jwt.component.NewProgressDialog;
import com.selvelix.jwt.component.SpinnerUtil;
import com.selvelix.jwt.core.JwtTask;
import com.selvelix.jwt.dao.XCZFHelper;
import com.selvelix.jwt.history.HistoryEntity;
import com.selvelix.jwt.history.HistoryMgr;
import com.selvelix.jwt.popupwindow.ActionItem;
import com.selvelix.jwt.popupwindow.TitlePopup;
import com.selvelix.jwt.util.CommonUtil;
import com.selvelix.jwt.util.ToastUtil;
import com.selvelix.jwt.zhifa.ZoomImageActivity;
import com.selvelix.jwt.zhifa.fxccf.FXCCFTabMainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"ViewHolder","InflateParams"})
public class JDCWeifa extends Search {
	PersonInfoBean bean;
	private ListView listView;
	private XCZFBean xczfBean;
	private CPHM cphm;					//车牌号码
	private Spinner sp_cx;
	private TextView image;
	private int picIndex;
	private int count;
	private List<byte[]> picList;
	private Search.SearchTask task;
	private NewProgressDialog m_dialog;
	// Maps column code (JC) to its label (MC), taken only from the first violation group in
	// showResult; MyAdapter builds one detail row per entry for every item.
	private HashMap<String, String> meta;
	// Reset to zero before each summation in showResult, so totals never carry over between
	// queries.
	private int total_fk = 0;	//罚款总数
	// Dictionary rows loaded once in init; showResult matches them to violations by WFXWDM.
	private List<Map<String,String>> wfxwList;
	private String msg;
	// Set by showPic from the tapped button's tag and read by getPic when it fetches photos.
	private String wfbh;			//违法编号
	// Message 0 dismisses the transient result dialog; search and showResult post it with a 2000
	// or 1800 ms delay so the notice closes by itself.
	private Handler m_handle = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what)
			{
			case 0:
				if(m_dialog != null) m_dialog.dismiss();
				break;
			}
			return false;
		}
	});
	private TitlePopup titlePopup;

	// Run by JwtTask: executeTask fetches the photo bytes for wfbh into picList and returns their
	// count, and that count is passed to showResult, which either reports no photos or opens the
	// zoom viewer with the whole list.
	Executeable getPic = new Executeable() {
		public void showResult(Object rst) {
			int count = (Integer)rst;
			if (count <= 0) {
				info("没有照片");
			} else {
				ZoomImageActivity.showImageBytes(JDCWeifa.this, picList);
			}
		}
		
		@Override
		public Object executeTask(String... params) throws Exception {
			XCZFHelper helper = (XCZFHelper)xczfBean.svcHelper;	
			picList=helper.getWfcfPic(wfbh);
			return picList.size();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jdc_wz);
		regBroadCast(true);
		initView();
		initData();
		try {
			init();
			loadQueryHistory(ctx);
		} catch (Exception e) {
			logout();
		}
	}
	
	private void initView() {
		titlePopup = new TitlePopup(this,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	// The click switch uses the position in the order the actions are added, so reordering the
	// addAction calls changes which case runs.
	private void initData() {
		setHeaderTitle("机动车违章查询");
		titlePopup.addAction(new ActionItem(this, "车辆详情", R.drawable.ic_pop_car));
		titlePopup.addAction(new ActionItem(this, "关联逃犯", R.drawable.ic_pop_tf));
		titlePopup.addAction(new ActionItem(this, "关联违法犯罪", R.drawable.ic_pop_tf));
		titlePopup.addAction(new ActionItem(this, "关联涉毒人员",  R.drawable.ic_pop_sd));
		titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
			@Override
			public void onItemClick(ActionItem item, int position) {
				switch (position) {
					case 0:{//车辆详情
						Intent intent1 = new Intent(JDCWeifa.this, JDCSearch.class);
						intent1.putExtra("cphm", cphm.getCPHMValue());
						intent1.putExtra("hpzl", SpinnerUtil.getSelectedValue(sp_cx));
						intent1.putExtra("operation", "searchJDC");
						startActivity(intent1);
						break;
					}
					case 1:{//关联逃犯
						Intent intent2 = new Intent(JDCWeifa.this, SearchByID.class);
						String lx = SpinnerUtil.getSelectedValue(sp_cx);
						// The related-person query string is built from the plate and type, e.g.
						// plate "X1" with type "02" gives "JDCSYR#X1#02#TF"; the other cases
						// differ only in the last segment.
						String cxnr = "JDCSYR#"+cphm.getCPHMValue()+"#"+lx+"#TF";
						intent2.putExtra("cxnr",cxnr);
						intent2.putExtra("operation", "searchByJDC");
						startActivity(intent2);
						break;
					}
					case 2:{//关联违法犯罪
						Intent intent3 = new Intent(JDCWeifa.this, SearchByID.class);
						String lx = SpinnerUtil.getSelectedValue(sp_cx);
						String cxnr = "JDCSYR#"+cphm.getCPHMValue()+"#"+lx+"#WFFZ";
						intent3.putExtra("cxnr",cxnr);
						intent3.putExtra("operation", "searchByJDC");
						startActivity(intent3);
						break;
					}
					case 3:{//关联涉毒人员
						Intent intent4 = new Intent(JDCWeifa.this, SearchByID.class);
						String lx = SpinnerUtil.getSelectedValue(sp_cx);
						String cxnr = "JDCSYR#"+cphm.getCPHMValue()+"#"+lx+"#SDRY";
						intent4.putExtra("cxnr",cxnr);
						intent4.putExtra("operation", "searchByJDC");
						startActivity(intent4);
						break;
					}
					default:
						break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xczf_jdc_wz_back:finish();break;
		case R.id.title_jdc_wz:titlePopup.show(v);break;
		default:break;
		}
	}
	
	// Runs only the superclass onCreate, skipping this class's layout, receiver and data setup.
	protected void onSuperCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}

	// Needs setContentView done first because it looks up listView; fetching the dictionary may
	// throw, which onCreate turns into a logout.
	private void init() throws Exception {
		bean = new PersonInfoBean(getContext());
		xczfBean = new XCZFBean(getContext(),ctx);
		listView = (ListView) findViewById(R.id.listView1);
		listView.setDividerHeight(0);
		wfxwList = xczfBean.getDictEntity("DICT_XCZF_WFXW").getItems();
		initSpinner();
		initMenu();
	}

	// Registers the same four actions as the title popup through addMenuItem, each as a map
	// holding a "title" and a "clickListener".
	private void initMenu() {
		Map<String, Object> itemMap0 = new HashMap<String, Object>();
		itemMap0.put("title", "车辆详情");
		itemMap0.put("clickListener", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent1 = new Intent(JDCWeifa.this, JDCSearch.class);
				intent1.putExtra("cphm", cphm.getCPHMValue());
				intent1.putExtra("hpzl", SpinnerUtil.getSelectedValue(sp_cx));
				intent1.putExtra("operation", "searchJDC");
				startActivity(intent1);
			}
		});

		Map<String, Object> itemMap1 = new HashMap<String, Object>();
		itemMap1.put("title", "关联逃犯");
		itemMap1.put("clickListener", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent2 = new Intent(JDCWeifa.this, SearchByID.class);
				String lx = SpinnerUtil.getSelectedValue(sp_cx);
				String cxnr = "JDCSYR#"+cphm.getCPHMValue()+"#"+lx+"#TF";
				intent2.putExtra("cxnr",cxnr);
				intent2.putExtra("operation", "searchByJDC");
				startActivity(intent2);
			}
		});

		Map<String, Object> itemMap2 = new HashMap<String, Object>();
		itemMap2.put("title", "关联违法犯罪");
		itemMap2.put("clickListener", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent3 = new Intent(JDCWeifa.this, SearchByID.class);
				String lx = SpinnerUtil.getSelectedValue(sp_cx);
				String cxnr = "JDCSYR#"+cphm.getCPHMValue()+"#"+lx+"#WFFZ";
				intent3.putExtra("cxnr",cxnr);
				intent3.putExtra("operation", "searchByJDC");
				startActivity(intent3);
			}
		});

		Map<String, Object> itemMap3 = new HashMap<String, Object>();
		itemMap3.put("title", "关联涉毒人员");
		itemMap3.put("clickListener", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent4 = new Intent(JDCWeifa.this, SearchByID.class);
				String lx = SpinnerUtil.getSelectedValue(sp_cx);
				String cxnr = "JDCSYR#"+cphm.getCPHMValue()+"#"+lx+"#SDRY";
				intent4.putExtra("cxnr",cxnr);
				intent4.putExtra("operation", "searchByJDC");
				startActivity(intent4);
			}
		});
		addMenuItem(itemMap0);
		addMenuItem(itemMap1);
		addMenuItem(itemMap2);
		addMenuItem(itemMap3);
	}

	// Builds "plate#type", e.g. "X1#02", and runs "CLWF#X1#02"; with an empty plate it shows a
	// no-result notice for 2 s instead of querying.
	public void search(View target) {
		String lx = SpinnerUtil.getSelectedValue(sp_cx);
		String condition = cphm.getCPHMValue()+"#"+lx;
		if (TextUtils.isEmpty(cphm.getCPHMValue())) {
			m_dialog = NewProgressDialog.show(JDCWeifa.this, "没有相关结果", false);
			m_handle.sendEmptyMessageDelayed(0, 2000);
		} else {
			execute("CLWF#" + condition, false);
		}
	}
	
	public void OnCheckCarNum(View v) {
		sendBroadByAction("");
	}

	// The plate input must exist before loadCondition or the receiver write into it; the type
	// spinner is filled from R.array.jdcxh with R.integer.defaultXH as default.
	private void initSpinner() {
		cphm = new CPHM(this);
		sp_cx = (Spinner) findViewById(R.id.spinner2);
		SpinnerUtil.initSpinner(ctx, sp_cx, R.array.jdcxh,R.integer.defaultXH);
	}

	@Override
	public void showResult(List<Map<String, String>> result) {
		if(result == null || result.size() == 0){
			m_dialog = NewProgressDialog.show(JDCWeifa.this, "没有相关结果", false);
			m_handle.sendEmptyMessageDelayed(0, 1800);
			findViewById(R.id.listView1).setVisibility(View.GONE);
			findViewById(R.id.total_layt).setVisibility(View.GONE);
		}else if(result.toString().contains("错误")){
			m_dialog = NewProgressDialog.show(JDCWeifa.this, result.get(0).get("NR"), false);
			m_handle.sendEmptyMessageDelayed(0, 1800);
		}else{
			List<Map<String,String>> list = new ArrayList<Map<String,String>>();
			Map<String,String> wfxw = new HashMap<String, String>();
			int index = 0;
			meta = new HashMap<String, String>();
			boolean isOutTime = false;
			// Rows whose BH is "空" close a group, e.g. A, B, 空, C, 空 gives two violations {A,B}
			// and {C}; rows after the last separator are never added. A separator whose MC is "提醒"
			// shows its NR and stops everything.
			for(Map<String,String> map : result){
				if("空".equals(map.get("BH"))){
					if("提醒".equals(map.get("MC"))){
						info(map.get("NR"));
						return;
					}
					list.add(wfxw);
					index++;
					wfxw = new HashMap<String, String>();
				}else{
					// Any row whose NR contains "超时" is dropped and flags a timeout, which after
					// the loop replaces the whole display with a warning.
					if(map.get("NR").contains("超时")){
						isOutTime = true;
						continue;
					}
					// Only the first group (index 0) supplies labels; every group stores its
					// values keyed by JC.
					if(index == 0)meta.put(map.get("JC"),map.get("MC"));
					wfxw.put(map.get("JC"), map.get("NR"));
				}
			}
			if(isOutTime){
				setTextViewValue(R.id.warn_tv, "请求数据超时！");
				findViewById(R.id.listView1).setVisibility(View.GONE);
				findViewById(R.id.warn_tv).setVisibility(View.VISIBLE);
				findViewById(R.id.total_layt).setVisibility(View.GONE);
				return;
			}
			
			if(list.size()<=0){
				findViewById(R.id.listView1).setVisibility(View.GONE);
				return;
			}
			
			findViewById(R.id.listView1).setVisibility(View.VISIBLE);
			
			total_fk = 0;
			for(Map<String, String> wfxwData : list){
				if(wfxwList != null){//替换违法信息
					String wfxwdm = wfxwData.get("wfxwdm");
					for(Map<String,String> mapOfList : wfxwList){
						// A match fills only blank wfxw, jf and fkje from WFXW, KF and FK (fkje
						// falls back to "0"), then putAll copies every dictionary column in,
						// replacing entries with the same key.
						if(wfxwdm.equals(mapOfList.get("WFXWDM"))){
							if(CommonUtil.isEmpty(wfxwData.get("wfxw"))){
								wfxwData.put("wfxw", mapOfList.get("WFXW"));
							}
							if(CommonUtil.isEmpty(wfxwData.get("jf"))){
								wfxwData.put("jf", mapOfList.get("KF"));
							}
							if(CommonUtil.isEmpty(wfxwData.get("fkje"))){
								String s = "0";
								if(!CommonUtil.isEmpty(mapOfList.get("FK"))){
									s = mapOfList.get("FK");
								}
								wfxwData.put("fkje", s);
							}
							
							wfxwData.putAll(mapOfList);
						}
					}
				}
				// Adds each numeric fine, e.g. fkje 200 and 50 give 250; fkje must be a plain
				// integer string for parseInt.
				if(!CommonUtil.isEmpty(wfxwData.get("fkje")))total_fk+=Integer.parseInt(wfxwData.get("fkje"));
			}
			listView.setAdapter(new MyAdapter(this, list));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					@SuppressWarnings("unchecked")
					Map<String, String> tag = (Map<String,String>)view.getTag();
				}
			});
			
			// Shown only on success, after the timeout and empty cases have returned early.
			findViewById(R.id.warn_tv).setVisibility(View.GONE);
			findViewById(R.id.total_layt).setVisibility(View.VISIBLE);
			//设置总计
			setTextViewValue(R.id.total_tv,total_fk+"");
		}
	}

	/**
	 * 获取屏幕宽度的70%
	 */
	@SuppressWarnings("deprecation")
	private int getScale(){
		DisplayMetrics dm = new DisplayMetrics();   
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		// Truncates to whole pixels, e.g. 1080 px wide gives 756.
		return (int)(screenWidth*0.7);
	}
	
	public void showPic(View target){ 
		// The tag holds the violation number (wfbh) that MyAdapter puts on the photo button;
		// getPic runs through JwtTask with the inherited msgHandler.
		picIndex=0;
		count=0;
		wfbh=target.getTag().toString();
		JwtTask task = new JwtTask(JDCWeifa.this, msgHandler, getPic);
		task.execute();
	}
	
	// The tag is the whole violation map that MyAdapter puts on button1; any rule that
	// validateBefore breaks is shown through info.
	public void fxccf(View target){
		final Intent intent = new Intent(this, FXCCFTabMainActivity.class);
		@SuppressWarnings("unchecked")
		Map<String,String> wfxw = (Map<String,String>)target.getTag();
		try {
			validateBefore(wfxw,intent);
		} catch (Exception e) {
			info(e.getMessage());
		}
	}
	
	// Copies every field into a Bundle for the penalty screen, then checks in order: fine above
	// 200 is rejected (250 throws, 200 passes); a local record with ZT "2" blocks; any other local
	// record is deleted; finally the server check decides.
	private void validateBefore(Map<String, String> wfxw,final Intent intent) throws Exception {
		final Bundle b = new Bundle();
		for (String key:wfxw.keySet()) {
			b.putString(key, wfxw.get(key));
		}
		final String FKJE = wfxw.get("fkje");	//罚款金额
		final String JKBH = wfxw.get("wfbh");	//记录编号
		if(Integer.parseInt(FKJE)>200)	//若罚款金额大于200元，则不能进行当场处罚
		{
			throw new Exception("此违法记录罚款金额为："+FKJE+" 不符合处罚条件");
		}
		HistoryMgr history = new HistoryMgr(this);
		HistoryEntity entity = history.queryLocalFxccf(JKBH);
		if(entity!=null){
			if("2".equals(entity.getDataMap().get("ZT"))){
				throw new Exception("此违法记录已处理，不能重复开罚单");
			}
			else history.delete(entity.getGuid(), entity.getWslb(), entity.getWsbh());
		}
		
		JwtTask task = new JwtTask(ctx, msgHandler,new Executeable() {
			@Override
			public Object executeTask(String... params) throws Exception {
				// Builds its own XCZFBean inside the task rather than using the field.
				XCZFBean xczfBean = new XCZFBean(JDCWeifa.this.getContext(),JDCWeifa.this.ctx);
				XCZFHelper helper = (XCZFHelper)xczfBean.svcHelper;
				return helper.checkFxczfJkbh(JKBH);
			}
			
			@Override
			public void showResult(Object rst) {
				// "1" means already handled, "0" opens the penalty screen, and any other reply
				// shows a failure toast.
				if("1".equals(rst))//处罚记录已处理，不能重复开罚单
				{
					Log.e("TRYZ", "------------------fd---0-");
					ToastUtil.showToast(JDCWeifa.this.ctx, "此违法记录已处理，不能重复开罚单");
				}
				else if("0".equals(rst))
				{
					intent.putExtra("cp", cphm.getCPHMValue());
					// The plate type here comes from the plate component's own sp_hpzl, not from
					// sp_cx.
					intent.putExtra("hpzl", SpinnerUtil.getSelectedValue(cphm.sp_hpzl));
					intent.putExtra("wslb", "PDA_XCZF_DCCF");
					intent.putExtra("wfxw", b);
					startActivity(intent);
				}
				else{
					ToastUtil.showToast(JDCWeifa.this.ctx, "开罚单失败，请重新操作");
				}
			}
		});
		task.execute();
	}
	
	// Every item is inflated fresh rather than reusing convertView, so each row's detail box
	// starts empty and the meta rows are never appended twice.
	class MyAdapter extends BaseAdapter{
		private List list;
		LayoutInflater lay;
		public MyAdapter(Context context,List personList){
			this.list=personList;
			lay=LayoutInflater.from(context);
		}
		/**返回数据项个数*/
		public int getCount() {
			return list==null?0:list.size();
		}
		public Object getItem(int position) {
			return null;
		}
		public long getItemId(int position) {
			return 0;
		}
		/**
		 * 加载 ListView 每一项视图 
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			@SuppressWarnings("unchecked")
			Map<String, String> wfxw = (Map<String, String>) list.get(position);
			View view = lay.inflate(R.layout.jdc_wz_item, null);
			TextView wfbh = (TextView) view.findViewById(R.id.wfbh);
			TextView index = (TextView) view.findViewById(R.id.textView1);
			TextView fxdd = (TextView) view.findViewById(R.id.fxdd);
			TextView wfsj = (TextView) view.findViewById(R.id.wfsj);
			TextView wffk = (TextView) view.findViewById(R.id.fk);
			TextView wfkf = (TextView) view.findViewById(R.id.kf);
			LinearLayout detailInfo = (LinearLayout)view.findViewById(R.id.detail_box);
			Button btn = (Button)detailInfo.findViewById(R.id.button1);
			// The two buttons carry the tags that fxccf and showPic read back: the full violation
			// map and its wfbh.
			btn.setTag(wfxw);
			Button picBtn = (Button)detailInfo.findViewById(R.id.button2);
			// Detail rows go into the second child of detail_box, so this depends on the
			// jdc_wz_item layout nesting.
			LinearLayout detailInfo1 = (LinearLayout)(detailInfo.getChildAt(1));
			
			index.setText((position+1)+"");
			wfbh.setText(wfxw.get("wfbh"));
			fxdd.setText(wfxw.get("fxdd"));
			wfsj.setText(wfxw.get("fxsj"));
			wffk.setText(wfxw.get("fkje"));
			wfkf.setText(wfxw.get("jf"));
			
			int i = 0;
			// One label/value row per meta entry, alternating two background colours by even and
			// odd i; the order follows HashMap iteration.
			for(String key : meta.keySet()){
				View row = lay.inflate(R.layout.jdc_wz_detail,null);
				TextView name = (TextView)row.findViewById(R.id.name);
				TextView value = (TextView)row.findViewById(R.id.value);
				name.setText(meta.get(key));
				value.setText(wfxw.get(key));
				row.setBackgroundColor(i%2==0?getResources().getColor(R.color.jdc_dei_tra):getResources().getColor(R.color.jdc_dei_bg));
				i++;
				detailInfo1.addView(row);
			}
			
			picBtn.setTag(wfxw.get("wfbh"));
			
			return view;}}
	
	// Climbs three parents from the tapped view to reach the item root, so it depends on the item
	// layout nesting; imageView1 and imageView2 swap as the collapsed and expanded indicator.
	public void toggleExpand(View target) {//展开或收起列表项的详情
		View item = (View)target.getParent().getParent().getParent();
		View detailView = item.findViewById(R.id.detail_box);
		if(detailView.getVisibility() == View.GONE){
			item.findViewById(R.id.imageView1).setVisibility(View.GONE);
			item.findViewById(R.id.imageView2).setVisibility(View.VISIBLE);
			detailView.setVisibility(View.VISIBLE);
		}else{
			item.findViewById(R.id.imageView1).setVisibility(View.VISIBLE);
			item.findViewById(R.id.imageView2).setVisibility(View.GONE);
			detailView.setVisibility(View.GONE);
		}
	}
	@Override
	protected String loadCondition(Context ctx) {
		String cphmValue = getSharedPreferences().getString("SEARCH_CPHM_VALUE", null);
		if(cphmValue != null){
			cphm.setCPHMValue(cphmValue);
		}
		String cphmType = getSharedPreferences().getString("SEARCH_CPHM_LX", null);
		if(cphmType != null){
			SpinnerUtil.setSelectedValue(sp_cx, cphmType);
		}
		return super.loadCondition(ctx);
	}
	
	@Override
	protected void saveCondition(String cnxr) {
		String cphmValue = cphm.getCPHMValue();
		String lx = SpinnerUtil.getSelectedValue(sp_cx);
		SharedPreferences.Editor edit = getSharedPreferences().edit();
		edit.putString("SEARCH_CPHM_VALUE", cphmValue);
		edit.putString("SEARCH_CPHM_LX", lx);
		edit.commit();
		super.saveCondition(cnxr);
	}
	
	// Registration and removal must stay paired: onCreate registers once and onDestroy removes
	// once.
	private void regBroadCast(boolean bReg){
		if(bReg){
			IntentFilter filter=new IntentFilter();
	        filter.setPriority(1000);
			filter.addAction("com.selvelix.carplate.intent.action.result");
			registerReceiver(m_receiver, filter);
		}else{
			 unregisterReceiver(m_receiver);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		regBroadCast(false);
	}
	
	// Expects a JSON "param" with optional "number" and "color"; a colour of "蓝" selects type
	// "02", and any other colour selects "01". Malformed JSON is printed and ignored.
	private BroadcastReceiver m_receiver = new BroadcastReceiver() {
		@Override 
		public void onReceive(Context context, Intent intent) { 
			String sAction = intent.getAction();
			if (!TextUtils.isEmpty(sAction) && "com.selvelix.carplate.intent.action.result".compareTo(sAction) == 0) {
				String value = intent.getStringExtra("param");
				Log.e("TRYZ",String.valueOf(value));
				if (!TextUtils.isEmpty(value)) {
					try {
						JSONObject jsonObject = new JSONObject(value);
						if (jsonObject.has("number")) {
							String num = jsonObject.getString("number");
							cphm.setCPHMValue(num);
						}
						if (jsonObject.has("color")) {
							String color = jsonObject.getString("color");
							if ("蓝".equals(color)) {
								SpinnerUtil.setSelectedValue(sp_cx, "02");
							} else {
								SpinnerUtil.setSelectedValue(sp_cx, "01");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
}
