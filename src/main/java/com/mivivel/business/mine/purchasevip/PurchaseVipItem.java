/*
 * Holds one VIP purchase option: id, display name, price, duration in days, rank texts, currency
 * unit and symbol, discount description and renewal fields. Instances come from the no-argument
 * constructor with field defaults, from the short constructors that set only id, name, price and
 * symbol, or from a JSONObject read by hand. The public isChecked flag is mutable state that the
 * purchase screen reads when a tapped option may change the selection.
 */
package com.mivivel.business.mine.purchasevip;

import com.alibaba.fastjson.annotation.JSONField;
import com.mivivel.base.BaseItem;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseVipItem extends BaseItem {

    @JSONField(name = "id")
    private int id;
    @JSONField(name = "nm")
    private String name;
    @JSONField(name = "cost")
    private String price;
    @JSONField(name = "days")
    private int days;
    @JSONField(name = "rk")
    private String rank;
    @JSONField(name = "drk")
    private String discountRank;
    /**
     * Unit and symbol defaults hold unless a constructor or setter replaces them; the JSON
     * constructor always overwrites both.
     */
    @JSONField(name = "unit")
    private String unit = "人民币";
    @JSONField(name = "symb")
    private String unitSymbol = "¥";
    @JSONField(name = "yhsm")
    private String discountDesc;
    @JSONField(name = "rty")
    private int rty;
    @JSONField(name = "rk1")
    private String subscript="";
    @JSONField(name = "rk3")
    private String description= "";
    @JSONField(name = "rk2")
    private String instruction= "";
    @JSONField(name = "productionType")
    private int productionType=1;
    @JSONField(name = "renewCost")
    private String renewCost = "0";
    @JSONField(name = "costShow")
    private String costShow = "";
    @JSONField(name="renewCostFirst")
    private String renewCostFirst = "";

    /**
     * Read by PurchaseVipActivity.onClickItem, where a true value leaves the current selection
     * unchanged.
     */
    public boolean isChecked = false;

    /**
     * Leaves every field at its initializer: empty strings, "0" for renewCost, productionType 1,
     * and null for the fields without initializers.
     */
    public PurchaseVipItem() {

    }

    public String getCostShow() {
        return costShow;
    }

    public int getDays() {
        return days;
    }

    public String getDescription() {
        return description;
    }

    public String getDiscountDesc() {
        return discountDesc;
    }

    public String getDiscountRank() {
        return discountRank;
    }

    public int getId() {
        return id;
    }

    public String getInstruction() {
        return instruction;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public int getProductionType() {
        return productionType;
    }

    public String getRank() {
        return rank;
    }

    public String getRenewCost() {
        return renewCost;
    }

    public String getRenewCostFirst() {
        return renewCostFirst;
    }

    public int getRty() {
        return rty;
    }

    public String getSubscript() {
        return subscript;
    }

    public String getUnit() {
        return unit;
    }

    public String getUnitSymbol() {
        return unitSymbol;
    }

    public void setCostShow(String costShow) {
        this.costShow = costShow;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDiscountDesc(String discountDesc) {
        this.discountDesc = discountDesc;
    }

    public void setDiscountRank(String discountRank) {
        this.discountRank = discountRank;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProductionType(int productionType) {
        this.productionType = productionType;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public void setRenewCost(String renewCost) {
        this.renewCost = renewCost;
    }

    public void setRenewCostFirst(String renewCostFirst) {
        this.renewCostFirst = renewCostFirst;
    }

    public void setRty(int rty) {
        this.rty = rty;
    }

    public void setSubscript(String subscript) {
        this.subscript = subscript;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setUnitSymbol(String unitSymbol) {
        this.unitSymbol = unitSymbol;
    }

    /**
     * Sets only these four fields, so days stays 0 and discountDesc stays null.
     */
    public PurchaseVipItem(String unitSymbol, int id, String name, String price) {
        this.unitSymbol = unitSymbol;
        this.id = id;
        this.name = name;
        this.price = price;
    }

    /**
     * Same as the four-argument form, but also overrides the default productionType of 1.
     */
    public PurchaseVipItem(String unitSymbol, int id, String name, String price, int productionType) {
        this.unitSymbol = unitSymbol;
        this.id = id;
        this.name = name;
        this.price = price;
        this.productionType = productionType;
    }

    /**
     * Reads nine keys in a fixed order; subscript, description, instruction, productionType, rty
     * and the renewal and cost-show fields are never read here and keep their initializers.
     */
    public PurchaseVipItem(JSONObject jsonObject) {
        // A null object leaves the same defaults as the no-argument constructor.
        if (jsonObject == null) { return; }
        // getInt and getString throw on the first missing or mistyped key, and the catch keeps any
        // fields already read. For example, a missing "drk" keeps id, price, days, name and rank,
        // while discountRank and discountDesc stay null and unit and symbol keep their defaults.
        try {
            id = jsonObject.getInt("id");
            price = jsonObject.getString("cost");
            days = jsonObject.getInt("days");
            name = jsonObject.getString("nm");
            rank = jsonObject.getString("rk");
            discountRank = jsonObject.getString("drk");
            unit = jsonObject.getString("unit");
            unitSymbol = jsonObject.getString("symb");
            discountDesc = jsonObject.getString("yhsm");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
