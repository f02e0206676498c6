package cn.quatevia.user;

/** The phone number and password being registered or reset, kept between the steps. */
public class RegisterParam {
    private static final RegisterParam instance = new RegisterParam();
    private String phonenum;
    private String password;

    public static RegisterParam getInstance() {
        return instance;
    }

    public String getPhonenum() {
        return phonenum;
    }

    public void setPhonenum(String phonenum) {
        this.phonenum = phonenum;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
