/*
 * Cached game record built from a server JSON object and keyed by subId. parse accepts only
 * objects that contain subId and name, then copies each known field, turning missing keys into
 * empty strings or zeros. Nested data such as screenshots and controller support stays as JSON
 * text. getScreenShot and the is-checks decode it on demand, falling back to an empty array or
 * false when the text does not parse.
 */
package com.taldavia.ext.db;

import android.text.TextUtils;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 游戏 基础数据缓存
 */
@DatabaseTable(tableName = "game")
public class GameHolder {

    /**
     * The primary key is supplied from the JSON, so storing a game with an existing subId
     * addresses the same row.
     */
    @DatabaseField(columnName = "subId", id = true)
    private String subId;

    @DatabaseField(columnName = "fileId")
    private String fileId;

    @DatabaseField(columnName = "name")
    private String name;

    /**
     * STRING_BYTES columns hold the text as bytes. Here they are used for longer or free-form
     * values such as paths, descriptions and JSON fragments.
     */
    @DatabaseField(columnName = "path", dataType = DataType.STRING_BYTES)
    private String path;

    @DatabaseField(columnName = "localPath")
    private String localPath;
    
    @DatabaseField(columnName = "downloadCount")
    private int downloadCount;

    @DatabaseField(columnName = "size")
    private int size;

    @DatabaseField(columnName = "price")
    private int price;

    @DatabaseField(columnName = "star")
    private int star;

    @DatabaseField(columnName = "productMark")
    private int productMark; // 游戏标签

    @DatabaseField(columnName = "icon", dataType = DataType.STRING_BYTES)
    private String icon;

    @DatabaseField(columnName = "logo")
    private String logo;

    @DatabaseField(columnName = "cp", dataType = DataType.STRING_BYTES)
    private String cp;

    @DatabaseField(columnName = "advertisement", dataType = DataType.STRING_BYTES)
    private String advertisement;

    @DatabaseField(columnName = "category")
    private String category;

    @DatabaseField(columnName = "categoryId")
    private String categoryId;

    @DatabaseField(columnName = "twoCode")
    private String twoCode;

    @DatabaseField(columnName = "componentName")
    private String componentName;

    @DatabaseField(columnName = "packageName")
    private String packageName;

    @DatabaseField(columnName = "versionCode")
    private String versionCode;

    @DatabaseField(columnName = "versionName")
    private String versionName;

    @DatabaseField(columnName = "productDesc", dataType = DataType.STRING_BYTES)
    private String productDesc;

    @DatabaseField(columnName = "onlineCount")
    private int onlineCount;

    @DatabaseField(columnName = "totalComment")
    private int totalComment;

    @DatabaseField(columnName = "previewMap", dataType = DataType.STRING_BYTES)
    private String previewMap;

    @DatabaseField(columnName = "extComment", dataType = DataType.STRING_BYTES)
    private String extComment;
    
    @DatabaseField(columnName = "tvIcon", dataType = DataType.STRING_BYTES)
    private String tvIcon;
    
    @DatabaseField(columnName = "tvBackground", dataType = DataType.STRING_BYTES)
    private String tvBackground;
    
    @DatabaseField(columnName = "tvPreview", dataType = DataType.STRING_BYTES)
    private String tvPreview;

    /**
     * "Game" is a database column default. parse assigns optString, which gives "" rather than
     * null when the key is absent.
     */
    @DatabaseField(columnName = "sort", defaultValue = "Game")
    private String sort;

    /**
     * JSON object text of boolean flags, read by isJoypad, isMotionController and isRemoteControl.
     */
    @DatabaseField(columnName = "handleModeSupport", dataType = DataType.STRING_BYTES)
    private String handleModeSupport;

    @DatabaseField(columnName = "createTime")
    private long createTime;

    /**
     * has only checks that the keys exist, so an empty name still passes. A null json or a missing
     * key returns null instead of a partial object.
     */
    public static GameHolder parse(JSONObject json) {
        if (json != null && json.has("subId") && json.has("name")) {
            return new GameHolder(json);
        }

        return null;
    }

