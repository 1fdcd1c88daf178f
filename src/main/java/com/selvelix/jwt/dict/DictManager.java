/*
 * Keeps local dictionaries (code tables) in step with a server through a DictBeanIntf bean, and
 * keeps a SharedPreferences store named "DICT" alongside it. bean starts null, so setBean must be
 * called before any method that uses it. initLocalDictFile copies a bundled raw database into the
 * app's database directory when the resource's version is newer than the one stored in
 * preferences. intiDict then compares each remote dictionary version with the local one and
 * fetches again any that are stale or empty. Item lists are stored as Base64 of zlib-compressed
 * Gson JSON, and progress text goes to an optional Handler.
 */
package com.selvelix.jwt.dict;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import cn.gov.dalvenia.util.ZLibUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selvelix.jwt.R;
import com.selvelix.jwt.bean.DictBeanIntf;
import com.selvelix.jwt.util.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class DictManager {
    private DictBeanIntf bean;

    /**
     * Optional; info sends nothing while this is null.
     */
    private Handler handler;
    Context ctx;
    SharedPreferences share;
	public DictManager(Context ctx) {
		this.ctx =ctx;
		// The private "DICT" preferences hold both DICT_VER and entries keyed by dictionary code.
		share = ctx.getSharedPreferences("DICT", Context.MODE_PRIVATE);
	}

    /**
     * 从服务器同步字典库
     * @throws Exception
     */
	public void intiDict() throws Exception{
		List<Map<String,String>> dictInfo = this.getBean().getDictInfo();
		for(Map<String,String> dict:dictInfo)
		{
			String dm = dict.get("DM");
			String mc = dict.get("MC");
			// VER must parse as a long. Otherwise NumberFormatException ends the loop, and the
			// dictionaries already saved stay saved.
			long ver =Long.parseLong(dict.get("VER"));
			DictEntity dictEntity = this.getDictEntityFromDb(dm);
			// A dictionary is fetched again when there is no local copy, when VER equals
			// 2099010101, when the remote version is higher, or when the local items are null or
			// empty. Example: local 5 and remote 6 triggers a fetch; local 5 and remote 5 with
			// items present is skipped.
			if(dictEntity==null||ver==2099010101L||ver>dictEntity.getVer()||dictEntity.getItems()==null||dictEntity.getItems().size()==0){
				info("同步字典库:"+mc+ver);
				dictEntity = creatDictEntity(dm,mc,ver);
				SerializDictEntityToDb(dictEntity);
			}
		}
	}

    /**
     * 从资源文件初始化本地字典库
     * @throws IOException
     */
	public void initLocalDictFile() throws IOException
	{
		// The default of 0 means a first run copies the file whenever the resource version is
		// above 0.
		int dictVer = share.getInt("DICT_VER", 0);
		SharedPreferences.Editor editor =share.edit();
		int nowVer = ctx.getResources().getInteger(R.integer.dictVer);
		info("初始化本地字典库");
		InputStream is = ctx.getResources().openRawResource(R.raw.dict);
		if(nowVer>dictVer)
		{
			// The target directory is the parent of the bean's database path. mkdir creates only
			// that last directory level.
			String DB_PATH = ctx.getDatabasePath(bean.getDbName()).getParent()+"/";
		    String dbfile = DB_PATH+bean.getDbName();
		    File dbPath = new File(DB_PATH);
		    if(!dbPath.exists())
		    {
		    	dbPath.mkdir();
		    }
		    // Any existing database file at this path is overwritten.
		    FileOutputStream fos = new FileOutputStream(dbfile);
		    byte[] buffer = new byte[1024];
			int count = 0;
			// The loop ends when read returns -1 at end of stream, or 0.
			while((count = is.read(buffer))>0)
			{
			fos.write(buffer, 0, count);
			}
		
			fos.close();
			is.close();
			// The version is stored only after the copy finishes. If the copy throws, the stored
			// version stays old and the copy runs again next time.
			editor.putInt("DICT_VER", nowVer);
			editor.commit();
		}
	}
	
	private void info(String info)
	{
		if(handler!=null)
		{
		Message msg = new Message();
		// Handlers receive progress messages as what 7, with the text in obj.
		msg.what = 7;
		msg.obj = info;
		handler.sendMessage(msg);
		}
	}

    /**
     * 创建字典表
     * @throws Exception
     */
	private DictEntity creatDictEntity(String dm,String mc,Long ver) throws Exception{
		// The fetched items are stored only as the compressed string passed to setItemString, not
		// as a list.
		List<Map<String,String>> items = this.getBean().getDictFromRemote(dm);
		DictEntity dictEntity = new DictEntity();
		dictEntity.setDm(dm);
		dictEntity.setMc(mc);
		dictEntity.setVer(ver);

		GsonBuilder builder = new GsonBuilder();
		builder.enableComplexMapKeySerialization(); //支持Map的key为复杂对象的形式
		Gson gson = builder.create();
		String json = gson.toJson(items);
		// getBytes uses the platform default charset, and getDictEntityFromShare decodes with the
		// same default.
		String encodeToString = Base64.encodeToString(ZLibUtils.compress(json.getBytes()), Base64.DEFAULT);
		dictEntity.setItemString(encodeToString);
		
		return dictEntity;
	}

    /**
     * 保存字典实体至数据库
     * @throws SQLException
     */
	void SerializDictEntityToDb(DictEntity dictEntity) throws SQLException{
		this.getBean().save(dictEntity);
	}

    /**
     * 将字典实体压缩后保存至SharedPreferences
     */
	void serializDictEntity(DictEntity dictEntity){
		GsonBuilder builder = new GsonBuilder();
		builder.enableComplexMapKeySerialization(); //支持Map的key为复杂对象的形式
		Gson gson = builder.create();
		String json = gson.toJson(dictEntity);
		String encodeToString = Base64.encodeToString(ZLibUtils.compress(json.getBytes()), Base64.DEFAULT);
		SharedPreferences.Editor edit = share.edit();
		// Entries are keyed by the dictionary code. After the commit the entity's item list is
		// cleared, so the caller's object is left empty.
		edit.putString(dictEntity.dm, encodeToString);
		edit.commit();		
		dictEntity.getItems().clear();
	}
    /**
     * 从数据库中获取字典
     * @throws SQLException
     */
	public DictEntity getDictEntityFromDb(String dM) throws SQLException{
		DictEntity dictEntity = this.getBean().getDictEntity(dM);
		return dictEntity;
	}
	
	public DictEntity getDictEntityFromShare(String dM){
		// Returns null when no entry is stored under that code.
		String base64str = share.getString(dM, null);
		DictEntity dictEntity =null;
		if(base64str!=null){
			byte[] bytes = Base64.decode(base64str,Base64.DEFAULT);			
			String json = new String(ZLibUtils.decompress(bytes));
			GsonBuilder builder = new GsonBuilder();
			builder.enableComplexMapKeySerialization(); //支持Map的key为复杂对象的形式
			Gson gson = builder.create();
			// Reverses serializDictEntity: Base64 decode, inflate, then read the JSON as a
			// DictEntity.
			dictEntity = gson.fromJson(json, DictEntity.class);
		}
		
		return dictEntity;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public DictBeanIntf getBean() {
		return bean;
	}

	public void setBean(DictBeanIntf bean) {
		this.bean = bean;
	}

    /**
     * 将字典代码转换为名称
     * @param bdm 字典表代码
     * @param dm 字典项代码
     * @return rstStr 字典项的MC，MC为空时取NR
     */
    public String covertCode(String bdm, String dm)
    {
    	String rstStr ="";
    	
    	if(!CommonUtil.isnull(bdm) && !CommonUtil.isnull(dm))
    	{
			try 
			{
				DictEntity dictEntity = this.getBean().getDictEntity(bdm);
				// A dictionary not stored locally converts to "" as well.
				if(dictEntity == null) return rstStr;
				
		    	// The first pass takes MC from the first item whose DM matches.
		    	for(Map<String, String> mapItem:dictEntity.getItems())
		    	{
		    		if(dm.equals(mapItem.get("DM")))
		    		{
		    			rstStr = mapItem.get("MC");
		    			break;
		    		}
		    	}
		    	
		    	// The second pass runs only when MC came out empty, and takes NR from the first
		    	// matching item. Example: an item with DM "01", an empty MC and NR "x" gives "x"
		    	// for dm "01".
		    	if(CommonUtil.isnull(rstStr))
		    	{
		    		for(Map<String, String> mapItem:dictEntity.getItems())
		    		{
		    			if(dm.equals(mapItem.get("DM")))
		    			{
		    				rstStr = mapItem.get("NR");
		    				break;
		    			}
		    		}
		    	}
			} 
			catch (SQLException e) 
			{
				// A SQLException is printed and the method returns whatever rstStr holds at that
				// point.
				e.printStackTrace();
			}
    		
    	}
    	return rstStr;
    }
}
