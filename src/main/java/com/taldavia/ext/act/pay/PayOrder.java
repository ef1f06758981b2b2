/*
 * Reads one pay order from JSON with opt getters, so a missing field gives an empty string or 0.
 * createTime comes from the nested createTime object's time value, and stays 0 when that object is
 * absent.
 */
package com.taldavia.ext.act.pay;

import org.json.JSONObject;

public class PayOrder
{
    private long createTime;
    private int price;
    private String gameName;
    private String exOrderNo;
    public PayOrder(JSONObject jsonp)
    {
        this.exOrderNo = jsonp.optString("exOrderNo");
        this.price = jsonp.optInt("price");
        this.gameName = jsonp.optString("gameName");
        try
        {
            this.createTime = jsonp.optJSONObject("createTime").optLong("time");
        }
        catch(Exception e)
        {
            
        }
    }
    
    public int getPrice()
    {
        return this.price;
    }
    
    public String getGameName()
    {
        return this.gameName;
    }
    
    public long getCreateTime()
    {
        return this.createTime;
    }

}
