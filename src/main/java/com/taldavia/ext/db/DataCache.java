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
	public DataCache(String sign, long point ) {
		super();
		this.flag = sign;
		this.point = point;
	}

	/**
	 * @return the sign
	 */
	public String getFlag() {
		return flag;
	}

	/**
	 * @return the timePoint
	 */
	public long getPoint() {
		return point;
	}

	/**
	 * @param sign the sign to set
	 */
	public void setFlag(String sign) {
		this.flag = sign;
	}

	/**
	 * @param timePoint the timePoint to set
	 */
	public void setPoint(long timePoint) {
		this.point = timePoint;
	}
 

}
