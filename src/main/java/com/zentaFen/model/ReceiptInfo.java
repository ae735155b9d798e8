/*
 * Groups companies under a country and a level string, and each company holds a list of receipt
 * URLs. Groups and companies sort by their level strings, and each carries a hasSelect flag for
 * selection state. Company and Receipt are inner classes, so each instance is tied to an enclosing
 * ReceiptInfo.
 */
package com.zentaFen.model;

import java.util.List;

public class ReceiptInfo implements Comparable {
    String country;
    String level;
    List<Company> companies;
    /**
     * Selection flag for the whole group. It stays false until set, and both compareTo and
     * toString ignore it.
     */
    boolean hasSelect;

    public ReceiptInfo() {
    }

    @Override
    public int compareTo(Object o) {

        // Compares level strings lexicographically, so "10" sorts before "2" because '1' is less
        // than '2'. A null or non-ReceiptInfo argument counts as equal and returns 0.
        if(o != null && o instanceof ReceiptInfo) {
            return level.compareTo(((ReceiptInfo) o).getLevel());
        }
        return 0;
    }

    public List<Company> getCompanies() {
        return companies;
    }

    public String getCountry() {
        return country;
    }

    public String getLevel() {
        return level;
    }

    public boolean isHasSelect() {
        return hasSelect;
    }

    public void setCompanies(List<Company> companies) {
        this.companies = companies;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setHasSelect(boolean hasSelect) {
        this.hasSelect = hasSelect;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    @Override
    public String toString() {
        // Lists country, level and companies but not hasSelect. Company has no toString of its
        // own, so each company prints in the default Object form.
        return "ReceiptInfo{" +
                "country='" + country + '\'' +
                ", level='" + level + '\'' +
                ", companies=" + companies +
                '}';
    }

    public ReceiptInfo(String country, String level, List<Company> companies) {
        this.country = country;
        this.level = level;
        this.companies = companies;
    }

    /**
     * Because it is non-static, a Company is created through an outer instance, for example
     * info.new Company(...).
     */
    public class Company implements Comparable {
        String company;
        String level;
        String icon_url;
        String dealer_id;
        int default_show;
        List<Receipt> receipts;

        /**
         * Selection state is kept apart from the data fields and neither constructor sets it, so
         * it starts false.
         */
        boolean hasSelect;

        @Override
        public int compareTo(Object o) {

            // Same rule as in ReceiptInfo: lexicographic level order, and 0 for null or other
            // types.
            if(o != null && o instanceof Company) {
                return level.compareTo(((Company) o).getLevel());
            }
            return 0;
        }

        public Company() {
        }

        public String getCompany() {
            return company;
        }

        public String getDealer_id() {
            return dealer_id;
        }

        public int getDefault_show() {
            return default_show;
        }

        public String getIcon_url() {
            return icon_url;
        }

        public String getLevel() {
            return level;
        }

        public List<Receipt> getReceipts() {
            return receipts;
        }

        public boolean isHasSelect() {
            return hasSelect;
        }

        public void setCompany(String company) {
            this.company = company;
        }

        public void setDealer_id(String dealer_id) {
            this.dealer_id = dealer_id;
        }

        public void setDefault_show(int default_show) {
            this.default_show = default_show;
        }

        public void setHasSelect(boolean hasSelect) {
            this.hasSelect = hasSelect;
        }

        public void setIcon_url(String icon_url) {
            this.icon_url = icon_url;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public void setReceipts(List<Receipt> receipts) {
            this.receipts = receipts;
        }

        /**
         * Leaves dealer_id null. The next constructor takes dealer_id as its second argument,
         * between company and level.
         */
        public Company(String company, String level, String icon_url, List<Receipt> receipts) {
            this.company = company;
            this.level = level;
            this.icon_url = icon_url;
            this.receipts = receipts;
        }

        public Company(String company, String dealer_id, String level, String icon_url, List<Receipt> receipts) {
            this.company = company;
            this.dealer_id = dealer_id;
            this.level = level;
            this.icon_url = icon_url;
            this.receipts = receipts;
        }
    }

    /**
     * Wraps a single receipt URL. It is also an inner class, so constructing one needs an
     * enclosing ReceiptInfo.
     */
    public class Receipt {
        String receipt_url;

        public Receipt() {

        }

        public String getReceipt_url() {
            return receipt_url;
        }

        public void setReceipt_url(String receipt_url) {
            this.receipt_url = receipt_url;
        }

        @Override
        public String toString() {
            return "Receipt{" +
                    "receipt_url='" + receipt_url + '\'' +
                    '}';
        }

        public Receipt(String receipt_url) {
            this.receipt_url = receipt_url;
        }
    }
}
