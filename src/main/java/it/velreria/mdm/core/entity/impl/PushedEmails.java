package it.velreria.mdm.core.entity.impl;

import it.velreria.mdm.core.entity.PushedEntity;

/**
 * One stored mail account, identified by _email in pushed_emails.
 */
public class PushedEmails extends PushedEntity {

    private String _email;

    public String get_email() {
        return _email;
    }

    /**
     * Email is also the primary key and cache id, so changing it on a saved object points the
     * object at a different row.
     */
    public void set_email(String _email) {
        this._email = _email;
    }

    /**
     * This Column represents the account type (TYPE_EMAIL or TYPE_EXCHANGE)
     **/
    private int _type = TYPE_EMAIL;

    /**
     * Stored in the type column as an integer; the setter accepts any int, and only 0 and 1 are
     * named here.
     */
    public static final int TYPE_EMAIL = 0;
    public static final int TYPE_EXCHANGE = 1;

    public int get_type() {
        return _type;
    }

    public void set_type(int _type) {
        this._type = _type;
    }

    /**
     * This Column represents the domain of the mail server
     **/
    private String _domain;

    public String get_domain() {
        return _domain;
    }

    public void set_domain(String _domain) {
        this._domain = _domain;
    }

    /**
     * This Column represents the address of the email server
     **/
    private String _serverAddress;

    public String get_serverAddress() {
        return _serverAddress;
    }

    public void set_serverAddress(String _serverAddress) {
        this._serverAddress = _serverAddress;
    }

    /**
     * This Column represents the protocol of the mail server
     **/
    private String _protocol;
    public String get_protocol() {
        return _protocol;
    }

    public void set_protocol(String _protocol) {
        this._protocol = _protocol;
    }

    /**
     * This Column represents the user of the mail server
     **/
    private String _user;

    public String get_user() {
        return _user;
    }

    public void set_user(String _user) {
        this._user = _user;
    }
}
