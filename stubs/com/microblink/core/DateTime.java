/* Stand-in for the vendor's core SDK: a receipt's date and time, as read from the receipt. */
package com.microblink.core;

public final class DateTime {
    private StringType date;
    private StringType time;

    public DateTime date(StringType date) {
        this.date = date;
        return this;
    }

    public DateTime time(StringType time) {
        this.time = time;
        return this;
    }
}
