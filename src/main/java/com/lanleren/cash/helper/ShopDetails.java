package com.lanleren.cash.helper;

/**
 * One shopping offer of ShoppingList.aspx.
 */
public class ShopDetails {

    private String imgUrl, referUrl, title, ids, liner, packageName;

    public ShopDetails(String imgUrl, String referUrl, String title, String ids, String liner, String packageName) {
        this.imgUrl = imgUrl;
        this.referUrl = referUrl;
        this.title = title;
        this.ids = ids;
        this.liner = liner;
        this.packageName = packageName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getReferUrl() {
        return referUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getIds() {
        return ids;
    }

    public String getLiner() {
        return liner;
    }

    public String getPackageName() {
        return packageName;
    }
}
