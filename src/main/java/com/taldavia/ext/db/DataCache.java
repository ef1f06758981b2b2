package com.taldavia.ext.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 时间数据缓存的数据结构
 */
@DatabaseTable(tableName = "cache")
public class DataCache {

	/**
	 * 标记标致
	 */
	@DatabaseField(columnName = "flag",id = true)
	private String flag;

	/**
	 * 时间戳
	 */
	@DatabaseField(columnName = "point")
	private long point;
	
	public DataCache(){
		
	}

	/**
	 * flag is the primary key, so saving again with the same flag replaces the stored time point.
	 */
	public DataCache(String flag, long point ) {
		super();
		this.flag = flag;
		this.point = point;
	}

	/**
	 * @return the flag
	 */
	public String getFlag() {
		return flag;
	}

	/**
	 * @return the point
	 */
	public long getPoint() {
		return point;
	}

	/**
	 * @param flag the flag to set
	 */
	public void setFlag(String flag) {
		this.flag = flag;
	}

	/**
	 * @param point the point to set
	 */
	public void setPoint(long point) {
		this.point = point;
	}
 

}
