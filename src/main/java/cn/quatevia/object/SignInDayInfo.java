package cn.quatevia.object;

public class SignInDayInfo {
    public String day;//从1开始
    public String bonus;//当天赠送的数量
    /**
     * The signed flag is a string, so compare it with "1", not as a boolean.
     */
    public String signed;//是否已经签到 0:否 1:是


}