    /**
     * Every value is read with opt accessors, so nothing throws: missing strings become "" and
     * missing numbers 0. For example, an object without price gives price 0.
     */
    private GameHolder(JSONObject json) {
        this.subId = json.optString("subId");
        this.fileId = json.optString("fileId");
        this.name = json.optString("name");
        this.path = json.optString("path");
        this.localPath = json.optString("localPath");
        this.downloadCount = json.optInt("downloadCount");
        this.size = json.optInt("size", 0);
        this.price = json.optInt("price", 0);
        this.star = json.optInt("star", 0);
        this.productMark = json.optInt("productMark");
        this.icon = json.optString("icon");
        this.logo = json.optString("logo");
        this.cp = json.optString("cp");
        // Falls back to "source" when "cp" is missing or empty. For example, {"source":"X"} gives
        // cp "X".
        if (TextUtils.isEmpty(this.cp)) {
            this.cp = json.optString("source");
        }

        this.advertisement = json.optString("advertisement");
        this.category = json.optString("category");
        this.categoryId = json.optString("categoryId");
        this.twoCode = json.optString("twoCode");
        this.componentName = json.optString("componentName");
        this.packageName = json.optString("packageName");
        this.versionCode = json.optString("versionCode");
        this.versionName = json.optString("versionName");
        // Same fallback for the version name: "versionName" first, then "version".
        if (TextUtils.isEmpty(this.versionName)) {
            this.versionName = json.optString("version");
        }

        this.productDesc = json.optString("productDesc");
        this.onlineCount = json.optInt("onlineCount", 0);
        this.totalComment = json.optInt("totalComment");
        this.previewMap = json.optString("previewMap");
        this.extComment = json.optString("extComment");
        this.tvIcon = json.optString("tvIcon");
        this.tvBackground = json.optString("tvBackground");
        this.tvPreview = json.optString("tvPreview");
        this.sort = json.optString("sort");
        this.handleModeSupport = json.optString("handleModeSupport");
        // optLong returns 0 when createTime is missing or not a number.
        this.createTime = json.optLong("createTime");
    }

    /**
     * ORMLite needs this constructor to create instances when reading rows; fields start null or 0
     * until filled.
     */
    public GameHolder() {

    }

    public String getAdvertisement() {
        return advertisement;
    }

    public String getCategory() {
        return category;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getComponentName() {
        return componentName;
    }

    public String getCp() {
        return cp;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public String getExtComment() {
        return extComment;
    }

    public String getFieldId() {
        return fileId;
    }

    public String getFileId() {
        return fileId;
    }

    public String getIcon() {
        return icon;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    public int getOnlineCount() {
        return onlineCount;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPath() {
        return path;
    }

    public String getPreviewMap() {
        return previewMap;
    }

    public int getPrice() {
        return price;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public int getProductMark() {
        return productMark;
    }

    /**
     * Parses previewMap as a JSON array of strings; for example, ["a.png","b.png"] yields
     * {"a.png","b.png"}. A null, empty or malformed value throws inside the try, the exception is
     * printed, and an empty array is returned, so the result is never null.
     */
    public String[] getScreenShot() {

        try {
            JSONArray screenShots = new JSONArray(previewMap);
            String[] result = new String[screenShots.length()];

            for (int i = 0; i < result.length; i++) {
                result[i] = screenShots.getString(i);
            }

            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new String[0];
    }

    public int getSize() {
        return size;
    }

    public String getSort() {
        return sort;
    }

    public int getStar() {
        return star;
    }

    public String getSubId() {
        return subId;
    }

    public int getTotalComment() {
        return totalComment;
    }

    public String getTvBackground() {
        return tvBackground;
    }

    public String getTvIcon() {
        return tvIcon;
    }

    public String getTvPreview() {
        return tvPreview;
    }

    public String getTwoCode() {
        return twoCode;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    /**
     * Reads the "joypad" flag from handleModeSupport; for example, {"joypad":true} gives true. A
     * missing flag, or null or unparseable text, gives false.
     */
    public boolean isJoypad() {
        try {
            JSONObject json = new JSONObject(this.handleModeSupport);
            return json.optBoolean("joypad");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Same parsing as isJoypad, for the "motionController" flag; each call parses the text again.
     */
    public boolean isMotionController() {
        try {
            JSONObject json = new JSONObject(this.handleModeSupport);
            return json.optBoolean("motionController");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Same pattern for "remoteControl"; {"joypad":true} alone gives false here because the key is
     * absent.
     */
    public boolean isRemoteControl() {
        try {
            JSONObject json = new JSONObject(this.handleModeSupport);
            return json.optBoolean("remoteControl");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
