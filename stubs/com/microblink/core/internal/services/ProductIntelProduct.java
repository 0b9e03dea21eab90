/* Stand-in for the vendor's core SDK: a product known to the product-intel service; products.json lists them. */
package com.microblink.core.internal.services;

import java.util.List;
import java.util.Map;

public final class ProductIntelProduct {
    private String productNumber;
    private boolean sensitive;
    private String brand;
    private String upc;
    private String productName;
    private String imageUrl;
    private String category;
    private String size;
    private String rewardsGroup;
    private String competitorRewardsGroup;
    private double probability;
    private String blinkReceiptBrand;
    private String blinkReceiptCategory;
    private Map<String, String> extendedFields;
    private List<String> attributes;
    private String sector;
    private String department;
    private String majorCategory;
    private String subCategory;
    private String itemType;

    public String productNumber() { return productNumber; }
    public boolean sensitive() { return sensitive; }
    public String brand() { return brand; }
    public String upc() { return upc; }
    public String productName() { return productName; }
    public String imageUrl() { return imageUrl; }
    public String category() { return category; }
    public String size() { return size; }
    public String rewardsGroup() { return rewardsGroup; }
    public String competitorRewardsGroup() { return competitorRewardsGroup; }
    public double probability() { return probability; }
    public String blinkReceiptBrand() { return blinkReceiptBrand; }
    public String blinkReceiptCategory() { return blinkReceiptCategory; }
    public Map<String, String> extendedFields() { return extendedFields; }
    public List<String> attributes() { return attributes; }
    public String sector() { return sector; }
    public String department() { return department; }
    public String majorCategory() { return majorCategory; }
    public String subCategory() { return subCategory; }
    public String itemType() { return itemType; }
}
