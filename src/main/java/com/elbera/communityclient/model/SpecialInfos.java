/*
 * Entry held in the specs lists of Products and ShopMenuInfos; price is a float and number an int.
 */
package com.elbera.communityclient.model;

public class SpecialInfos {

    public int number;
    public String product_id;
    public String spec_id;
    public String spec_name;
    public String title;
    public float price;
    public String spec_photo;
    public String sale_sku;
    public String sale_count;
}
