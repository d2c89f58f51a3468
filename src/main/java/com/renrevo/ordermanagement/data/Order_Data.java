/*
 * Mutable holder for one order's record: client details, amount, description, status flags, photo
 * and signature references, and who delivered it and when. Every field is a String with a matching
 * getter and setter. Nothing here parses, validates or links one field to another, so values come
 * back exactly as set, nulls included. Accessor names repeat each field's spelling, such as
 * getOreder_created_date or getDelevered_by_id, so renaming a field means renaming its pair to
 * keep them matched.
 */
package com.renrevo.ordermanagement.data;

public class Order_Data {
    private String  order_id;
    private String  client_id;
    private String  client_name;
    private String  oreder_created_date;
    /**
     * Kept as text; any sum or comparison has to parse it first, and no number format is enforced.
     */
    private String  order_amount;

    private String order_description;
    /**
     * Flags such as this one and is_delivered are Strings, not booleans, so readers must compare
     * against whatever spelling the writer used.
     */
    private String with_sample;
    private String order_status;
    private String is_delivered;
    /**
     * One String rather than a list; any splitting into several URLs is left to the caller.
     */
    private String photo_urls;
    private String client_sign;
    /**
     * The four delivery fields are set one by one and are never cleared or checked against
     * is_delivered or order_status.
     */
    private String delevered_date;
    private String delevered_timestamp;
    private String delevered_by_name;
    private String delevered_by_id;
    private String client_mobile_number;
    private String client_address;

    /**
     * Leaves every field null until its setter runs.
     */
    public Order_Data() {

    }

    public String getOrder_amount() {
        return order_amount;
    }

    /**
     * Stores the value as given, with no trimming or null check.
     */
    public void setOrder_amount(String order_amount) {
        this.order_amount = order_amount;
    }

    public String getOreder_created_date() {
        return oreder_created_date;
    }

    public void setOreder_created_date(String oreder_created_date) {
        this.oreder_created_date = oreder_created_date;
    }

    public String getDelevered_by_name() {
        return delevered_by_name;
    }

    public void setDelevered_by_name(String delevered_by_name) {
        this.delevered_by_name = delevered_by_name;
    }

    public String getDelevered_by_id() {
        return delevered_by_id;
    }

    public void setDelevered_by_id(String delevered_by_id) {
        this.delevered_by_id = delevered_by_id;
    }

    public String getDelevered_timestamp() {
        return delevered_timestamp;
    }

    public void setDelevered_timestamp(String delevered_timestamp) {
        this.delevered_timestamp = delevered_timestamp;
    }

    public String getDelevered_date() {
        return delevered_date;
    }

    public void setDelevered_date(String delevered_date) {
        this.delevered_date = delevered_date;
    }

    public String getClient_address() {
        return client_address;
    }

    public void setClient_address(String client_address) {
        this.client_address = client_address;
    }

    public String getClient_mobile_number() {
        return client_mobile_number;
    }

    public void setClient_mobile_number(String client_mobile_number) {
        this.client_mobile_number = client_mobile_number;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public String getClient_name() {
        return client_name;
    }

    public void setClient_name(String client_name) {
        this.client_name = client_name;
    }

    public String getOrder_description() {
        return order_description;
    }

    public void setOrder_description(String order_description) {
        this.order_description = order_description;
    }

    public String getWith_sample() {
        return with_sample;
    }

    public void setWith_sample(String with_sample) {
        this.with_sample = with_sample;
    }

    public String getOrder_status() {
        return order_status;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    public String getIs_delivered() {
        return is_delivered;
    }

    public void setIs_delivered(String is_delivered) {
        this.is_delivered = is_delivered;
    }

    public String getPhoto_urls() {
        return photo_urls;
    }

    public void setPhoto_urls(String photo_urls) {
        this.photo_urls = photo_urls;
    }

    public String getClient_sign() {
        return client_sign;
    }

    public void setClient_sign(String client_sign) {
        this.client_sign = client_sign;
    }
}
