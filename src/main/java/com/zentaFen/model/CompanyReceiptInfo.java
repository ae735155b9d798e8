/*
 * Regroups per-country receipt data (ReceiptInfo) into per-company entries keyed by dealer_id,
 * each holding a CountryReceiptInfo for every country the company appears in.
 * getListFormReceiptList builds that list and, through the static defaultReceipt and hasDefault,
 * records the first country entry marked for default display. Those statics are shared by all
 * instances and are only ever set here, never cleared. Both classes order by level through
 * compareTo.
 */
package com.zentaFen.model;

import java.util.ArrayList;
import java.util.List;

public class CompanyReceiptInfo implements Comparable{

    /**
     * 默认展示的信息
     */
    public static CompanyReceiptInfo defaultReceipt;
    /**
     * Once true, later calls to getListFormReceiptList keep the existing defaultReceipt, even when
     * given new input.
     */
    public static boolean hasDefault = false;

    /**
     * Set true only on the defaultReceipt built by getListFormReceiptList.
     */
    public boolean isDefault;

    /**
     * company
     */
    String company;
    /**
     * dealer_id
     */
    String dealer_id;
    /**
     * level
     */
    Integer level;
    /**
     * icon_url
     */
    String icon_url;
    /**
     * CountryReceiptInfo
     */
    List<CompanyReceiptInfo.CountryReceiptInfo> countryReceiptInfoList;

    /**
     * 构造器
     */
    public CompanyReceiptInfo() {
        // level stays null here, so getLevel and compareTo throw NullPointerException until
        // setLevel is called.
        countryReceiptInfoList = new ArrayList<>();
    }

    /**
     * 构造器
     * @param company 公司
     * @param dealer_id delaerid
     * @param level 级别
     * @param icon_url 图标链接
     */
    public CompanyReceiptInfo(String company, String dealer_id, int level, String icon_url) {
        this(company, dealer_id, level, icon_url, new ArrayList<>());
    }

    /**
     * 构造器
     * @param company 公司
     * @param dealer_id delaerid
     * @param level 级别
     * @param icon_url 图标链接
     * @param countryReceiptInfoList 国家信息
     */
    public CompanyReceiptInfo(String company, String dealer_id, int level, String icon_url, List<CountryReceiptInfo> countryReceiptInfoList) {
        this.company = company;
        this.dealer_id = dealer_id;
        this.level = level;
        this.icon_url = icon_url;
        this.countryReceiptInfoList = countryReceiptInfoList;
    }

    /**
     * Equality and hashCode use dealer_id only, so it must be non-null; this is what lets
     * getListFormReceiptList detect a repeated company with contains.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CompanyReceiptInfo that = (CompanyReceiptInfo) o;
        return dealer_id.equals(that.dealer_id);
    }

    @Override
    public int hashCode() {
        return dealer_id.hashCode();
    }

    @Override
    public String toString() {
        return "CompanyReceiptInfo{" +
                "company='" + company + '\'' +
                ", dealer_id='" + dealer_id + '\'' +
                ", level=" + level +
                ", icon_url='" + icon_url + '\'' +
                ", countryReceiptInfoList=" + countryReceiptInfoList +
                '}';
    }

    public List<CountryReceiptInfo> getCountryReceiptInfoList() {
        return countryReceiptInfoList;
    }

    public void setCountryReceiptInfoList(List<CountryReceiptInfo> countryReceiptInfoList) {
        this.countryReceiptInfoList = countryReceiptInfoList;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getDealer_id() {
        return dealer_id;
    }

    public void setDealer_id(String dealer_id) {
        this.dealer_id = dealer_id;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    /**
     * 通过dealer_id从companyReceiptInfoList中获得CompanyReceiptInfo
     * @param companyReceiptInfoList 列表
     * @param dealer_id dealer_id
     * @return CompanyReceiptInfo
     */
    public CompanyReceiptInfo getInfoByDealerId(List<CompanyReceiptInfo> companyReceiptInfoList, String dealer_id) {
        // Linear scan returning the first match or null; every element's dealer_id must be
        // non-null.
        for (CompanyReceiptInfo info : companyReceiptInfoList) {
            if (info.getDealer_id().equals(dealer_id))
                return info;
        }
        return  null;
    }

