package com.seltaren.ijinglelibrary.model;

import java.util.Date;

/**
 * Backendless table AndroidCloudData: one backup per e-mail address, data holding the backup
 * JSON. objectId identifies a stored row, so saving a row that was found updates it; created and
 * updated are set by Backendless.
 */
public class AndroidCloudData {

    private String objectId;
    private String emailAddress;
    private String data;
    private Date created;
    private Date updated;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getUpdated() {
        return updated;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }
}
