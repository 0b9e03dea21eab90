/* Stand-in for the vendor's core SDK: one product line of a receipt, built through its Builder. */
package com.microblink.core;

import java.util.List;
import java.util.Map;

public final class Product {
    private StringType productNumber;
    private boolean added;
    private StringType description;
    private FloatType quantity;
    private FloatType unitPrice;
    private StringType unitOfMeasure;
    private FloatType totalPrice;
    private float fullPrice = -1f;
    private int line;
    private String productName;
    private String brand;
    private String category;
    private String size;
    private String rewardsGroup;
    private String competitorRewardsGroup;
    private String upc;
    private String imageUrl;
    private List<String> additionalLines;
    private FloatType priceAfterCoupons;
    private String shippingStatus;
    private boolean voided;
    private double probability;
    private List<Product> possibleProducts;
    private List<Product> subProducts;
    private boolean sensitive;
    private String blinkReceiptBrand;
    private String blinkReceiptCategory;
    private Map<String, String> extendedFields;
    private String originalBrand;
    private String originalUpc;
    private String originalProductName;
    private String originalImageUrl;
    private FloatType originalTotalPrice;
    private FloatType originalQuantity;
    private FloatType originalUnitPrice;
    private boolean modified;
    private boolean upcModified;
    private boolean imageUrlModified;
    private boolean productNameModified;
    private boolean brandModified;
    private String fuelType;
    private List<String> attributes;
    private String sector;
    private String department;
    private String majorCategory;
    private String subCategory;
    private String itemType;

    public StringType productNumber() { return productNumber; }
    public boolean added() { return added; }
    public StringType description() { return description; }
    public FloatType quantity() { return quantity; }
    public FloatType unitPrice() { return unitPrice; }
    public StringType unitOfMeasure() { return unitOfMeasure; }
    public FloatType totalPrice() { return totalPrice; }
    public float fullPrice() { return fullPrice; }
    public int line() { return line; }
    public String productName() { return productName; }
    public String brand() { return brand; }
    public String category() { return category; }
    public String size() { return size; }
    public String rewardsGroup() { return rewardsGroup; }
    public String competitorRewardsGroup() { return competitorRewardsGroup; }
    public String upc() { return upc; }
    public String imageUrl() { return imageUrl; }
    public List<String> additionalLines() { return additionalLines; }
    public FloatType priceAfterCoupons() { return priceAfterCoupons; }
    public String shippingStatus() { return shippingStatus; }
    public boolean voided() { return voided; }
    public double probability() { return probability; }
    public List<Product> possibleProducts() { return possibleProducts; }
    public List<Product> subProducts() { return subProducts; }
    public boolean sensitive() { return sensitive; }
    public String blinkReceiptBrand() { return blinkReceiptBrand; }
    public String blinkReceiptCategory() { return blinkReceiptCategory; }
    public Map<String, String> extendedFields() { return extendedFields; }
    public String originalBrand() { return originalBrand; }
    public String originalUpc() { return originalUpc; }
    public String originalProductName() { return originalProductName; }
    public String originalImageUrl() { return originalImageUrl; }
    public FloatType originalTotalPrice() { return originalTotalPrice; }
    public FloatType originalQuantity() { return originalQuantity; }
    public FloatType originalUnitPrice() { return originalUnitPrice; }
    public boolean modified() { return modified; }
    public boolean upcModified() { return upcModified; }
    public boolean imageUrlModified() { return imageUrlModified; }
    public boolean productNameModified() { return productNameModified; }
    public boolean brandModified() { return brandModified; }
    public String fuelType() { return fuelType; }
    public List<String> attributes() { return attributes; }
    public String sector() { return sector; }
    public String department() { return department; }
    public String majorCategory() { return majorCategory; }
    public String subCategory() { return subCategory; }
    public String itemType() { return itemType; }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final Product product = new Product();

        public Builder productNumber(StringType value) { product.productNumber = value; return this; }
        public Builder added(boolean value) { product.added = value; return this; }
        public Builder description(StringType value) { product.description = value; return this; }
        public Builder quantity(FloatType value) { product.quantity = value; return this; }
        public Builder unitPrice(FloatType value) { product.unitPrice = value; return this; }
        public Builder unitOfMeasure(StringType value) { product.unitOfMeasure = value; return this; }
        public Builder totalPrice(FloatType value) { product.totalPrice = value; return this; }
        public Builder fullPrice(float value) { product.fullPrice = value; return this; }
        public Builder line(int value) { product.line = value; return this; }
        public Builder productName(String value) { product.productName = value; return this; }
        public Builder brand(String value) { product.brand = value; return this; }
        public Builder category(String value) { product.category = value; return this; }
        public Builder size(String value) { product.size = value; return this; }
        public Builder rewardsGroup(String value) { product.rewardsGroup = value; return this; }
        public Builder competitorRewardsGroup(String value) { product.competitorRewardsGroup = value; return this; }
        public Builder upc(String value) { product.upc = value; return this; }
        public Builder imageUrl(String value) { product.imageUrl = value; return this; }
        public Builder additionalLines(List<String> value) { product.additionalLines = value; return this; }
        public Builder priceAfterCoupons(FloatType value) { product.priceAfterCoupons = value; return this; }
        public Builder shippingStatus(String value) { product.shippingStatus = value; return this; }
        public Builder voided(boolean value) { product.voided = value; return this; }
        public Builder probability(double value) { product.probability = value; return this; }
        public Builder possibleProducts(List<Product> value) { product.possibleProducts = value; return this; }
        public Builder subProducts(List<Product> value) { product.subProducts = value; return this; }
        public Builder sensitive(boolean value) { product.sensitive = value; return this; }
        public Builder blinkReceiptBrand(String value) { product.blinkReceiptBrand = value; return this; }
        public Builder blinkReceiptCategory(String value) { product.blinkReceiptCategory = value; return this; }
        public Builder extendedFields(Map<String, String> value) { product.extendedFields = value; return this; }
        public Builder modified(boolean value) { product.modified = value; return this; }
        public Builder upcModified(boolean value) { product.upcModified = value; return this; }
        public Builder imageUrlModified(boolean value) { product.imageUrlModified = value; return this; }
        public Builder productNameModified(boolean value) { product.productNameModified = value; return this; }
        public Builder brandModified(boolean value) { product.brandModified = value; return this; }
        public Builder fuelType(String value) { product.fuelType = value; return this; }
        public Builder attributes(List<String> value) { product.attributes = value; return this; }
        public Builder sector(String value) { product.sector = value; return this; }
        public Builder department(String value) { product.department = value; return this; }
        public Builder majorCategory(String value) { product.majorCategory = value; return this; }
        public Builder subCategory(String value) { product.subCategory = value; return this; }
        public Builder itemType(String value) { product.itemType = value; return this; }
        public Builder correctedBrand(String value) { product.originalBrand = value; return this; }
        public Builder correctedUpc(String value) { product.originalUpc = value; return this; }
        public Builder correctedProductName(String value) { product.originalProductName = value; return this; }
        public Builder correctedImageUrl(String value) { product.originalImageUrl = value; return this; }
        public Builder correctedTotalPrice(FloatType value) { product.originalTotalPrice = value; return this; }
        public Builder correctedQuantity(FloatType value) { product.originalQuantity = value; return this; }

        public Product build() {
            return product;
        }
    }
}
