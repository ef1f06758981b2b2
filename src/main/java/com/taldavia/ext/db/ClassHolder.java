/*
 * Read-only view of one cached class row: the string primary key plus display fields such as name,
 * icon URL, position index, parent type and product count. There are no setters or custom
 * constructor, so ORMLite fills the private fields by reflection when rows are queried.
 */
package com.taldavia.ext.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 分类缓存数据
 */
@DatabaseTable(tableName = "class")
public class ClassHolder {

	/**
	 * The Java field id maps to the column "_id" and is the primary key, so each id value names at
	 * most one row. get_id returns it.
	 */
	@DatabaseField(columnName = "_id", id = true)
	private String id;

	@DatabaseField(columnName = "frameId")
	private String frameId;

	@DatabaseField(columnName = "iconUrl")
	private String iconUrl;

	@DatabaseField(columnName = "index")
	private int index;

	@DatabaseField(columnName = "name")
	private String name;

	@DatabaseField(columnName = "parentType")
	private String parentType;

	@DatabaseField(columnName = "parentTypeId")
	private String parentTypeId;

	@DatabaseField(columnName = "productCount")
	private int productCount;

	@DatabaseField(columnName = "remark")
	private String remark;

	@DatabaseField(columnName = "shortDesc")
	private String shortDesc;

	public String getFrameId() {
		return frameId;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public int getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}

	public String getParentType() {
		return parentType;
	}

	public String getParentTypeId() {
		return parentTypeId;
	}

	public int getProductCount() {
		return productCount;
	}

	public String getRemark() {
		return remark;
	}

	public String getShortDesc() {
		return shortDesc;
	}

	public String get_id() {
		return id;
	}
}
