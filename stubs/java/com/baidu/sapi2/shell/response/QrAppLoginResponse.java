// Stand-in for the Baidu SAPI account SDK (com.baidu.sapi2.shell.response): a QR code login's
// answer, with where the login was made.
package com.baidu.sapi2.shell.response;

public class QrAppLoginResponse extends SapiResponse {

    public String country;
    public String province;
    public String city;
}
