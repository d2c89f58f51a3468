/*
 * Holds one client as plain strings, with a getter and setter for most fields. Nothing is
 * validated, converted or trimmed, so each getter returns exactly what was last set. Any field
 * never set stays null. The record identity is kept apart from the form values: the document id
 * and the id of the adding account are set on their own, beside the contact and address fields.
 */
package com.renrevo.ordermanagement.data;

/**
 * One client record: its document id, the id of the account that added it, and the fields of the
 * client form, all as strings.
 */
public class Client_Data {

    /**
     * Identifies the stored record itself. A caller that needs to reach the same client again has
     * to set it, because no form value takes its place.
     */
    private String Client_Doc_ID;
    private String Client_ID;
    private String client_firm_name;
    private String client_name;
    /**
     * The two address lines, area, city, state and pincode are separate strings. Any single-line
     * address has to be built by whoever reads them.
     */
    private String client_add_one;
    private String client_add_two;
    private String client_area;
    private String client_city;
    private String client_state;
    /**
     * Kept as a string rather than a number, so leading zeros survive and no parsing can fail.
     */
    private String client_pincode;
    /**
     * Email, phone and mobile may each be null or empty, and their getters pass that through
     * unchanged. Callers therefore check them before showing or dialling them.
     */
    private String client_email;
    private String client_phone;
    private String client_mobile;

    public String getClient_Doc_ID() {
        return Client_Doc_ID;
    }

    /**
     * Each setter stores its value as given, including null. No setter changes any other field.
     */
    public void setClient_Doc_ID(String Client_Doc_ID) {
        this.Client_Doc_ID = Client_Doc_ID;
    }

    public void setClient_ID(String Client_ID) {
        this.Client_ID = Client_ID;
    }

    public String getClient_firm_name() {
        return client_firm_name;
    }

    public void setClient_firm_name(String client_firm_name) {
        this.client_firm_name = client_firm_name;
    }

    public String getClient_name() {
        return client_name;
    }

    public void setClient_name(String client_name) {
        this.client_name = client_name;
    }

    public String getClient_add_one() {
        return client_add_one;
    }

    public void setClient_add_one(String client_add_one) {
        this.client_add_one = client_add_one;
    }

    public String getClient_add_two() {
        return client_add_two;
    }

    public void setClient_add_two(String client_add_two) {
        this.client_add_two = client_add_two;
    }

    public String getClient_area() {
        return client_area;
    }

    public void setClient_area(String client_area) {
        this.client_area = client_area;
    }

    public String getClient_city() {
        return client_city;
    }

    public void setClient_city(String client_city) {
        this.client_city = client_city;
    }

    public String getClient_state() {
        return client_state;
    }

    public void setClient_state(String client_state) {
        this.client_state = client_state;
    }

    public String getClient_pincode() {
        return client_pincode;
    }

    public void setClient_pincode(String client_pincode) {
        this.client_pincode = client_pincode;
    }

    public String getClient_email() {
        return client_email;
    }

    public void setClient_email(String client_email) {
        this.client_email = client_email;
    }

    public String getClient_phone() {
        return client_phone;
    }

    public void setClient_phone(String client_phone) {
        this.client_phone = client_phone;
    }

    public String getClient_mobile() {
        return client_mobile;
    }

    public void setClient_mobile(String client_mobile) {
        this.client_mobile = client_mobile;
    }
}
