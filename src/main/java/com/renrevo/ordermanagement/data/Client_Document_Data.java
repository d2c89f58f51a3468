/*
 * Mutable holder for one client document's record, linking a client id to a file's name, date,
 * timestamp and URL. All five fields are Strings, each with a plain getter and setter, and values
 * are stored without checks.
 */
package com.renrevo.ordermanagement.data;

public class Client_Document_Data {

    private  String file_name;
    private  String client_id;
    private  String file_date;
    /**
     * Kept as text like file_date; nothing here parses either one or keeps the two consistent.
     */
    private  String file_timestamp;
    private  String file_url;

    /**
     * Every field starts null.
     */
    public Client_Document_Data() {
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public String getFile_date() {
        return file_date;
    }

    public void setFile_date(String file_date) {
        this.file_date = file_date;
    }

    public String getFile_timestamp() {
        return file_timestamp;
    }

    public void setFile_timestamp(String file_timestamp) {
        this.file_timestamp = file_timestamp;
    }

    public String getFile_url() {
        return file_url;
    }

    public void setFile_url(String file_url) {
        this.file_url = file_url;
    }
}