    /**
     * 根据ReceiptInfo构造CompanyReceiptInfo
     * @param receiptInfoList 包含国家票根信息的List
     * @return CompanyReceiptInfo List
     */
    public List<CompanyReceiptInfo> getListFormReceiptList(List<ReceiptInfo> receiptInfoList) {
        // Example: country A with companies d1 and d2, then country B with d1, gives [d1 with A
        // and B, d2 with A], in order of first appearance. A merged company keeps the name, level
        // and icon of its first occurrence. Integer.parseInt on either level throws
        // NumberFormatException for non-numeric text.
        List<CompanyReceiptInfo> companyReceiptInfoList = new ArrayList<>();
        // 遍历receiptInfoList
        for (ReceiptInfo receiptInfo : receiptInfoList) {
            // 国家
            String country = receiptInfo.getCountry();
            // 国家级别
            int countryLevel = Integer.parseInt(receiptInfo.getLevel());
            // 遍历companies
            for (ReceiptInfo.Company company : receiptInfo.getCompanies()) {
                // 初始化 countryReceiptInfo
                CountryReceiptInfo countryReceiptInfo = new CountryReceiptInfo();
                // The CountryReceiptInfo created just above is an inner-class instance bound to
                // this object; it takes the country's name and level plus this company's receipts.
                countryReceiptInfo.setCountry(country);
                countryReceiptInfo.setLevel(countryLevel);
                countryReceiptInfo.setReceiptList(company.getReceipts());
                // 初始化 companyReceiptInfo
                CompanyReceiptInfo companyReceiptInfo;
                countryReceiptInfo.setDefaultShow(company.getDefault_show());
                String companyName = company.getCompany();
                String dealer_id = company.getDealer_id();
                int companyLevel = Integer.parseInt(company.getLevel());
                String icon_url = company.getIcon_url();
                companyReceiptInfo = new CompanyReceiptInfo(companyName, dealer_id, companyLevel, icon_url);
                // 列表中已有相同dealer_id的companyReceiptInfo时，合并到已有项中
                if (companyReceiptInfoList.contains(companyReceiptInfo)) {
                    // contains already found an equal entry, so this lookup does not return null
                    // here, and the freshly built companyReceiptInfo is dropped.
                    CompanyReceiptInfo info = getInfoByDealerId(companyReceiptInfoList, dealer_id);
                    info.getCountryReceiptInfoList().add(countryReceiptInfo);
                } else {
                    companyReceiptInfo.getCountryReceiptInfoList().add(countryReceiptInfo);
                    companyReceiptInfoList.add(companyReceiptInfo);
                }
                // Only the first defaultShow == 1 entry seen while hasDefault is false is taken.
                // defaultReceipt is a separate company object, but its country entry is the same
                // instance held in the returned list, so a change to one shows in the other.
                if (countryReceiptInfo.getDefaultShow() == 1 && !hasDefault) {
                    defaultReceipt = new CompanyReceiptInfo(companyName, dealer_id, companyLevel, icon_url);
                    defaultReceipt.getCountryReceiptInfoList().add(countryReceiptInfo);
                    defaultReceipt.isDefault = true;
                    hasDefault = true;
                }
            }
        }
        return companyReceiptInfoList;
    }

    /**
     * Ascending by level, and a null or non-CompanyReceiptInfo argument compares as equal (0).
     * Levels 1 and 3 give a negative result, so sorting puts level 1 first. A null level on either
     * side throws NullPointerException.
     */
    @Override
    public int compareTo(Object o) {
        int a = 0;
        if (o == null) {
            return a;
        }
        if (o instanceof CompanyReceiptInfo) {
            a = level.compareTo(((CompanyReceiptInfo) o).level);
        }
        return a;
    }

    /**
     * 国家票根信息
     */
    public class CountryReceiptInfo implements Comparable<Object> {
        /**
         * level
         */
        Integer level;
        /**
         * country
         */
        String country;
        /**
         * ReceiptInfo.Receipt
         */
        List<ReceiptInfo.Receipt> receiptList;
        /**
         * 默认展现标记 default_show，1:是
         */
        int defaultShow;

        public int getDefaultShow() {
            return defaultShow;
        }

        public void setDefaultShow(int defaultShow) {
            this.defaultShow = defaultShow;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public List<ReceiptInfo.Receipt> getReceiptList() {
            return receiptList;
        }

        public void setReceiptList(List<ReceiptInfo.Receipt> receiptList) {
            this.receiptList = receiptList;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        @Override
        public String toString() {
            return "CountryReceiptInfo{" +
                    "level=" + level +
                    ", country='" + country + '\'' +
                    ", receiptList=" + receiptList +
                    '}';
        }

        /**
         * Same ascending level order for country entries, with the same 0 result for null or other
         * types.
         */
        @Override
        public int compareTo(Object o) {
            int a = 0;
            if (o == null) {
                return a;
            }
            if (o instanceof CountryReceiptInfo) {
                a = level.compareTo(((CountryReceiptInfo) o).level);
            }
            return a;
        }
    }
}
