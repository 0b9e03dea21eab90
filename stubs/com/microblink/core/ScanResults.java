/* Stand-in for the vendor's core SDK: the results of one receipt scan; results.json holds it in Gson form. */
package com.microblink.core;

import java.util.Date;
import java.util.List;

public final class ScanResults {
    private String blinkReceiptId;
    private Retailer retailerId;
    private StringType channel;
    private StringType merchantName;
    private StringType storeState;
    private StringType storeZip;
    private FloatType total;
    private FloatType subtotal;
    private StringType receiptDate;
    private StringType receiptTime;
    private List<Product> products;
    private List<Promotion> qualified;
    private List<Promotion> unqualified;
    private Date submissionDate;

    public String blinkReceiptId() { return blinkReceiptId; }
    public Retailer retailerId() { return retailerId; }
    public StringType channel() { return channel; }
    public StringType merchantName() { return merchantName; }
    public StringType storeState() { return storeState; }
    public StringType storeZip() { return storeZip; }
    public FloatType total() { return total; }
    public FloatType subtotal() { return subtotal; }
    public StringType receiptDate() { return receiptDate; }
    public StringType receiptTime() { return receiptTime; }
    public List<Product> products() { return products; }
    public List<Promotion> qualified() { return qualified; }
    public List<Promotion> unqualified() { return unqualified; }
    public Date submissionDate() { return submissionDate; }

    public ScanResults blinkReceiptId(String value) { blinkReceiptId = value; return this; }
    public ScanResults retailerId(Retailer value) { retailerId = value; return this; }
    public ScanResults merchantName(StringType value) { merchantName = value; return this; }
    public ScanResults products(List<Product> value) { products = value; return this; }
    public ScanResults qualified(List<Promotion> value) { qualified = value; return this; }
    public ScanResults unqualified(List<Promotion> value) { unqualified = value; return this; }
    public ScanResults submissionDate(Date value) { submissionDate = value; return this; }
}
