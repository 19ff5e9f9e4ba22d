/*
 * Plain data holder for one response. At the top level it holds ids and an errcode/errmsg pair. A
 * nested user_info record holds billing numbers, amounts, tax, a PDF link, a reimbursement status
 * and a list of line items. Every field is private and reached only through its getter and setter,
 * and the nested classes are static, so each level can be built on its own.
 */
package com.zalvobex.jolimark_inkjct.bean;

import java.util.List;

public class WXFPInfo {
    private String card_id;
    private String detail;
    /**
     * An int, so it reads 0 when never set.
     */
    private int errcode;
    private String errmsg;
    private String openid;
    private String payee;
    private String type;

    /**
     * Null until setUser_info is called.
     */
    private UserInfoBean user_info;

    public String getCard_id() {
        return card_id;
    }

    public String getDetail() {
        return detail;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getOpenid() {
        return openid;
    }

    public String getPayee() {
        return payee;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns the stored object itself, so changes made through it show up in this WXFPInfo.
     */
    public UserInfoBean getUser_info() {
        return user_info;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setPayee(String payee) {
        this.payee = payee;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUser_info(UserInfoBean user_info) {
        this.user_info = user_info;
    }

    /**
     * Static nested, so it needs no enclosing WXFPInfo instance.
     */
    public static class UserInfoBean {

        private String billing_code;
        private String billing_no;
        /**
         * Held as a long; this class does no unit conversion.
         */
        private long billing_time;
        private String check_code;
        private String detail;
        /**
         * fee, fee_without_tax and tax are plain ints; nothing here checks that fee equals
         * fee_without_tax plus tax.
         */
        private int fee;
        private int fee_without_tax;
        private String order_id;
        private String pdf_url;
        /**
         * Kept as free text; no set of allowed values is enforced.
         */
        private String reimburse_status;
        private int tax;
        private String title;
        /**
         * Null until setInfo is called, so callers must handle both a missing list and an empty
         * one.
         */
        private List<InfoBean> info;

        public String getBilling_code() {
            return billing_code;
        }

        public String getBilling_no() {
            return billing_no;
        }

        public long getBilling_time() {
            return billing_time;
        }

        public String getCheck_code() {
            return check_code;
        }

        public String getDetail() {
            return detail;
        }

        public int getFee() {
            return fee;
        }

        public int getFee_without_tax() {
            return fee_without_tax;
        }

        public String getOrder_id() {
            return order_id;
        }

        public String getPdf_url() {
            return pdf_url;
        }

        public String getReimburse_status() {
            return reimburse_status;
        }

        public int getTax() {
            return tax;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Returns the list reference itself, not a copy.
         */
        public List<InfoBean> getInfo() {
            return info;
        }

        public void setBilling_code(String billing_code) {
            this.billing_code = billing_code;
        }

        public void setBilling_no(String billing_no) {
            this.billing_no = billing_no;
        }

        public void setBilling_time(long billing_time) {
            this.billing_time = billing_time;
        }

        public void setCheck_code(String check_code) {
            this.check_code = check_code;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public void setFee(int fee) {
            this.fee = fee;
        }

        public void setFee_without_tax(int fee_without_tax) {
            this.fee_without_tax = fee_without_tax;
        }

        public void setOrder_id(String order_id) {
            this.order_id = order_id;
        }

        public void setPdf_url(String pdf_url) {
            this.pdf_url = pdf_url;
        }

        public void setReimburse_status(String reimburse_status) {
            this.reimburse_status = reimburse_status;
        }

        public void setTax(int tax) {
            this.tax = tax;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * Stores the caller's list, so later edits to that list are seen here.
         */
        public void setInfo(List<InfoBean> info) {
            this.info = info;
        }

        /**
         * One line entry: a name, a count, a price and a unit.
         */
        public static class InfoBean {

            private String name;
            /**
             * num and price are ints, and no total is derived from them here.
             */
            private int num;
            private int price;
            private String unit;

            public String getName() {
                return name;
            }

            public int getNum() {
                return num;
            }

            public int getPrice() {
                return price;
            }

            public String getUnit() {
                return unit;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setNum(int num) {
                this.num = num;
            }

            public void setPrice(int price) {
                this.price = price;
            }

            public void setUnit(String unit) {
                this.unit = unit;
            }

        }
    }
}
