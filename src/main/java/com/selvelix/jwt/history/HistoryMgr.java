/*
 * Stores and reads document history. The constructor opens the ORMLite DAO for HistoryEntity;
 * saveIndb and delete change local rows, and listLocal and queryLocalFxccf read them. list fetches
 * a remote document history through XCZFBean and turns each record into a HistoryEntity that is
 * not saved. list uses the user context from setUserContext and the public dictManager field
 * without null checks.
 */
package com.selvelix.jwt.history;

import android.annotation.SuppressLint;

import cn.gov.dalvenia.jwt.core.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.selvelix.jwt.bean.XCZFBean;
import com.selvelix.jwt.dao.DatabaseHelper;
import com.selvelix.jwt.dict.DictManager;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class HistoryMgr {
	private Context context;
	private android.content.Context ctx;
	public Dao<HistoryEntity, String> dao;
	public DictManager dictManager;
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	public HistoryMgr(android.content.Context ctx) throws Exception {
		DatabaseHelper helper = new DatabaseHelper(ctx, DatabaseHelper.DATABASE_NAME);
		this.ctx = ctx;
		this.dao = helper.getDao(HistoryEntity.class);
	}

	/**
	 * @param type
	 *            文书类别
	 * @param bh
	 *            文书编号
	 * @param ws
	 *            文书数据
	 * @param zt
	 *            状态
	 */
	public void saveIndb(String type, String bh, Map ws, int zt)
			throws SQLException {
		// The map must contain GUID, which becomes the primary key; ZT is also written into the
		// map as a string, so the stored JSON carries the same status as the zt column.
		String guid = ws.get("GUID").toString();
		ws.put("ZT", zt + "");
		HistoryEntity e = new HistoryEntity();
		e.guid = guid;
		e.wsbh = bh;
		e.wslb = type;
		e.setDataMap(ws);
		e.zt = zt;
		// createOrUpdate replaces any existing row with the same guid, so saving again overwrites
		// the earlier copy.
		dao.createOrUpdate(e);
	}

	/**
	 * 删除文书
	 */
	public void delete(String guid, String type, String bh) throws SQLException {
		DeleteBuilder<HistoryEntity, String> db = dao.deleteBuilder();
		Where<HistoryEntity, String> where = db.where();
		where.eq("wslb", type).and().eq("wsbh", bh).and().eq("guid", guid);
		db.delete();
	}

	/**
	 * 查询本地临时保存的文书
	 */
	public List<HistoryEntity> listLocal(String type) throws SQLException {
		QueryBuilder<HistoryEntity, String> qb = dao.queryBuilder();
		Where<HistoryEntity, String> where = qb.where();
		where.and(where.eq("wslb", type), where.or(where.eq("zt", 0),
				where.eq("zt", 1)));// 本地未上传的
		List<HistoryEntity> l = qb.query();
		return l;
	}

	public HistoryEntity queryLocalFxccf(String wsbh) throws SQLException {
		QueryBuilder<HistoryEntity, String> qb = dao.queryBuilder();
		Where<HistoryEntity, String> where = qb.where();
		where.eq("wslb", "PDA_XCZF_DCCF");
		List<HistoryEntity> l = qb.query();
		if (l != null)
			for (HistoryEntity e : l) {
				// Every row of this type is loaded and its JSON parsed; the first row whose JKBH
				// equals wsbh is returned, or null when none does.
				if (wsbh.equals(e.getDataMap().get("JKBH"))) {
					return e;
				}
			}
		return null;
	}

	public List<HistoryEntity> list(String type, String qtjsrq, String qtjssj)
			throws Exception {
		List<HistoryEntity> list = new ArrayList<HistoryEntity>();
		XCZFBean bean = new XCZFBean(getUserContext(), ctx);
		List<Map<String, String>> l = bean.getWsHistory(type, qtjsrq, qtjssj);
		if (l != null) {
			for (Map<String, String> xcz : l) {
				HistoryEntity h = new HistoryEntity();
				h.guid = xcz.get("GUID");
				h.wsbh = xcz.get("BH");
				h.wslb = type;
				Object kdsj = xcz.get("KDSJ");
				// KDSJ and WFSJ must both be present and at least 19 characters long: characters 0
				// to 9 and 11 to 18 are kept and character 10 becomes a space, so a separator such
				// as T at that position is turned into the space-separated form.
				xcz.put("KDSJ",
						kdsj.toString().substring(0, 10) + " "
								+ kdsj.toString().substring(11, 19));
				Object wfsj = xcz.get("WFSJ");
				xcz.put("WFSJ",
						wfsj.toString().substring(0, 10) + " "
								+ wfsj.toString().substring(11, 19));
				// Each code is converted to its dictionary name and stored under the same key with
				// MC appended, next to the code.
				String mc = dictManager.covertCode("DICT_XCZF_RYFL",
						xcz.get("RYFL"));
				xcz.put("RYFLMC", mc);
				mc = dictManager.covertCode("DICT_XCZF_CLLX", xcz.get("CLLX"));
				xcz.put("CLLXMC", mc);
				mc = dictManager.covertCode("DICT_XCZF_CLFL", xcz.get("CLFL"));
				xcz.put("CLFLMC", mc);
				mc = dictManager.covertCode("DICT_XCZF_HPZL", xcz.get("HPZL"));
				xcz.put("HPZLMC", mc);
				// REMOTE marks records built from the remote history rather than read from the
				// local table.
				xcz.put("FROM", "REMOTE");
				h.setDataMap(xcz);
				// ZT must be an integer string, or parseInt throws and the whole list call fails.
				h.zt = Integer.parseInt(xcz.get("ZT"));
				list.add(h);
			}
		} else
			return list;
		return list;
	}

	public Context getUserContext() {
		return context;
	}

	public void setUserContext(Context context) {
		this.context = context;
	}

}
